/*
 * Checks rotations and swaps of an SDD's vtree. Each result must sit on the expected vtree and
 * keep the models of a | (c & -e). Vtree nodes are canonical, so expected trees are rebuilt with
 * node and compared by identity.
 */
package sdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static sdd.TruthTable.leaves;
import static sdd.TruthTable.models;
import static sdd.TruthTable.node;
import static sdd.TruthTable.table;
import static sdd.TruthTable.variables;

import java.util.Set;

import org.junit.Test;

public class RotationTest {

	private final Variable[] x = variables(5);
	private final VtreeLeaf[] l = leaves(x);
	/** ((a, b), (c, (d, e))) */
	private final VtreeNode cde = node(l[2], node(l[3], l[4]));
	private final VtreeNode t = node(node(l[0], l[1]), cde);
	/** a | (c & -e) */
	private final SDD f = SDD.variable(x[0], t).or(SDD.variable(x[2], t).and(SDD.variable(x[4], t).neg()));
	private final Set<Assignment> fModels = table(a -> a.assignment(x[0]) || a.assignment(x[2]) && !a.assignment(x[4]), x);

	private void assertRotated(final Vtree expected, final SDD rotated) {
		// Identity works because node returns the canonical instance for the same pair of
		// children.
		assertSame(expected, rotated.getTree());
		assertEquals(fModels, models(rotated));
	}

	@Test
	public void rotationsOnRoot() {
		final SDD right = f.rightRotationOnRoot();
		assertRotated(node(node(t.getLeft(), l[2]), node(l[3], l[4])), right);
		// Rotating at t by reference gives the very SDD that the OnRoot form gave.
		assertSame(right, f.rightRotation(t));
		final SDD left = f.leftRotationOnRoot();
		assertRotated(node(l[0], node(l[1], cde)), left);
		assertSame(left, f.leftRotation(t));
		// Swapping at the root exchanges its two children.
		assertRotated(node(cde, t.getLeft()), f.swapVnodeOnRoot());
	}

	@Test
	public void rotationsBelowRoot() {
		final VtreeNode cd = node(l[2], l[3]);
		final VtreeNode cdE = node(cd, l[4]);
		final SDD right = f.rightRotation(cde);
		assertRotated(node(t.getLeft(), cdE), right);
		// A left rotation at the node made by the right rotation undoes it and returns the
		// original canonical f.
		assertSame(f, right.leftRotation(cdE));
	}

	@Test
	public void rotationAtLeafChildIsWatched() {
		final VtreeNode ab = (VtreeNode) t.getLeft();
		// Each result is released at once; f must stay valid afterwards, so the release drops
		// nothing f still holds.
		f.rightRotation(ab).unwatch();
		f.leftRotation(ab).unwatch();
		f.verifyValidity();
		assertEquals(fModels, models(f));
	}
}
