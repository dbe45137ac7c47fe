/*
 * Checks the utility classes. For the Mersenne generator it covers determinism, the range of rand
 * and the reference outputs. It also covers pair enumeration, ordering and equality with null
 * members, and the exact text DotStream writes with numbered node names.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class UtilTest {

	@Test
	public void mersenne() {
		final Mersenne m1 = new Mersenne(42);
		final Mersenne m2 = new Mersenne(42);
		final Mersenne other = new Mersenne(43);
		final boolean[] seen = new boolean[7];
		boolean differs = false;
		for (int i = 0; i < 2000; i++) {
			final int n = m1.extractNumber();
			// Equal seeds give equal sequences. m2 repeats every call of m1, including rand, so
			// the two stay in step.
			assertEquals(n, m2.extractNumber());
			// A different seed only has to differ at some draw among 2000, not at every one.
			differs |= n != other.extractNumber();
			final int r = m1.rand(7);
			assertTrue(0 <= r && r < 7);
			// Over 2000 draws into 7 buckets, every value from 0 to 6 must turn up at least once.
			seen[r] = true;
			m2.rand(7);
		}
		assertTrue(differs);
		for (final boolean s : seen) {
			assertTrue(s);
		}
		// MT19937 from seed 5489: its first and its 10000th output
		final Mersenne standard = new Mersenne(5489);
		// Compared as unsigned text because extractNumber returns an int, and values above 2^31 -
		// 1 would read as negative.
		assertEquals("3499211612", Integer.toUnsignedString(standard.extractNumber()));
		// The loop draws outputs 2 to 9999, so the next call yields the 10000th.
		for (int i = 1; i < 9999; i++) {
			standard.extractNumber();
		}
		assertEquals("4123659995", Integer.toUnsignedString(standard.extractNumber()));
	}

	@Test
	public void pairs() {
		final List<String> pairs = new ArrayList<String>();
		for (final Pair<String, String> p : Pair.allPairs(Arrays.asList("a", "b", "c"))) {
			pairs.add(p.toString());
		}
		// Pairs follow list order, with the earlier element first and no element paired with
		// itself.
		assertEquals(Arrays.asList("<a,b>", "<a,c>", "<b,c>"), pairs);
		assertFalse(Pair.allPairs(Collections.singletonList("a")).iterator().hasNext());
		// compareTo orders by the first element, then by the second.
		assertTrue(Pair.newPair(1, "b").compareTo(Pair.newPair(2, "a")) < 0);
		assertTrue(Pair.newPair(1, "b").compareTo(Pair.newPair(1, "a")) > 0);
		assertEquals(0, Pair.newPair(1, "a").compareTo(Pair.newPair(1, "a")));
		// Equality accepts null members.
		assertEquals(Pair.newPair(1, null), Pair.newPair(1, null));
		assertNotEquals(Pair.newPair(1, null), Pair.newPair(1, "a"));
	}

	@Test
	public void dotStream() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final DotStream dot = new DotStream(new PrintStream(out, true));
		// Names are the prefix plus a counter from 0, so first is N_0 and second is N_1.
		final NameGenerator gen = new NumberedNameGenerator("N_");
		final String first = gen.generateName();
		final String second = gen.generateName();
		dot.addNodeOption("label", "x");
		dot.defineNode(first);
		// An option applies only to the next element written: N_1 -> N_0 has no colour, just as
		// only N_0 carries the label.
		dot.addEdgeOption("color", "red");
		dot.defineEdge(first, second);
		dot.defineEdge(second, first);
		dot.end();
		assertEquals("digraph {\n  N_0 [label=\"x\"];\n  N_0 -> N_1 [color=\"red\"];\n  N_1 -> N_0;\n}\n",
				out.toString().replace("\r", ""));
	}
}
