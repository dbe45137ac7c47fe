package sdd.opt;

import buffer.CanonicalWatched;

import java.util.Collection;
import java.util.Set;

import sdd.SDDTree;
import sdd.Vtree;

/**
 * size is the number of distinct nodes across all SDDs, shared nodes counted once.
 */
public interface OptimisationProblem {
	public Collection<SDDTree> getSDDs();

	public Vtree getTree();

	/**
	 * @return the number of nodes in this problem
	 */
	public int size();
	
	public Set<CanonicalWatched> getSubnodes();
}
