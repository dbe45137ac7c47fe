package buffer;

import static org.junit.Assert.assertSame;

import java.util.Collections;

import org.junit.Test;

public class BufferTest {

	/** A caller's object that keeps its parents, equal to another of the same name. */
	private static final class Node extends ObjectWithParents<Node> {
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
	public void parents() {
		final Node child = new Node("c");
		final Node parent = new Node("p");
		assertSame(parent, child.getCanonicalObjectOfParent(parent));
		assertSame(parent, child.getCanonicalObjectOfParent(new Node("p")));
		child.removeParentFromPrimaryChild(parent);
		final Node twin = new Node("p");
		assertSame(twin, child.getCanonicalObjectOfParent(twin));
	}
}
