package sdd.ope;

import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.Vtree;

/**
 * Interface for operations on V-trees and SDDs.
 */
public interface VtreeOperation{
	/**
	 * Is the operation applicable to a given V-tree?
	 * @param tree the V-tree to which the operation is applied
	 */
	public boolean isApplicable(Vtree tree);
	/**
	 * Apply the operation to a V-tree, thus returning a new tree.
	 * @param tree the V-tree to which the operation is applied
	 * @return the result of applying the operation to the V-tree
	 */
	public Vtree apply(Vtree tree);
		
	/**
	 * Apply the operation to an SDD whose root respects the V-tree node being changed.
	 */
	public SDDTree applyToSDD(SDDTree sdd1, SDDMemory mem);
}
