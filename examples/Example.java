import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import sdd.SDD;
import sdd.Variable;
import sdd.Vtree;
import sdd.VtreeLeaf;
import sdd.VtreeNode;
import sdd.opt.Optimisation;
import util.DimacsTokenizer;

/**
 * Reads a CNF file over N variables into an SDD, counts its models, prints
 * one, then optimises its vtree and writes the result as a Graphviz file.
 * Usage: java -cp target/classes examples/Example.java FILE N
 */
public class Example {

	public static void main(final String[] args) throws Exception {
		final String file = args[0];
		final int n = Integer.parseInt(args[1]);
		final List<Variable> variables = new ArrayList<Variable>();
		for (int i = 1; i <= n; i++) {
			final Variable var = new Variable();
			var.setName("x" + i);
			variables.add(var);
		}
		// right-linear vtree (x1, (x2, (... , xN)))
		Vtree vtree = VtreeLeaf.create(variables.get(n - 1));
		for (int i = n - 2; i >= 0; i--) {
			vtree = VtreeNode.create(VtreeLeaf.create(variables.get(i)), vtree);
		}
		// literal i of the file is vars.get(i): index 0 stays unused
		final List<SDD> vars = new ArrayList<SDD>();
		vars.add(null);
		for (final Variable var : variables) {
			vars.add(SDD.variable(var, vtree));
		}
		final DimacsTokenizer tokenizer = new DimacsTokenizer(new BufferedReader(new FileReader(file)));
		final SDD sdd = SDD.readCNF(vtree, vars, tokenizer);
		System.out.println("models: " + sdd.nbModels());
		System.out.println("one model: " + sdd.getOneAssignment());
		final SDD optimised = Optimisation.optimiseSingleSDD(sdd);
		System.out.println("size before: " + sdd.size() + ", after: " + optimised.size());
		optimised.toDot("target/example.dot");
		System.out.println("optimised SDD written to target/example.dot");
	}
}
