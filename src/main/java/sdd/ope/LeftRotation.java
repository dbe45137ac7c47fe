/*
 * Left rotation, turning a vtree node ((a,b),c) into (a,(b,c)), and the matching rewrite of SDDs.
 * apply rebuilds the vtree. leftRotationOnCurrentNode rewrites one SDD whose vtree is the rotated
 * node. leftRotation walks a VtreePath down to that node through primes or subs, storing each
 * rewritten disjunction in SDDMemory. Results are returned watched, and temporaries are unwatched
 * after use.
 */
package sdd.ope;

import buffer.CanonicalWatched;

import java.util.HashSet;
import java.util.Set;

import sdd.SDDConstant;
import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.SDDTreeConjunction;
import sdd.SDDTreeDisjunction;
import sdd.SDDTrees;
import sdd.Vtree;
import sdd.VtreeNode;
import sdd.VtreePath;

public class LeftRotation implements VtreeOperation {
    @Override
    public boolean isApplicable(Vtree tree) {
	if (tree.isLeaf()) {
	    return false;
	}
	VtreeNode node = (VtreeNode) tree;
	// The left child must itself be internal to supply a and b.
	if (node.getLeft().isLeaf()) {
	    return false;
	}
	return true;
    }

    @Override
    public VtreeNode apply(Vtree tree) {
	VtreeNode node = (VtreeNode) tree;
	VtreeNode ab = (VtreeNode) node.getLeft();
	Vtree a = ab.getLeft();
	Vtree b = ab.getRight();
	Vtree c = node.getRight();
	Vtree bc = VtreeNode.create(b, c);
	VtreeNode result = VtreeNode.create(a, bc);
	// Releases the hold from creating bc; result keeps bc as its right child.
	bc.unwatch();
	return result;
    }

    public static SDDTree leftRotation(SDDTree sdd1, SDDMemory mem, VtreePath path) {
	if (sdd1.isConstant()) {
	    sdd1.watch();
	    return sdd1;
	}
	SDDTreeDisjunction disj = sdd1.getDisjunction();

	// A disjunction rewritten before returns its stored result, watched for the caller.
	SDDTree result = mem.tree(disj);
	if (result != null) {
	    result.watch();
	    return result;
	}

	// Position 0 of the path is the node to rotate, so the rewrite happens here.
	if (path.isAtLeaf()) {
	    return leftRotationOnCurrentNode(mem, disj);
	}
	

	Set<SDDTreeConjunction> newSetOfConjunctions =
	    new HashSet<SDDTreeConjunction>();
	// When the target lies under the left child, only primes are rewritten; otherwise only subs
	// are, and the other side is kept as it is.
	if (path.isDownLeft()) {
	    // Recursivity on left side.
	    path.down();
	    for (SDDTreeConjunction conj: disj.getDisjuncts()) {
		SDDTree prime = conj.getPrime();
		SDDTree sub = conj.getSub();
		SDDTree newPrime = leftRotation(prime, mem, path);
		SDDTreeConjunction newConj =
		    SDDTreeConjunction.create(newPrime, sub);
		newSetOfConjunctions.add(newConj);
		newPrime.unwatch();
	    }
	} else {
	    // Recursivity on right side.
	    path.down();
	    for (SDDTreeConjunction conj: disj.getDisjuncts()) {
		SDDTree prime = conj.getPrime();
		SDDTree sub = conj.getSub();
		SDDTree newSub = leftRotation(sub, mem, path);
		SDDTreeConjunction newConj =
		    SDDTreeConjunction.create(prime, newSub);
		newSetOfConjunctions.add(newConj);
		newSub.unwatch();
	    }
	}
	// Undoes the earlier down, so the caller's path position is unchanged.
	path.up();

	SDDTreeDisjunction result1
	    = SDDTreeDisjunction.create(newSetOfConjunctions);
	CanonicalWatched.unwatchAll(newSetOfConjunctions);
	mem.addTree(disj, result1);
	return result1;
    }

    public static SDDTree leftRotationOnCurrentNode(
	SDDMemory mem, SDDTreeDisjunction sdd1) {
	// Starts from false and ORs in one piece per usable element; an SDD with no usable elements
	// yields false.
	SDDTree result = SDDConstant.getFalse();
	for (SDDTreeConjunction conj: sdd1.getDisjuncts()) {
	    SDDTree p = conj.getPrime();
	    SDDTree s = conj.getSub();
	    if (p.isConstant()) {
		if (p.isTrue()) {
		    // A true prime covers all of (a,b). It becomes a true prime over a, paired with a sub
		    // over (b,c) that holds the single element (true, s).
		    SDDTree newP1 = SDDConstant.getTrue();
		    SDDTree newSP1 = SDDConstant.getTrue();
		    SDDTreeConjunction sNewConj
			= SDDTreeConjunction.create(newSP1, s);
		    Set<SDDTreeConjunction> sNewConjuncts
			= new HashSet<SDDTreeConjunction>();
		    sNewConjuncts.add(sNewConj);
		    SDDTree newS1 =
			SDDTreeDisjunction.create(sNewConjuncts);
		    newSP1.unwatch();
		    sNewConj.unwatch();

		    SDDTreeConjunction newConj
			= SDDTreeConjunction.create(newP1, newS1);
		    Set<SDDTreeConjunction> newConjuncts
			= new HashSet<SDDTreeConjunction>();
		    newConjuncts.add(newConj);
		    SDDTree sddToAddToResult
			= SDDTreeDisjunction.create(newConjuncts);
		    newP1.unwatch();
		    newS1.unwatch();
		    newConj.unwatch();
		    SDDTree newResult =
			SDDTrees.or(result, sddToAddToResult, mem);
		    result.unwatch();
		    sddToAddToResult.unwatch();
		    result = newResult;
		    continue;
		} else {
		    // p.isFalse() == true
		    throw new IllegalStateException(
			"A prime should not be false");
		}
	    }

	    SDDTreeDisjunction pdisj = (SDDTreeDisjunction) p;
	    for (SDDTreeConjunction pconj: pdisj.getDisjuncts()) {
		SDDTree pp = pconj.getPrime();
		SDDTree ps = pconj.getSub();
		// An element with a false sub adds nothing to the disjunction and is skipped.
		if (ps.isFalse()) {
		    continue;
		}
		SDDTree newP = pp;
		SDDTree newSP = ps;
		SDDTree newSS = s;
		// Element (pp, ps) of prime p, paired with sub s, gives a piece with prime pp and a sub
		// built from ps and s. For example, p = {(a1,b1),(a2,false)} yields only the piece built
		// from a1, b1 and s.
		SDDTree newS =
		    SDDTrees.buildSimpleSDDNode(newSP, newSS, mem);
		SDDTree sddToAddToResult =
		    SDDTrees.buildSimpleSDDNode(newP, newS, mem);
		SDDTree newResult
		    = SDDTrees.or(result, sddToAddToResult, mem);
		result.unwatch();
		sddToAddToResult.unwatch();
		newS.unwatch();
		result = newResult;
	    }
	}
	return result;
    }

    @Override
    public SDDTree applyToSDD(SDDTree sdd1, SDDMemory mem) {
	if (sdd1.isConstant()) {
	    sdd1.watch();
	    return sdd1;
	}
	SDDTreeDisjunction disj = (SDDTreeDisjunction) sdd1;
	// The root itself is rotated here, so no path or stored result is used.
	return leftRotationOnCurrentNode(mem, disj);
    }
}
