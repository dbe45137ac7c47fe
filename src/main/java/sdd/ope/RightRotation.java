package sdd.ope;

import buffer.CanonicalWatched;

import java.util.HashSet;
import java.util.Set;

import sdd.SDDConstant;
import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.SDDTreeConjunction;
import sdd.SDDTreeDisjunction;
import sdd.SDDTreeDisjunctionConstructor;
import sdd.SDDTrees;
import sdd.Vtree;
import sdd.VtreeNode;
import sdd.VtreePath;

/**
 * Generic implementation of right rotations using the path from the root of the
 * V-tree to the current node.
 */

public class RightRotation implements VtreeOperation {
	/**
	 * Only an internal node whose right child is also internal can be rotated, because apply
	 * splits that right child into b and c.
	 */
	@Override
	public boolean isApplicable(Vtree tree) {
		if (tree.isLeaf()) {
			return false;
		} else {
			VtreeNode node = (VtreeNode) tree;
			if (node.getRight().isLeaf()) {
				return false;
			}
			return true;
		}
	}
	@Override
	public VtreeNode apply(Vtree tree) {
		VtreeNode node = (VtreeNode) tree;
		/*
		                t
		               / \
		              t   c
		             / \
		            a   b
        */	
		Vtree a = node.getLeft();
		// The cast holds only when isApplicable accepted this tree.
		VtreeNode bc = (VtreeNode) node.getRight();
		Vtree b = bc.getLeft();
		Vtree c = bc.getRight();

		// Builds ((a,b),c) from (a,(b,c)). The leaves keep their left-to-right order a, b, c.
		Vtree ab = VtreeNode.create(a, b);
		VtreeNode result = VtreeNode.create(ab, c);
		// ab is released only after result has been built from it.
		ab.unwatch();
		return result;
	}

	/**
	 * Follows path from the root and rotates at the node where the path ends. On the way down it
	 * rewrites only the side the path takes. Results are memoised in mem by input disjunction, so
	 * a shared sub-SDD is rotated once. Each call leaves path where it found it, so every disjunct
	 * in the loops below recurses from the same child. The returned tree always carries a watch
	 * owned by the caller.
	 */
	public static SDDTree rightRotation(SDDTree sdd1, SDDMemory mem, VtreePath path) {
		if (sdd1.isConstant()) {
			// Constants are left unchanged, but they get a watch so the caller can always unwatch
			// the result.
			sdd1.watch();
			return sdd1;
		}
		
		SDDTreeDisjunction disj = sdd1.getDisjunction();
		// 1. Check if we already did it for this SDD and reuse it:
		SDDTree result = mem.tree(disj);
		if (result != null) {
			// A cached tree is watched again because the caller releases what it receives.
			result.watch();
			return result;
		}

		// 2. Compute a new result:
		if (path.isAtLeaf()) {
			return rightRotationOnCurrentNode(mem, disj);
		}

		// Go down recursively:
		Set<SDDTreeConjunction> newSetOfConjunctions = new HashSet<SDDTreeConjunction>();
		// Going left rewrites only primes and keeps subs. Going right rewrites only subs and keeps
		// primes.
		if (path.isDownLeft()) {
			path.down();
			for (SDDTreeConjunction conj : disj.getDisjuncts()) {
				SDDTree prime = conj.getPrime();
				SDDTree sub = conj.getSub();
				SDDTree newPrime = rightRotation(prime, mem, path);
				SDDTreeConjunction newConj = SDDTreeConjunction.create(newPrime,sub);
				newSetOfConjunctions.add(newConj);
				// The conjunction now refers to newPrime, so the recursion's watch is dropped.
				newPrime.unwatch();
			}
		} else {
			path.down();
			for (SDDTreeConjunction conj : disj.getDisjuncts()) {
				SDDTree prime = conj.getPrime();
				SDDTree sub = conj.getSub();
				SDDTree newSub = rightRotation(sub, mem, path);
				SDDTreeConjunction newConj = SDDTreeConjunction.create(prime,newSub);
				newSetOfConjunctions.add(newConj);
				newSub.unwatch();
			}			
		}

		// Save the result in memory:
		SDDTreeDisjunction result1 = SDDTreeDisjunction.create(newSetOfConjunctions);
		// The conjunctions are released only after the disjunction built from them exists.
		CanonicalWatched.unwatchAll(newSetOfConjunctions);
		mem.addTree(disj, result1);
		path.up();
		return result1;
	}

	/**
	 * Apply a local right rotation on the current node of an SDD
	 * Correctness: 
	 * if the input is in normal form, the output is also in normal form
	 * if the input is in vtree-respecting normal form for (a,(b,c)) then the output is in vtree-respecting normal form for ((a,b),c)
	 * 
	 * @param mem the memory used for the intermediate SDDs
	 * @param sdd1 a semantic deterministic decomposition of delta
	 * @return an SDD for delta that is I) deterministic, II) respects vnode and III) semantic, if sdd1 has these properties
	 */
	public static SDDTree rightRotationOnCurrentNode(SDDMemory mem, SDDTreeDisjunction sdd1) {
		SDDTree sddTrue = SDDConstant.getTrue();
		SDDTree sddFalse = SDDConstant.getFalse();
		SDDTreeDisjunctionConstructor con = new SDDTreeDisjunctionConstructor(mem);

		/*
		Input (at Vnode t)
		     / \
		   p1   s1
		   ---------
		   p2   s2
		   ---------
		        ...
		*/
		
		// Constant sub s: insert (p \wedge 1, s)
		// Otherwise, for each element (b, c) of s: insert (p \wedge b, c)
			
		for (SDDTreeConjunction conj : sdd1.getDisjuncts()) {
			SDDTree p = conj.getPrime();
			// ¬p is computed once per element and reused for every (b, c) pair of its sub.
			SDDTree pn = SDDTrees.not(p, mem);
			SDDTree s = conj.getSub();
			
			// A constant sub has no (b, c) split, so the new prime over (a,b) is just p, written
			// as (p, 1) ∨ (¬p, 0).
			if (s.isConstant()) {
				SDDTreeDisjunctionConstructor localCon = new SDDTreeDisjunctionConstructor(mem);
				localCon.add(p,sddTrue);
				// Pairing ¬p with 0 makes the primes of the new (a,b) node cover everything while
				// staying disjoint. The node as a whole stands for p ∧ b.
				localCon.add(pn,sddFalse); // 0
				SDDTree pAndTrue = localCon.get();
				con.add(pAndTrue, s);
				pAndTrue.unwatch();				
				pn.unwatch();
				continue;
			}
			
			// s has form (b1, c1) \vee ... \vee (bn, cn)
			SDDTreeDisjunction sDisj = s.getDisjunction();
			for (SDDTreeConjunction sConj : sDisj.getDisjuncts()) {
				SDDTree b = sConj.getPrime();
				SDDTree c = sConj.getSub();
				
				// New prime over (a,b): (p, b) \vee (not p, 0)
				SDDTreeDisjunctionConstructor localCon = new SDDTreeDisjunctionConstructor(mem);
				localCon.add(p,b);
				localCon.add(pn,sddFalse); // 0
				SDDTree pAndB = localCon.get();
				con.add(pAndB, c);
				pAndB.unwatch();
			}
			// ¬p is released only after the inner loop, since every inner element uses it.
			pn.unwatch();
		}
		// The constants taken at the start are released only after their last use.
		sddTrue.unwatch();
		sddFalse.unwatch();
		return con.get();
	}

	/**
	 * Apply a local right rotation on the current node of an SDD
	 * Correctness: 
	 * if the input is in normal form, the output is also in normal form
	 * if the input is in vtree-respecting normal form for (a,(b,c)) then the output is in vtree-respecting normal form for ((a,b),c)
	 * 
	 * @param mem the memory used for the intermediate SDDs
	 * @param sdd1 a semantic deterministic decomposition of delta
	 * @return an SDD for delta that is I) deterministic, II) respects vnode and III) semantic, if sdd1 has these properties
	 */
	public static SDDTree rightRotationOnCurrentNode2(SDDMemory mem, SDDTreeDisjunction sdd1) {
		// This variant builds the result by disjunction of one node per element, starting from
		// false.
		SDDTree result = SDDConstant.getFalse();

		/*
		Input (at Vnode t)
		     / \
		    p1  s1
		   ---------
		   p2   s2
		   ---------
		        ...
		*/
		
		for (SDDTreeConjunction con : sdd1.getDisjuncts()) {
			SDDTree p = con.getPrime();
			SDDTree s = con.getSub();
			
			// s = 0
			if (s.isFalse()) {
				// An element with sub 0 adds nothing to a disjunction.
				continue;
			}
			if (s.isTrue()) {
				SDDTree sp = s;
				SDDTree ss = s; // i.e. still 1				
				SDDTree newP = SDDTrees.buildSimpleSDDNode(p, sp, mem);
				SDDTree newS = ss;
				SDDTree newSDD = SDDTrees.buildSimpleSDDNode(newP, newS, mem);
				SDDTree old = result;
				// The previous result is released only after or has produced the new one.
				result = SDDTrees.or(result, newSDD, mem);
				old.unwatch();
				newSDD.unwatch();
				newP.unwatch();
				continue;
			}
			
			// s = s1 \vee ... \vee sn
			SDDTreeDisjunction sDisj = s.getDisjunction();
			for (SDDTreeConjunction sCon : sDisj.getDisjuncts()) {
				SDDTree sp = sCon.getPrime();
				SDDTree ss = sCon.getSub();

				// Or in the node ((p, sp), ss)
				SDDTree newP = SDDTrees.buildSimpleSDDNode(p, sp, mem);
				SDDTree newS = ss;
				SDDTree newSDD = SDDTrees.buildSimpleSDDNode(newP, newS, mem);
				SDDTree old = result;
				result = SDDTrees.or(result, newSDD, mem);
				old.unwatch();
				newSDD.unwatch();
				newP.unwatch();
			}
		}
		return result;
	}

	@Override
	public SDDTree applyToSDD(SDDTree sdd1, SDDMemory mem) {
		// Only the root node is rotated here. Constants come back unchanged with an extra watch.
		if (sdd1.isConstant()) {
			sdd1.watch();
			return sdd1;
		}
		SDDTreeDisjunction disj = (SDDTreeDisjunction) sdd1;
		return rightRotationOnCurrentNode(mem, disj);
	}
}
