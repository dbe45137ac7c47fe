/*
 * Internal vtree node joining two subtrees, built only through create so that equal (left, right)
 * pairs share one canonical node in BUFFER. Children are compared by reference, which relies on
 * them also being canonical. A node watches its children when it first enters the buffer and
 * unwatches them in destroy. Depth is cached at construction and lets contains and findPathTo skip
 * subtrees too shallow to hold the target.
 */
package sdd;

import buffer.CanonicalWatched;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.Pair;

/**
 * A vtree node (not a leaf).
 */
public final class VtreeNode extends Vtree {

    private final int _hashCode;
    private final Vtree _left;
    private final Vtree _right;
    private final int _depth;

    private VtreeNode(Vtree l, Vtree r) {
	_left = l;
	_right = r;
	_hashCode = this.computeHashCode();
	_depth = Math.max(l.getDepth(), r.getDepth()) + 1;
    }

    public static VtreeNode create(Vtree l, Vtree r) {
        VtreeNode newTree = new VtreeNode(l, r);
        VtreeNode canon = newTree.getCanonical();
	// Watch left and right branches only if newTree is a new tree.
	// Otherwise, branches are already watched.
	if (canon == newTree) {
	    l.watch();
	    r.watch();
	}
	// The returned node carries one watch for the caller, whether it is new or reused.
	canon.watch();
	return canon;
    }

    @Override
    public int hashCode() {
        return _hashCode;
    }

    private int computeHashCode() {
        return Pair.hashCode(_left, _right);
    }

    @Override
    public boolean equivalent(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof VtreeNode)) {
            return false;
        }
        VtreeNode other = (VtreeNode) o;
        // Reference comparison is enough because children come from create and are canonical.
        if (other._left != _left) {
            return false;
        }
        if (other._right != _right) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "<" + _left + "," + _right + ">";
    }

    @Override
    public Set<Variable> getVariables() {
        Set<Variable> result = new HashSet<Variable>();
	// addVariables stops at the first variable it has already seen, so false means two leaves hold
	// the same variable.
	if (!addVariables(result)) {
	    throw new IllegalStateException("Vtree " + this
		+ " has same variable twice.");
	}
        return result;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public boolean addVariables(Set<Variable> s) {
        return _left.addVariables(s) && _right.addVariables(s);
    }

    public Vtree getLeft() {
        return _left;
    }

    public Vtree getRight() {
        return _right;
    }

    @Override
    protected Map<Object, VtreeNode> getBuffer() {
        return BUFFER;
    }

    @Override
    protected void destroy() {
	_left.unwatch();
	_right.unwatch();
    }

    @Override
    public int getDepth() {
	return _depth;
    }

    @Override
    public boolean contains(Vtree vt) {
	if (this == vt) {
	    return true;
	}
	// A proper descendant always has smaller depth, so a vt of equal or greater depth that is not
	// this node cannot be inside. For example, a depth-1 node never contains another depth-1 node.
	if (getDepth() <= vt.getDepth()) {
	    return false;
	}

	if (_left.contains(vt)) {
	    return true;
	} else if (_right.contains(vt)) {
	    return true;
	} else {
	    return false;
	}
    }


    @Override
    public boolean findPathTo(Vtree vt, List<VtreeNode> path) {
	// The test is strict because vt may be this node itself, at equal depth.
	if (getDepth() < vt.getDepth()) {
	    return false;
	}

	if ((vt == this)
	    || (_left.findPathTo(vt, path))
	    || (_right.findPathTo(vt, path))) {
	    // Each node is added after the recursive call returns, so the path starts at vt, or at its
	    // parent when vt is a leaf, and ends with this node.
	    path.add(this);
	    return true;
	} else {
	    return false;
	}
    }

    public static void printBuffer(PrintStream out) {
	Iterator<Map.Entry<Object, VtreeNode>> iterator = BUFFER.entrySet().iterator();
	if (iterator.hasNext()) {
	    Map.Entry<Object,? extends CanonicalWatched> ent = iterator.next();
	    CanonicalWatched watched = ent.getValue();
	    watched.print(out);
	}
    }

    private static Map<Object, VtreeNode> BUFFER
        = new HashMap<Object, VtreeNode>();
}
