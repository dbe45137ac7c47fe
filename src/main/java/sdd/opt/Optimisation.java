/*
 * Looks for a V-tree on which a list of SDDs has fewer nodes, by local search. localOptimal
 * recurses over the V-tree: at each internal node it first optimises the primes over the left
 * child and the subs over the right child, then tries each operation in OPERATIONS on the node
 * itself, repeating until a step leaves the V-tree unchanged. OptimisationReports carry the map
 * from old to new SDD trees and are chained with applyChildren and applyIterative; every report a
 * private method returns must be unwatched by its caller. _testedTrees keeps any V-tree from being
 * tried twice in one run.
 */
package sdd.opt;

import buffer.CanonicalWatched;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdd.SDD;
import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.SDDTreeConjunction;
import sdd.SDDTreeDisjunction;
import sdd.Vtree;
import sdd.VtreeNode;
import sdd.ope.LeftRotation;
import sdd.ope.RightRotation;
import sdd.ope.Swap;
import sdd.ope.VtreeOperation;

public class Optimisation {
	private final Set<Vtree> _testedTrees;
	private final List<SDD> _bestSDDs;

	public Optimisation(List<SDD> sdds) {
		if (sdds.isEmpty()) {
			throw new IllegalArgumentException("Cannot optimise an empty list of SDDs.");
		}
		_testedTrees = new HashSet<Vtree>();
		_bestSDDs = new ArrayList<SDD>(sdds);
	}
	
	public List<SDD> getSDDs() {
		return new ArrayList<SDD>(_bestSDDs);
	}

	/**
	 * Uses the first SDD's V-tree as the tree of the whole problem, then rebuilds each SDD from
	 * the report's replacement map on the new V-tree.
	 */
	public void localOptimal() {
		Vtree originalTree = _bestSDDs.get(0).getTree();
		List<SDDTree> sddTrees = new ArrayList<SDDTree>();
		for (SDD sdd1 : _bestSDDs) {
			SDDTree sddTree = sdd1.getSDDTree();
			sddTrees.add(sddTree);
		}
		OptimisationProblem pb = new ExplicitOptimisationProblem(sddTrees, originalTree);
		OptimisationReport report = localOptimal(pb);
		Vtree newTree = report.getVtree();
		for (int i = 0; i < _bestSDDs.size(); i++) {
			SDD sdd1 = _bestSDDs.get(i);
			SDDTree sddTree = sdd1.getSDDTree();
			SDDTree newSDDTree = report._replacementMap.get(sddTree);
			SDD newSdd = SDD.create(newSDDTree, newTree);
			_bestSDDs.set(i, newSdd);
		}
		// Unwatches every V-tree recorded during the search and clears the set, so a later call
		// can test them again.
		CanonicalWatched.unwatchAll(_testedTrees);
		_testedTrees.clear();
		report.unwatch();
	}
	
	/**
	 * @return a new report, please unwatch at the end
	 */
	private OptimisationReport optimiseChildren(OptimisationProblem pb) {
		// Constants have no elements and are skipped; sets make a prime or sub shared by several
		// SDDs be optimised once.
		Set<SDDTree> primes = new HashSet<SDDTree>();
		Set<SDDTree> subs = new HashSet<SDDTree>();
		for (SDDTree sdd1 : pb.getSDDs()) {
			if(!sdd1.isDisjunction()) {
				continue;
			}
			SDDTreeDisjunction disj = sdd1.getDisjunction();
			for (SDDTreeConjunction con : disj.getDisjuncts()) {
				SDDTree prime = con.getPrime();
				primes.add(prime);
				SDDTree sub = con.getSub();
				subs.add(sub);
			}
		}
	
		// The cast holds because oneStepLocalOptimal returns before this call when the tree is a
		// leaf.
		VtreeNode treeNode = (VtreeNode) pb.getTree();
		
		Vtree primeTree = treeNode.getLeft();
		Vtree subTree = treeNode.getRight();
		OptimisationProblem primeProb = new ExplicitOptimisationProblem(primes, primeTree);
		OptimisationProblem subProb = new ExplicitOptimisationProblem(subs, subTree);
		OptimisationReport primeReport = localOptimal(primeProb);
		OptimisationReport subReport = localOptimal(subProb);
		
		OptimisationReport result = OptimisationReport.applyChildren(primeReport, subReport, pb);
		primeReport.unwatch();
		subReport.unwatch();
		return result;
	}

	/**
	 * @return a new report, please unwatch at the end
	 */
	private OptimisationReport optimiseLocalNode(OptimisationProblem pb) {
		// Every operation is applied to the same pb, but against a bound that drops with each
		// accepted result. Example: size 10; left rotation gives 8, accepted, bound 8; right
		// rotation gives 9, rejected; swap gives 7, accepted and returned.
		OptimisationReport bestOptimisationSoFar = OptimisationReport.noChange(pb);
		int currentSize = pb.size();
		SDDMemory mem = new SDDMemory();
		for (VtreeOperation op : OPERATIONS) {
			OptimisationReport report = applyOperation(op, pb, currentSize, mem);
			if (!report.vtreeChanged()) {
				report.unwatch();
				continue;
			}
			bestOptimisationSoFar.unwatch();
			bestOptimisationSoFar = report;
			currentSize = report.size();
		}
		mem.empty();
		return bestOptimisationSoFar;
	}

	/**
	 * @return a new report, please unwatch at the end
	 */
	private OptimisationReport localOptimal(OptimisationProblem pb) {	
		Vtree tree = pb.getTree();
		if (tree.isLeaf()) {
			return OptimisationReport.noChange(pb);
		}
		OptimisationReport currentReport = OptimisationReport.noChange(pb);
		OptimisationReport oneStepOptimisation;
		// Each pass runs one step on the newest problem and folds its report into the running one.
		do { // improve as long as you can
			OptimisationProblem currentProblem = currentReport.getNewProblem();
			oneStepOptimisation = oneStepLocalOptimal(currentProblem);
			if (!oneStepOptimisation.vtreeChanged()) {
				break;
			}
			OptimisationReport newReport = 
					OptimisationReport.applyIterative(currentReport, oneStepOptimisation);
			currentReport.unwatch();
			oneStepOptimisation.unwatch();	
			currentReport = newReport;
		} while (true);
		// The final, unchanged step report is unwatched here because the break skips the unwatch
		// inside the loop.
		oneStepOptimisation.unwatch();
		return currentReport;
	}
	
	/**
	 * @return a new report, please unwatch at the end
	 */
	private OptimisationReport oneStepLocalOptimal(OptimisationProblem pb) {
		for (SDDTree sdd1 : pb.getSDDs()) {
			SDDTree.DEBUG_VERIFY_VTREE(pb.getTree(), sdd1);	
		}
		Vtree tree = pb.getTree();
		if (tree.isLeaf()) {
			return OptimisationReport.noChange(pb);
		}
		// Children are optimised first, and the node operations then work on the children's
		// resulting problem.
		OptimisationReport childrenOptimisation = optimiseChildren(pb);
		OptimisationReport nodeOptimisation = optimiseLocalNode(childrenOptimisation.getNewProblem());
		OptimisationReport result = 
				OptimisationReport.applyIterative(childrenOptimisation, nodeOptimisation);
		childrenOptimisation.unwatch();
		nodeOptimisation.unwatch();
		for (SDDTree sdd1 : result.getSDDs()) {
			sdd1.verifyValidity();
		}
		return result;
	}

	
	/**
	 * @return a new report, please unwatch at the end
	 */
	private OptimisationReport applyOperation(VtreeOperation op, OptimisationProblem pb, int maxSize, SDDMemory mem) {
		for (SDDTree sdd1 : pb.getSDDs()) {
			SDDTree.DEBUG_VERIFY_VTREE(pb.getTree(), sdd1);	
		}
		Vtree tree = pb.getTree();
		if (!op.isApplicable(tree)) {
			return OptimisationReport.noChange(pb);
		}
		
		Vtree newTree = op.apply(tree);
		// add returns false for a V-tree already tried in this run, so its SDDs are not rebuilt.
		if (!_testedTrees.add(newTree)) {
			// Already tested:
			newTree.unwatch();
			return OptimisationReport.noChange(pb);
		}
		Map<SDDTree, SDDTree> result = new HashMap<SDDTree, SDDTree>();
		Set<CanonicalWatched> newSubtrees = new HashSet<CanonicalWatched>();
		List<SDDTree> newSDDs = new ArrayList<SDDTree>();
		// Sub-nodes of all new SDDs build up in one set; once it reaches maxSize the attempt stops
		// early and its SDDs are unwatched. Example: maxSize 10 and 10 nodes after two SDDs aborts
		// before the rest.
		for (SDDTree sdd1 : pb.getSDDs()) {
			SDDTree newSDD = op.applyToSDD(sdd1, mem);
			newSDD.insertSubSDDTrees(newSubtrees);
			result.put(sdd1, newSDD);
			newSDDs.add(newSDD);
			if (newSubtrees.size() >= maxSize) {
				// Optimisation is not possible
				CanonicalWatched.unwatchAll(newSDDs);
				return OptimisationReport.noChange(pb);
			}
		}
		// Optimisation succeeded
		newTree.watch();
		return OptimisationReport.optimisationChange(result, newSubtrees, newTree, newSDDs);
	}


	/**
	 * Tried in this order by optimiseLocalNode, so a later operation must beat any earlier
	 * accepted size.
	 */
	final static VtreeOperation[] OPERATIONS = new VtreeOperation[] {
		new LeftRotation(),
		new RightRotation(),
		new Swap()
	};

	public static SDD optimiseSingleSDD(SDD sdd1) {
		List<SDD> sddsToOptimise = new ArrayList<SDD>();
		sddsToOptimise.add(sdd1);
		Optimisation opt = new Optimisation(sddsToOptimise);
		opt.localOptimal();
		return opt.getSDDs().get(0);
	}

}
