/*
 * Checks the text and Graphviz output of x1 & -x2 over (x1, x2), and the printout of the SDD and
 * vtree buffers. Graphviz output is read back three ways: from standard output, from a named file,
 * and for two roots in one file. Each is held to the same well-formedness helper.
 */
package sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sdd.TruthTable.leaves;
import static sdd.TruthTable.node;
import static sdd.TruthTable.variables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OutputTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Variable[] x = variables(2);
	private final VtreeLeaf[] l = leaves(x);
	private final Vtree t = node(l[0], l[1]);
	/** x1 & -x2 */
	private final SDD f = SDD.variable(x[0], t).and(SDD.variable(x[1], t).neg());

	/** One graph, ended once, whose every node has a name. */
	private static void assertOneGraph(final String dot) {
		assertTrue(dot.startsWith("digraph {\n"));
		// The first and last "}\n" coincide, so the closing brace appears once.
		assertEquals(dot.indexOf("}\n"), dot.lastIndexOf("}\n"));
		assertTrue(dot.endsWith("}\n"));
		// A "null" would mean some node was printed without a generated name.
		assertFalse(dot.contains("null"));
	}

	@Test
	public void text() {
		final String text = f.toString();
		assertTrue(text.startsWith("SDD:{N_0=["));
		assertTrue(text.contains("=x1;") && text.contains("=!x2;"));
		assertFalse(text.contains("null"));
		// A constant SDD prints as one node with no elements.
		assertEquals("SDD:{N_0=TRUE;}", SDD.constant(true, t).toString());
	}

	@Test
	public void graphviz() throws IOException {
		final PrintStream stdout = System.out;
		final ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			f.toDot();
		} finally {
			System.setOut(stdout);
		}
		// Carriage returns are dropped so the check also holds where the line separator is "\r\n".
		assertOneGraph(captured.toString().replace("\r", ""));
		final File file = tmp.newFile();
		f.toDot(file.getPath());
		final String one = Files.readString(file.toPath());
		assertOneGraph(one);
		assertTrue(one.contains("N_0 -> "));
		// Writing two SDDs to one file names the roots R_0 and R_1 but keeps a single digraph.
		SDD.toDot(file.getPath(), f, f.neg());
		final String two = Files.readString(file.toPath());
		assertOneGraph(two);
		assertTrue(two.contains("R_0 -> ") && two.contains("R_1 -> ") && two.contains("label=\"x1\""));
	}

	@Test
	public void buffers() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		SDD.printBuffer(new PrintStream(out, true));
		VtreeNode.printBuffer(new PrintStream(out, true));
		// The SDD and vtree built by the fields each appear in their buffer as a mapping to
		// themselves, followed by more detail in parentheses.
		assertTrue(out.toString().contains(f + " -> " + f + " ("));
		assertTrue(out.toString().contains(t + " -> " + t + " ("));
	}
}
