/*
 * Vtree operation that transforms both children of an internal node: the first operation acts on
 * the left (prime) child and the second on the right (sub) child. isApplicable requires an
 * internal node whose children each accept their operation. apply rebuilds the node from the
 * transformed children, and applyToSDD rebuilds each SDD element from its transformed prime and
 * sub.
 */
package sdd.ope;

import buffer.CanonicalWatched;

import java.util.HashSet;
import java.util.Set;

import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.SDDTreeConjunction;
import sdd.SDDTreeDisjunction;
import sdd.Vtree;
import sdd.VtreeNode;

public class ChildrenOperation implements VtreeOperation {
    private final VtreeOperation _primeOperation;
    private final VtreeOperation _subOperation;

    public ChildrenOperation(VtreeOperation op1, VtreeOperation op2) { 
	_primeOperation = op1;
	_subOperation = op2;
    }

    @Override
    public boolean isApplicable(Vtree tree) {
	if (tree.isLeaf()) {
	    return false;
	}
	VtreeNode node = (VtreeNode) tree;
	Vtree primeTree = node.getLeft();
	if (!_primeOperation.isApplicable(primeTree)) {
	    return false;
	}
	Vtree subTree = node.getRight();
        if (!_subOperation.isApplicable(subTree)) {
	    return false;
	}
	return true;
    }

    @Override
    public Vtree apply(Vtree tree) {
	VtreeNode node = (VtreeNode) tree;
	Vtree primeTree = node.getLeft();
	Vtree newPrime = _primeOperation.apply(primeTree);
	Vtree subTree = node.getRight();
        Vtree newSub = _subOperation.apply(subTree);
	VtreeNode result = VtreeNode.create(newPrime, newSub);
	// Once the parent node exists, the holds returned by the two child operations are released.
	newPrime.unwatch();
	newSub.unwatch();
	return result;
    }

    @Override
    public SDDTree applyToSDD(SDDTree sdd1, SDDMemory mem) {
	// A constant is returned unchanged but watched, matching the watched disjunction returned
	// otherwise.
	if (sdd1.isConstant()) {
	    sdd1.watch();
	    return sdd1;
	}

	SDDTreeDisjunction disj = sdd1.getDisjunction();
	Set<SDDTreeConjunction> newConjs = new HashSet<SDDTreeConjunction>();

	for (SDDTreeConjunction con: disj.getDisjuncts()) {
	    SDDTree prime = con.getPrime();
	    SDDTree newPrime = _primeOperation.applyToSDD(prime, mem);
	    SDDTree sub = con.getSub();
	    SDDTree newSub = _subOperation.applyToSDD(sub, mem);
	    SDDTreeConjunction newCon = SDDTreeConjunction.create(newPrime, newSub);
	    newPrime.unwatch();
	    newSub.unwatch();
	    newConjs.add(newCon);
	}

	SDDTreeDisjunction result = SDDTreeDisjunction.create(newConjs);
	// The holds on the new elements are released only after the disjunction has been built from
	// them.
	CanonicalWatched.unwatchAll(newConjs);
	return result;
    }

}
