package sdd.ope;

import sdd.SDDConstant;
import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.SDDTreeConjunction;
import sdd.SDDTreeDisjunction;
import sdd.SDDTrees;
import sdd.Vtree;
import sdd.VtreeNode;

/**
 * Generic implementation of swapping operation for non-leaf nodes in the V-tree:
 *                           Vnode t with children Vnodes a and b      Vnode t with children Vnodes b and a
                             instance                  ---swapped into-->
                                / \                                          / \
                               a   b                                        b  a
 */

public class Swap implements VtreeOperation {
	@Override
	public boolean isApplicable(Vtree tree) {
		// Any internal node can be swapped; leaves have no children to exchange.
		if (tree.isLeaf()) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public VtreeNode apply(Vtree tree) {
		VtreeNode node = (VtreeNode) tree;
		/*
		                t
		               / \
		              a   b
        */	
		Vtree a = node.getLeft();
		Vtree b = node.getRight();
		return VtreeNode.create(b, a);
	}

	/**
	 * Create a new SDD that is exactly like sdd1, except that the two children 
	 * of the mentionned Vnode, say t, are swapped.
	 * 
	 * @param mem the memory corresponding to the current V-tree node
	 * @param sdd1 the input SDD
	 * @return a new SDD with Vnode t exchanged. 
	 * Hypothesis: the SDD is deterministic
	 */
	public static SDDTree swapVnodeOnCurrentNode(SDDMemory mem, SDDTreeDisjunction sdd1) {
		// Each element (p, s) becomes (s, p). The old subs need not be disjoint, so the new
		// elements are combined with or rather than placed side by side. With disjoint primes, the
		// union of all p ∧ s is the input function.
		SDDTree result = SDDConstant.getFalse();
		for (SDDTreeConjunction conj : sdd1.getDisjuncts()) {
			SDDTree p = conj.getPrime();
			SDDTree s = conj.getSub();			
			// An element with sub 0 is empty and contributes nothing.
			if (s.isFalse()) continue;
			SDDTree newP = s;
			SDDTree newS = p;
			SDDTree newSDD = SDDTrees.buildSimpleSDDNode(newP, newS, mem);
			SDDTree old = result;
			result = SDDTrees.or(result, newSDD, mem);
			newSDD.unwatch();
			old.unwatch();
		}
		return result;
	}
	
	@Override
	public SDDTree applyToSDD(SDDTree sdd1, SDDMemory mem) {
		// Constants come back unchanged with an extra watch for the caller.
		if (sdd1.isConstant()) {
			sdd1.watch();
			return sdd1;
		}
		SDDTreeDisjunction disj = (SDDTreeDisjunction) sdd1;
		return swapVnodeOnCurrentNode(mem, disj);
	}
}
