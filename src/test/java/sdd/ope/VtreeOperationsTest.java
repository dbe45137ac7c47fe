/*
 * Checks the vtree operations on (a & -c) | (b & d) over ((a, b), (c, d)): rotations, swap,
 * identity, and the composites that apply one operation per child or several in turn. Each applied
 * result must sit on the expected canonical vtree and keep the models. Further tests check that
 * released results drop what they built, and when operations are refused.
 */
package sdd.ope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sdd.TruthTable.leaves;
import static sdd.TruthTable.models;
import static sdd.TruthTable.node;
import static sdd.TruthTable.table;
import static sdd.TruthTable.variables;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

import sdd.Assignment;
import sdd.SDD;
import sdd.SDDTree;
import sdd.Variable;
import sdd.Vtree;
import sdd.VtreeLeaf;
import sdd.VtreeNode;

public class VtreeOperationsTest {

	private final Variable[] x = variables(4);
	private final VtreeLeaf[] l = leaves(x);
	private final VtreeNode ab = node(l[0], l[1]);
	private final VtreeNode cd = node(l[2], l[3]);
	/** ((a, b), (c, d)) */
	private final VtreeNode t = node(ab, cd);
	/** (a & -c) | (b & d) */
	private final SDD f = SDD.variable(x[0], t).and(SDD.variable(x[2], t).neg())
			.or(SDD.variable(x[1], t).and(SDD.variable(x[3], t)));
	private final Set<Assignment> fModels = table(a -> a.assignment(x[0]) && !a.assignment(x[2])
			|| a.assignment(x[1]) && a.assignment(x[3]), x);

	private SDD assertApplied(final Vtree expected, final VtreeOperation op) {
		// The operation must be applicable to f before it is applied.
		assertTrue(VtreeOperations.isApplicable(op, f));
		final SDD result = VtreeOperations.apply(op, f);
		assertSame(expected, result.getTree());
		assertEquals(fModels, models(result));
		return result;
	}

	@Test
	public void operations() {
		assertApplied(node(l[0], node(l[1], cd)), new LeftRotation());
		assertApplied(node(node(ab, l[2]), l[3]), new RightRotation());
		assertApplied(node(cd, ab), new Swap());
		// The identity returns f itself.
		assertSame(f, assertApplied(t, new Identity()));
		// The first operation acts on the left child and the second on the right, so (a, b) is
		// swapped and (c, d) is kept.
		assertApplied(node(node(l[1], l[0]), cd), new ChildrenOperation(new Swap(), new Identity()));
		// A right rotation followed by a left rotation restores t and, by canonicity, f itself.
		assertSame(f, assertApplied(t, new ConsecutiveOperations(
				Arrays.<VtreeOperation>asList(new RightRotation(), new LeftRotation()))));
	}

	@Test
	public void childrenOperationReleasesWhatItMade() {
		final SDD result = VtreeOperations.apply(new ChildrenOperation(new Swap(), new Swap()), f);
		// Takes a prime from the result's root, built over the swapped (b, a). Once the result is
		// released, nothing else may still be watching that prime.
		final SDDTree prime = result.getSDDTree().getDisjunction().getDisjuncts().iterator().next().getPrime();
		result.unwatch();
		try {
			prime.verifyValidity();
			fail();
		} catch (final IllegalStateException e) {
			// the prime over (b, a) left with the result
		}
	}

	@Test
	public void notApplicable() {
		for (final VtreeOperation op : new VtreeOperation[] { new LeftRotation(), new RightRotation(),
				new Swap(), new ChildrenOperation(new Identity(), new Identity()) }) {
			// Each of these needs an internal node, so a leaf rejects them all.
			assertFalse(op.isApplicable(l[0]));
		}
		// A left rotation needs an internal left child, and here a is a leaf. A right rotation
		// needs an internal right child, and c is a leaf.
		assertFalse(new LeftRotation().isApplicable(node(l[0], cd)));
		assertFalse(new RightRotation().isApplicable(node(ab, l[2])));
		// Swap fits (a, b), but a left rotation on (c, d) does not, so the whole operation is
		// refused.
		assertFalse(new ChildrenOperation(new Swap(), new LeftRotation()).isApplicable(t));
		// After one left rotation, t becomes (a, (b, (c, d))), whose left child is a leaf, so the
		// second left rotation cannot apply.
		assertFalse(VtreeOperations.isApplicable(new ConsecutiveOperations(
				Arrays.<VtreeOperation>asList(new LeftRotation(), new LeftRotation())), f));
	}
}
