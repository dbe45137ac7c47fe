/*
 * Checks two canonical-object mechanisms of the buffer package: reference counting of canonical
 * vtree nodes, and lookup of a parent's canonical twin through an object that keeps its parents.
 * The first test follows a node's watch count through creation, unwatching and validity checks.
 * The second uses a local Node class whose equality rests only on its name.
 */
package buffer;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

import sdd.Variable;
import sdd.VtreeLeaf;
import sdd.VtreeNode;

public class BufferTest {

	/** A caller's object that keeps its parents, equal to another of the same name. */
	private static final class Node extends ObjectWithParents<Node> {
		/**
		 * Sole basis of equals and hashCode, so two Nodes with one name count as the same parent.
		 */
		private final String _name;

		Node(final String name) {
			_name = name;
		}

		@Override
		public Node getPrimaryChild() {
			return null;
		}

		@Override
		public Iterable<Node> getSecondaryChildren() {
			return Collections.emptyList();
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof Node && _name.equals(((Node) obj)._name);
		}

		@Override
		public int hashCode() {
			return _name.hashCode();
		}
	}

	@Test
	public void canonicalReferenceCounting() {
		final VtreeLeaf a = VtreeLeaf.create(new Variable());
		final VtreeLeaf b = VtreeLeaf.create(new Variable());
		final VtreeNode first = VtreeNode.create(a, b);
		// Creating the same (a, b) pair again returns the canonical object already built, while
		// swapped children give a different node.
		assertSame(first, VtreeNode.create(a, b));
		assertNotSame(first, VtreeNode.create(b, a));
		// The node was obtained twice, so one unwatch leaves it valid and the second makes
		// verifyValidity throw.
		first.unwatch();
		first.verifyValidity();
		first.unwatch();
		try {
			first.verifyValidity();
			fail();
		} catch (final IllegalStateException e) {
			// nothing watches it any more
		}
		// Once released, the node is no longer found in the buffer, so creating (a, b) again
		// yields a new object.
		assertNotSame(first, VtreeNode.create(a, b));
		try {
			first.unwatch();
			fail();
		} catch (final IllegalStateException e) {
			// below zero
		}
	}

	@Test
	public void parents() {
		final Node child = new Node("c");
		final Node parent = new Node("p");
		assertSame(parent, child.getCanonicalObjectOfParent(parent));
		// A new Node equal by name resolves to the parent already registered.
		assertSame(parent, child.getCanonicalObjectOfParent(new Node("p")));
		// After removal, an equal-named Node is registered afresh and returned as itself.
		child.removeParentFromPrimaryChild(parent);
		final Node twin = new Node("p");
		assertSame(twin, child.getCanonicalObjectOfParent(twin));
	}
}
