package sdd;

import buffer.CanonicalWatched;

import java.util.List;
import java.util.Set;

public abstract class Vtree extends CanonicalWatched {
    /**
     * A variable occurs at most once in a vtree.
     */
    public abstract Set<Variable> getVariables();
    public abstract boolean isLeaf();

    /**
     * Returns false as soon as a variable is already in s, following Set.add.
     */
    public abstract boolean addVariables(Set<Variable> s);

    /**
     * Return the depth (maximum distance to leaf).
     * A leaf has depth 0.
     * An internal node has depth = max(getDepth(left), getDepth(right)) + 1.
     */
    public abstract int getDepth();

    /**
     * Test whether the current vtree contains vt.
     * This test can be costly.
     */
    public abstract boolean contains(Vtree vt);


    /**
     * Return whether there is a path from this vtree to vt.
     * If this vtree contains vt, then the path is put in the list path.
     * @param vt The vtree to find.
     * @param path The list of vtrees on the path from the current vtree to vt.
     * @return true if there is a path from this vtree to vt.
     */
    public abstract boolean findPathTo(Vtree vt, List<VtreeNode> path);
}
