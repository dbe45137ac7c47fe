/*
 * Checks that both random 3-CNF generators build the formula their generator draws. It replays the
 * same seeded Mersenne sequence into a plain predicate and compares truth tables over five
 * variables.
 */
package sdd;

import static org.junit.Assert.assertEquals;
import static sdd.TruthTable.models;
import static sdd.TruthTable.rightLinear;
import static sdd.TruthTable.table;
import static sdd.TruthTable.variables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;

import util.Mersenne;
import util.PseudoRandom;

public class RandomTest {

	private final Variable[] x = variables(5);
	private final Vtree t = rightLinear(x);
	private final List<SDD> base = new ArrayList<SDD>();
	{
		for (final Variable var : x) {
			base.add(SDD.variable(var, t));
		}
	}

	/** The CNF of nbClauses clauses of three positive literals that rand draws. */
	private Predicate<Assignment> cnf(final PseudoRandom rand, final int nbClauses) {
		// Three draws per clause, taken in order: this order must match the generator's own, or
		// the replayed formula would differ from the built one.
		final int[] drawn = new int[3 * nbClauses];
		for (int i = 0; i < drawn.length; i++) {
			drawn[i] = rand.rand(x.length);
		}
		return a -> {
			for (int i = 0; i < drawn.length; i += 3) {
				// A clause fails only when all three of its literals are false. An index drawn
				// twice simply repeats a literal.
				if (!a.assignment(x[drawn[i]]) && !a.assignment(x[drawn[i + 1]]) && !a.assignment(x[drawn[i + 2]])) {
					return false;
				}
			}
			return true;
		};
	}

	@Test
	public void random3CNF() {
		final SDD f = Random.generateRandom3CNFFromList(new Mersenne(7), base, 4);
		assertEquals(table(cnf(new Mersenne(7), 4), x), models(f));
		// The second generator is seeded from a list of integers rather than a single seed.
		final List<Integer> state = Arrays.asList(3, 1, 4, 1, 5, 9, 2, 6);
		final SDD g = Random.generateRandom3CNF(new Mersenne(state), base.toArray(new SDD[0]), 3);
		assertEquals(table(cnf(new Mersenne(state), 3), x), models(g));
	}
}
