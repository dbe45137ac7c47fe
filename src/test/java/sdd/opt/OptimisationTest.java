/*
 * Checks vtree optimisation of (x1 & x2) | (x3 & x4) | (x5 & x6), built on a vtree that separates
 * each pair. A single SDD must shrink and keep its models. Two SDDs optimised together must end on
 * one new shared vtree, each keeping its own models, and an empty list is refused.
 */
package sdd.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sdd.TruthTable.models;
import static sdd.TruthTable.rightLinear;
import static sdd.TruthTable.table;
import static sdd.TruthTable.variables;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import sdd.Assignment;
import sdd.SDD;
import sdd.Variable;
import sdd.Vtree;

public class OptimisationTest {

	private final Variable[] x = variables(6);
	/** (x1, (x3, (x5, (x2, (x4, x6))))): a poor order for the pairs below */
	private final Vtree t = rightLinear(x[0], x[2], x[4], x[1], x[3], x[5]);
	private final SDD[] v = new SDD[6];
	{
		for (int i = 0; i < 6; i++) {
			v[i] = SDD.variable(x[i], t);
		}
	}
	/** (x1 & x2) | (x3 & x4) | (x5 & x6) */
	private final SDD f = v[0].and(v[1]).or(v[2].and(v[3])).or(v[4].and(v[5]));
	private final Set<Assignment> fModels = table(a -> a.assignment(x[0]) && a.assignment(x[1])
			|| a.assignment(x[2]) && a.assignment(x[3]) || a.assignment(x[4]) && a.assignment(x[5]), x);

	@Test
	public void singleSDD() {
		final SDD optimised = Optimisation.optimiseSingleSDD(f);
		// Only a strict decrease is required, not any particular size.
		assertTrue(optimised.size() < f.size());
		// by hand: no pair true in 3 * 3 * 3 of 64 rows
		assertEquals(BigInteger.valueOf(37), optimised.nbModels());
		assertEquals(fModels, models(optimised));
	}

	@Test
	public void severalSDDsShareOneVtree() {
		final SDD g = v[0].or(v[5].neg());
		final Optimisation opt = new Optimisation(Arrays.asList(f, g));
		// getSDDs returns the results in the order given, so index 0 is f and index 1 is g.
		opt.localOptimal();
		final List<SDD> result = opt.getSDDs();
		// The shared vtree differs from the starting one, so the search kept at least one change.
		assertNotSame(t, result.get(0).getTree());
		assertSame(result.get(0).getTree(), result.get(1).getTree());
		assertEquals(fModels, models(result.get(0)));
		assertEquals(table(a -> a.assignment(x[0]) || !a.assignment(x[5]), x), models(result.get(1)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyListIsRefused() {
		// An Optimisation needs at least one SDD.
		new Optimisation(new ArrayList<SDD>());
	}
}
