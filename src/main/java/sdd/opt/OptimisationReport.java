package sdd.opt;

import buffer.CanonicalWatched;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdd.SDDTree;
import sdd.SDDTreeConjunction;
import sdd.SDDTreeDisjunction;
import sdd.Vtree;
import sdd.VtreeNode;

import util.IdentityMap;

/**
 * A class that holds the result produced once an optimisation iteration has 
 * been completed.
 * 
 */
public class OptimisationReport {

    /**
     * Whether the optimisation modified the tree.
     */
    private final boolean _modified;
    /**
     * The mapping between old SDDs and new SDDs.
     */
    public final Map<SDDTree, SDDTree> _replacementMap;
    /**
     * The subnodes in the decomposition tree.
     */
    private final Set<CanonicalWatched> _subnodes;
    /**
     * The number of subnodes in the decomposition tree.
     */
    private int _nbSubNodes;
    /**
     * The optimised Vtree.
     */
    private final Vtree _newVtree;
    /**
     * The optimised SDDs.
     */
    private final Collection<SDDTree> _optimisedSDDs;

    /**
     * Whether several optimisations have been applied at the current state.
     * @return <code>true</code> if some optimisation where performed on the 
     * tree, <code>false</code> otherwise. 
     */
    public boolean vtreeChanged() {
        return _modified;
    }

    /**
     * The current tree.
     * @return 
     */
    public Vtree getVtree() {
        return _newVtree;
    }

    /**
     * Constructor. Enforces to use the supplied optimisation functions. 
     */
    private OptimisationReport(boolean optimised, Map<SDDTree, SDDTree> replacementMap, Set<CanonicalWatched> subnodes, Vtree tree, Collection<SDDTree> optimisedSDDs) {
        // The replacement map is not checked here. A null subnode set fails below, at the size()
        // call.
        if (optimisedSDDs == null) {
            throw new IllegalArgumentException("Null collection of SDDs.");
        }
        if (tree == null) {
            throw new IllegalArgumentException("Null tree.");
        }
        _modified = optimised;
        _replacementMap = replacementMap;
        _newVtree = tree;
        _subnodes = subnodes;
        // The count is taken once, so later changes to the subnode set do not change size().
        _nbSubNodes = _subnodes.size();
        _optimisedSDDs = optimisedSDDs;
        for (SDDTree sdd : optimisedSDDs) {
            // Every optimised SDD goes through the vtree check against the new tree before the
            // report is returned.
            SDDTree.DEBUG_VERIFY_VTREE(tree, sdd);
        }
    }

    /**
     * Generates a report that no modification has been performed on the current SDD.
     * @param pb the problem to solve. Its content is mirrored into the new 
     * optimisation report.
     * @return an optimisation report. 
     */
    public static OptimisationReport noChange(OptimisationProblem pb) {
        // The report reuses the problem's SDDs and tree, so it takes its own watch on each of
        // them. unwatch() releases these watches.
        for (SDDTree sdd : pb.getSDDs()) {
            sdd.watch();
        }
        pb.getTree().watch();
        // Every SDD maps to itself here. This map cannot be enumerated, which is safe because
        // unmodified reports never have their entries iterated.
        return new OptimisationReport(false, new IdentityMap<SDDTree>(), pb.getSubnodes(), pb.getTree(), pb.getSDDs());
    }

    /**
     * Nothing is watched here. Callers such as applyIterative watch the SDDs and tree before
     * calling.
     */
    public static OptimisationReport optimisationChange(Map<SDDTree, SDDTree> replacementMap, Set<CanonicalWatched> subnodes, Vtree tree, Collection<SDDTree> newSDDs) {
        return new OptimisationReport(true, replacementMap, subnodes, tree, newSDDs);
    }

    /**
     * An unmodified report always gets a fresh identity map, whatever map it stores.
     */
    public Map<SDDTree, SDDTree> getNonNullMap() {
        if (_modified) {
            return _replacementMap;
        }
        return new IdentityMap<SDDTree>();
    }

    /**
     * The number of subnodes in the decomposition tree.
     * @return 
     */
    public int size() {
        return _nbSubNodes;
    }

    /**
     * Composes two successive reports into one. For example, if the first maps A to B and the
     * second maps B to C, the result maps A to C. If either report made no change, the other is
     * returned with an extra watch on its SDDs and tree.
     */
    public static OptimisationReport applyIterative(OptimisationReport firstReport, OptimisationReport secondReport) {
        if (!firstReport._modified) {
            for (SDDTree sdd : secondReport.getSDDs()) {
                sdd.watch();
            }
            secondReport.getVtree().watch();
            return secondReport;
        }
        if (!secondReport._modified) {
            for (SDDTree sdd : firstReport.getSDDs()) {
                sdd.watch();
            }
            firstReport.getVtree().watch();
            return firstReport;
        }
        final Map<SDDTree, SDDTree> newMap = new HashMap<SDDTree, SDDTree>();
        final List<SDDTree> newSDDs = new ArrayList<SDDTree>();
        // The first report is modified here, so its map is not the non-enumerable one from
        // noChange. Any value missing from the second map becomes a null entry.
        for (Map.Entry<SDDTree, SDDTree> ent : firstReport._replacementMap.entrySet()) {
            SDDTree key = ent.getKey();
            SDDTree value = ent.getValue();
            SDDTree newValue = secondReport._replacementMap.get(value);
            newMap.put(key, newValue);
            // This is a list, so two keys with the same final SDD add it twice.
            newSDDs.add(newValue);
        }
        for (SDDTree sdd : newSDDs) {
            sdd.watch();
        }
        // The subnodes and tree of the later report describe the combined result.
        Vtree newVtree = secondReport._newVtree;
        newVtree.watch();
        return optimisationChange(newMap, secondReport._subnodes, newVtree, newSDDs);
    }

    /**
     * Builds the report for a node from the reports of its prime and sub children. A child that
     * did not change uses the identity map, so its elements pass through unchanged.
     */
    public static OptimisationReport applyChildren(OptimisationReport primeRep, OptimisationReport subRep, OptimisationProblem pb) {
        if (!primeRep.vtreeChanged() && !subRep.vtreeChanged()) {
            return noChange(pb);
        }
        Vtree newTree = VtreeNode.create(primeRep.getVtree(), subRep.getVtree());
        // Now update the SDD and disjunction replacement list.
        final Map<SDDTree, SDDTree> newMap = new HashMap<SDDTree, SDDTree>();
        final Set<CanonicalWatched> subNodes = new HashSet<CanonicalWatched>();
        // Sets, so two SDDs that rebuild to the same disjunction are kept once.
        final Set<SDDTree> optimisedSDDs = new HashSet<SDDTree>();
        for (SDDTree sdd : pb.getSDDs()) {
            // Constant SDDs are not decomposed and stay as they are, with their own watch.
            if (sdd.isConstant()) {
                newMap.put(sdd, sdd);
                optimisedSDDs.add(sdd);
                subNodes.add(sdd);
                sdd.watch();
                continue;
            }
            SDDTreeDisjunction disj = sdd.getDisjunction();
            Set<SDDTreeConjunction> newCons = new HashSet<SDDTreeConjunction>();
            for (SDDTreeConjunction con : disj.getDisjuncts()) {
                SDDTree prime = con.getPrime();
                SDDTree sub = con.getSub();
                SDDTree newPrime = primeRep._replacementMap.get(prime);
                SDDTree newSub = subRep._replacementMap.get(sub);
                SDDTreeConjunction newCon = SDDTreeConjunction.create(newPrime, newSub);
                newCons.add(newCon);
            }
            SDDTreeDisjunction newDisj = SDDTreeDisjunction.create(newCons);
            // The conjunctions are released once the disjunction has been built from them. The
            // report keeps only the disjunction.
            CanonicalWatched.unwatchAll(newCons);
            newMap.put(sdd, newDisj);
            optimisedSDDs.add(newDisj);
            // Collects the disjunction's sub-SDD trees into the set that size() counts.
            newDisj.insertSubSDDTrees(subNodes);
        }
        return optimisationChange(newMap, subNodes, newTree, optimisedSDDs);
    }

    /**
     * The optimal SDDs for the current Vtree.
     * @return 
     */
    public Collection<SDDTree> getSDDs() {
        return _optimisedSDDs;
    }

    /**
     * Releases the watches taken on the SDDs and the tree when the report was built or returned.
     */
    public void unwatch() {
        CanonicalWatched.unwatchAll(_optimisedSDDs);
        _newVtree.unwatch();
    }

    /**
     * Creates a new problem out of the current optimisation report.
     * @return a new OptimisationProblem.
     */
    public OptimisationProblem getNewProblem() {
        // The problem is a view on this report's own collections, not copies. Its size is the
        // count fixed at construction.
        return new OptimisationProblem() {
            @Override
            public Collection<SDDTree> getSDDs() {
                return OptimisationReport.this._optimisedSDDs;
            }

            @Override
            public Vtree getTree() {
                return OptimisationReport.this._newVtree;
            }

            @Override
            public int size() {
                return OptimisationReport.this._nbSubNodes;
            }

            @Override
            public Set<CanonicalWatched> getSubnodes() {
                return OptimisationReport.this._subnodes;
            }
        };
    }
}
