/*
 * Checks SDD construction and queries against truth tables over four variables on the balanced
 * vtree ((x1, x2), (x3, x4)). It covers variables and constants, Boolean operations, canonicity,
 * quantification, replacement, model counts and sizes, and weighted evaluation. The helper val
 * reads one variable from an assignment.
 */
package sdd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sdd.TruthTable.leaves;
import static sdd.TruthTable.models;
import static sdd.TruthTable.node;
import static sdd.TruthTable.table;
import static sdd.TruthTable.variables;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;

public class SDDTest {

	private final Variable[] x = variables(4);
	private final VtreeLeaf[] l = leaves(x);
	/** ((x1, x2), (x3, x4)) */
	private final Vtree t = node(node(l[0], l[1]), node(l[2], l[3]));
	private final SDD[] v = { SDD.variable(x[0], t), SDD.variable(x[1], t),
			SDD.variable(x[2], t), SDD.variable(x[3], t) };

	private static boolean val(final Assignment a, final Variable var) {
		return a.assignment(var);
	}

	@Test
	public void variablesAndConstants() {
		// The renamed x1 is what the printed assignment must show below.
		x[0].setName("a");
		assertEquals(table(a -> val(a, x[0]), x), models(v[0]));
		assertEquals(table(a -> val(a, x[3]), x), models(v[3]));
		assertTrue(v[0].getOneAssignment().toString().contains("a=true"));
		// The true constant has every one of the 2^4 rows as a model.
		assertEquals(BigInteger.valueOf(16), SDD.constant(true, t).nbModels());
		assertEquals(BigInteger.ZERO, SDD.constant(false, t).nbModels());
		final Variable[] leafVariables = l[1].getVariables().toArray(new Variable[0]);
		assertArrayEquals(new Variable[] { x[1] }, leafVariables);
	}

	@Test
	public void booleanOperations() {
		final SDD f = v[0].and(v[2].neg()).or(v[1].and(v[3]));
		assertEquals(table(a -> val(a, x[0]) && !val(a, x[2]) || val(a, x[1]) && val(a, x[3]), x), models(f));
		final SDD g = SDD.or(t, v[0], v[1].neg(), v[3]);
		assertEquals(table(a -> val(a, x[0]) || !val(a, x[1]) || val(a, x[3]), x), models(g));
	}

	@Test
	public void canonicityAndConstants() {
		// By De Morgan, -(-x1 | -x2) is x1 & x2, and canonicity makes both the same object.
		assertSame(v[0].and(v[1]), v[0].neg().or(v[1].neg()).neg());
		final SDD no = v[2].and(v[2].neg());
		final SDD yes = v[2].or(v[2].neg());
		// A contradiction and a tautology collapse to the canonical constants over t.
		assertSame(SDD.constant(false, t), no);
		assertSame(SDD.constant(true, t), yes);
		assertTrue(no.isConstant() && !no.isSat() && !no.isValid());
		assertTrue(yes.isConstant() && yes.isSat() && yes.isValid());
		assertFalse(v[2].isConstant() || v[2].isValid());
		assertTrue(v[2].isSat());
	}

	/** x1 and x2 stand under the primes of the root, x3 and x4 under its subs. */
	@Test
	public void quantification() {
		final SDD f = v[0].and(v[2]).or(v[1].and(v[3].neg())).or(v[0].neg().and(v[3]));
		final Predicate<Assignment> pf = a -> val(a, x[0]) && val(a, x[2])
				|| val(a, x[1]) && !val(a, x[3]) || !val(a, x[0]) && val(a, x[3]);
		for (final Variable var : new Variable[] { x[0], x[3] }) {
			// f1 and f0 are f with var fixed to true and to false. Exists must be their
			// disjunction and forall their conjunction. x1 lies under primes and x4 under subs, so
			// both sides of the root are exercised.
			final Predicate<Assignment> f1 = a -> pf.test(new Assignment(a, var, true));
			final Predicate<Assignment> f0 = a -> pf.test(new Assignment(a, var, false));
			assertEquals(table(f1.or(f0), x), models(f.exists(var)));
			assertEquals(table(f1.and(f0), x), models(f.forall(var)));
		}
	}

	@Test
	public void replacement() {
		final SDD f = v[0].and(v[2].neg());
		// Replacing x1 by x2 in x1 & -x3 must give x2 & -x3.
		assertEquals(table(a -> val(a, x[1]) && !val(a, x[2]), x), models(f.replace(x[0], x[1])));
	}

	@Test
	public void queries() {
		// x1 | x4: 12 of 16 rows
		final SDD f = v[0].or(v[3]);
		assertEquals(BigInteger.valueOf(12), f.nbModels());
		assertEquals(12, f.getAssignments().size());
		assertTrue(models(f).contains(f.getOneAssignment()));
		// An unsatisfiable SDD has no assignment to give, so the result is null.
		assertNull(SDD.constant(false, t).getOneAssignment());
		// (x1, x2): the disjunction, its two elements, x1, -x1, TRUE and FALSE
		final SDD x1 = SDD.variable(x[0], node(l[0], l[1]));
		assertEquals(7, x1.size());
		// A constant is a single node.
		assertEquals(1, SDD.constant(true, t).size());
	}

	@Test
	public void weightedEvaluation() {
		final Map<Variable, Double> priors = new HashMap<Variable, Double>();
		for (int i = 0; i < 4; i++) {
			// The priors are 1/2, 1/4, 1/6 and 1/8 for x1 to x4, so P(-x4) = 7/8 in the expected
			// value.
			priors.put(x[i], 0.5 / (i + 1));
		}
		// P(x1 | (x2 & -x4)) = 1/2 + 1/2 * 1/4 * 7/8
		final SDD f = v[0].or(v[1].and(v[3].neg()));
		assertEquals(0.5 + 0.5 * 0.25 * 0.875, f.apply(new SDDProbabilityFunction(priors)), 1e-12);
	}
}
