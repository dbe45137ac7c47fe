/*
 * Holds a fixed collection of SDD trees with their V-tree, and lazily gathers the set of all their
 * sub-SDD nodes, whose count is the problem's size.
 */
package sdd.opt;

import buffer.CanonicalWatched;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import sdd.SDDTree;
import sdd.Vtree;

public class ExplicitOptimisationProblem implements OptimisationProblem {
	private final Collection<SDDTree> _sdds;
	private final Vtree _tree;
	private Set<CanonicalWatched> _subnodes;

	public ExplicitOptimisationProblem(Collection<SDDTree> sdds, Vtree tree) {
		_sdds = sdds;
		_tree = tree;
		_subnodes = null;
	}
	
	@Override
	public Collection<SDDTree> getSDDs() {
		return _sdds;
	}

	@Override
	public Vtree getTree() {
		return _tree;
	}

	@Override
	public int size() {
		computeSubnodes();
		return _subnodes.size();
	}

	@Override
	public Set<CanonicalWatched> getSubnodes() {
		computeSubnodes();
		return _subnodes;
	}

	/**
	 * Builds the set on the first call to size or getSubnodes and caches it, so later changes to
	 * the collection are not seen; sub-nodes shared between SDDs are counted once.
	 */
	private void computeSubnodes() {
		if (_subnodes != null)
			return;
		_subnodes = new HashSet<CanonicalWatched>();
		for (SDDTree sdd1 : _sdds) {
			sdd1.insertSubSDDTrees(_subnodes);
		}
	}

}
