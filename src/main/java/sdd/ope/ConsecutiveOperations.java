package sdd.ope;

import java.util.ArrayList;
import java.util.List;

import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.Vtree;

/**
 * Applies the operations in list order, each to the previous result. An empty list behaves like
 * Identity.
 */
public class ConsecutiveOperations implements VtreeOperation {
    private final List<VtreeOperation> _ops;

    public ConsecutiveOperations(List<VtreeOperation> ops) {
	_ops = new ArrayList<VtreeOperation>(ops);
    }

    @Override
    public boolean isApplicable(Vtree tree) {
	// At the beginning, currentTree is equal to the original tree (watched).
	// At the end of the iteration, we thus
	// have to unwatch currentTree.
	Vtree currentTree = tree;
	// Watched so the loop can release each tree uniformly, including the original.
	currentTree.watch();

	Vtree newTree;
	
	// Each operation is actually applied to test the next one, so this check costs as much as
	// apply().
	for (VtreeOperation op : _ops) {
	    if (!op.isApplicable(currentTree)) {
		// Releases the current tree on the early exit too, so no watch leaks.
		currentTree.unwatch();
		return false;
	    }
	    newTree = op.apply(currentTree);
	    currentTree.unwatch();
	    currentTree = newTree;
	}

	// In all cases, currentTree is then the result of
	// op.apply(_).
	currentTree.unwatch();

	return true;
    }

    @Override
    public Vtree apply(Vtree tree) {
	// In the beginning, currentTree is equal to tree and is
	// watched here, so that each intermediate tree can be
	// unwatched once it has been replaced.
	Vtree currentTree = tree;
	currentTree.watch();
	Vtree newTree;
	for (VtreeOperation op : _ops) {
	    newTree = op.apply(currentTree);
	    currentTree.unwatch();
	    currentTree = newTree;
	}

	// The caller owns one watch on the returned tree.
	return currentTree;
    }

    @Override
    public SDDTree applyToSDD(SDDTree sdd1, SDDMemory mem) {
	// In the beginning, currentSDD is equal to sdd1 and is
	// watched here, so that each intermediate sdd can be
	// unwatched once it has been replaced.
	SDDTree currentSDD = sdd1;
	currentSDD.watch();
	SDDTree newSDD;
	for (VtreeOperation op : _ops) {
	    newSDD = op.applyToSDD(currentSDD, mem);
	    currentSDD.unwatch();
	    currentSDD = newSDD;
	}
	return currentSDD;
    }

    
}
