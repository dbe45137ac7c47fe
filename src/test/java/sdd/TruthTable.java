package sdd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import util.DimacsTokenizer;

/**
 * Test helper: variables, vtrees, CNF files, and the truth tables that the
 * SDDs are checked against.
 */
public final class TruthTable {

	/** @return n new variables named x1 to xn */
	public static Variable[] variables(final int n) {
		final Variable[] result = new Variable[n];
		for (int i = 0; i < n; i++) {
			result[i] = new Variable();
			// These names are what the text and graph outputs show, such as x1.
			result[i].setName("x" + (i + 1));
		}
		return result;
	}

	/** @return the leaves of the variables */
	public static VtreeLeaf[] leaves(final Variable... vars) {
		final VtreeLeaf[] result = new VtreeLeaf[vars.length];
		for (int i = 0; i < vars.length; i++) {
			result[i] = VtreeLeaf.create(vars[i]);
		}
		return result;
	}

	public static VtreeNode node(final Vtree left, final Vtree right) {
		return VtreeNode.create(left, right);
	}

	/** @return the vtree (x1, (x2, (..., xn))) */
	public static Vtree rightLinear(final Variable... vars) {
		final VtreeLeaf[] l = leaves(vars);
		// vars must not be empty: the last leaf is read first, and an empty array throws.
		Vtree result = l[l.length - 1];
		for (int i = l.length - 2; i >= 0; i--) {
			// Building from the right makes each earlier variable the left child of the rest.
			result = node(l[i], result);
		}
		return result;
	}

	/** @return the models of the SDD, each over all the variables of its vtree */
	public static Set<Assignment> models(final SDD sdd) {
		// Compared as a set, so the order in which the SDD lists its models does not matter.
		return new HashSet<Assignment>(sdd.getAssignments());
	}

	/** @return the rows of the truth table over vars where f holds */
	public static Set<Assignment> table(final Predicate<Assignment> f, final Variable... vars) {
		final Set<Assignment> result = new HashSet<Assignment>();
		// vars.length must stay below 31: 1 << 31 wraps to a negative bound and the table comes
		// out empty.
		for (int row = 0; row < 1 << vars.length; row++) {
			Assignment a = new Assignment();
			for (int i = 0; i < vars.length; i++) {
				// Bit i of row gives variable i; row 5 = binary 101 sets x1 and x3 true, x2 false.
				a = new Assignment(a, vars[i], (row >> i & 1) == 1);
			}
			if (f.test(a)) {
				result.add(a);
			}
		}
		return result;
	}

	/** @return the SDD over vtree of the CNF text, written to file first */
	public static SDD readCNF(final Vtree vtree, final Variable[] x, final String text,
			final File file) throws IOException {
		// The text goes to a file first because the tokenizer reads through a reader.
		Files.writeString(file.toPath(), text);
		final List<SDD> vars = new ArrayList<SDD>();
		// DIMACS numbers variables from 1, so slot 0 is padding and literal k maps to vars.get(k).
		vars.add(null);
		for (final Variable var : x) {
			vars.add(SDD.variable(var, vtree));
		}
		return SDD.readCNF(vtree, vars, new DimacsTokenizer(new BufferedReader(new FileReader(file))));
	}
}
