package sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static sdd.TruthTable.leaves;
import static sdd.TruthTable.models;
import static sdd.TruthTable.node;
import static sdd.TruthTable.readCNF;
import static sdd.TruthTable.rightLinear;
import static sdd.TruthTable.table;
import static sdd.TruthTable.variables;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CNFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** examples/example.cnf: a comment line, then (x1 | x2) & (-x1 | x3) & (-x2 | -x3 | x4). */
	private static final String EXAMPLE = "examples/example.cnf";

	@Test
	public void readsTheExampleCNF() throws IOException {
		final Variable[] x = variables(4);
		// The example path is resolved against the working directory, so this test must run from
		// the project root.
		final SDD f = readCNF(rightLinear(x), x, Files.readString(Paths.get(EXAMPLE)), tmp.newFile());
		// by hand: x1=0 forces x2, then 3 rows; x1=1 forces x3, then 3 rows
		assertEquals(BigInteger.valueOf(6), f.nbModels());
		assertEquals(table(a -> (a.assignment(x[0]) || a.assignment(x[1]))
				&& (!a.assignment(x[0]) || a.assignment(x[2]))
				&& (!a.assignment(x[1]) || !a.assignment(x[2]) || a.assignment(x[3])), x), models(f));
	}

	@Test
	public void unfinishedClauseIsRefused() throws IOException {
		final Variable[] x = variables(2);
		try {
			// The second clause has no closing 0, so reading fails at the end of input instead of
			// dropping that clause.
			readCNF(rightLinear(x), x, "1 2 0\n-1 2\n", tmp.newFile());
			fail();
		} catch (final IllegalStateException e) {
			assertEquals("Clause not ended", e.getMessage());
		}
	}

	@Test
	public void sameCNFOverTwoVtreesKeepsEachVtree() throws IOException {
		final Variable[] x = variables(3);
		final VtreeLeaf[] l = leaves(x);
		final Vtree a = node(l[0], node(l[1], l[2]));
		// b holds the same leaves in another shape; a must survive while b is built and used.
		final Vtree b = node(node(l[2], l[0]), l[1]);
		final String cnf = "1 -2 0\n2 3 0\n";
		// the constants over a stay alive while b is used
		assertSame(a, SDD.constant(true, a).getTree());
		assertSame(b, SDD.constant(true, b).getTree());
		final SDD overA = readCNF(a, x, cnf, tmp.newFile());
		final SDD overB = readCNF(b, x, cnf, tmp.newFile());
		// Each result stays on the vtree it was read over, even though both vtrees share the
		// leaves.
		assertSame(a, overA.getTree());
		assertSame(b, overB.getTree());
		// by hand: (x1 | -x2) & (x2 | x3): x2=1 forces x1, x2=0 forces x3, 2 rows each
		assertEquals(BigInteger.valueOf(4), overA.nbModels());
		assertEquals(BigInteger.valueOf(4), overB.nbModels());
		// The two SDDs sit on different vtrees but must have the same rows.
		assertEquals(models(overA), models(overB));
	}
}
