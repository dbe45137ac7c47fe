package sdd;

import java.util.ArrayList;
import java.util.List;

/**
 * Vtree path between a leaf and a vtree.
 */
public class VtreePath {

    /**
     * r is the root and l the vtree searched for. _trees is initialized before this body runs,
     * despite being declared below.
     */
    public VtreePath(Vtree r, Vtree l) {
	if (!calculatePath(r, l, _trees)) {
	    throw new IllegalStateException("No path from root to leaf.");
	}
    }

    /**
     * Fills trees from l up to r. Index 0 is l and the last index is r. Entries are appended only
     * after a successful branch, so a failed left search adds nothing.
     */
    private static boolean calculatePath(
	Vtree r, Vtree l, List<Vtree> trees) {
	if (r.equals(l)) {
	    trees.add(l);
	    return true;
	}
	if (r instanceof VtreeLeaf) {
	    // r is not l, and r has no child : path is not found.
	    return false;
	}
	// At this point, r is a VtreeNode object.
	VtreeNode n = (VtreeNode) r;
	// Try with left branch.
	if (!calculatePath(n.getLeft(), l, trees)) {
	    // Try with right branch.
	    if (!calculatePath(n.getRight(), l, trees)) {
		// Cannot find path anywhere : exit.
		return false;
	    }
	}
	// Here, n.getLeft() or n.getRight() has l.
	// We can thus add n.
	trees.add(r);
	return true;
    }

    public void gotoRoot() {
	// Example: for root <<a,b>,c> and leaf b, _trees = [b, <a,b>, root] and the root is at index
	// 2.
	_pos = _trees.size() - 1;
    }

    public void gotoLeaf() {
	_pos = 0;
    }

    /**
     * up() and down() do no bounds check. _pos must stay within 0..size-1, or get() throws
     * IndexOutOfBoundsException.
     */
    public void up() {
	_pos += 1;
    }

    public void down() {
	_pos -= 1;
    }
     
    public boolean isAtRoot() {
	return _pos == _trees.size() - 1;
    }

    public boolean isAtLeaf() {
	return _pos == 0;
    }

    public Vtree get() {
	return _trees.get(_pos);
    }

    /**
     * Requires a position above the leaf, with a VtreeNode there. _pos is restored before
     * returning.
     */
    public boolean isDownLeft() {
	VtreeNode current = (VtreeNode) get();
	down();
	Vtree down = get();
	up();
	return current.getLeft().equals(down);
    }


    @Override
    public String toString() { return _trees.toString(); }

    private final List<Vtree> _trees = new ArrayList<Vtree>();
    private int _pos = 0;
}
