/*
 * Applies one VtreeOperation to a whole SDD by rewriting its SDD tree and its V-tree separately
 * and pairing the results, with a fresh SDDMemory used only for that call.
 */
package sdd.ope;

import sdd.SDD;
import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.Vtree;

/**
 * Utilities to perform various operations on V-trees
 */
public class VtreeOperations {
	public static SDD apply(VtreeOperation op, SDD sdd1) {
		SDDTree sddTree = sdd1.getSDDTree();
		Vtree vtree = sdd1.getTree();
		SDDMemory mem = new SDDMemory();
		SDDTree newSDDTree = op.applyToSDD(sddTree, mem);
		Vtree newVtree = op.apply(vtree);
		SDD result = SDD.create(newSDDTree, newVtree);
		// Both parts are unwatched after SDD.create has taken them, and the memory is emptied
		// before returning.
		newSDDTree.unwatch();
		newVtree.unwatch();
		mem.empty();
		return result;
	}

	public static boolean isApplicable(VtreeOperation op, SDD sdd1) {
		Vtree tree = sdd1.getTree();
		return op.isApplicable(tree);
	}
	
}
