/*
 * Operation that changes nothing; it watches and returns its input so callers can release the
 * result like any other operation's result.
 */
package sdd.ope;

import sdd.SDDMemory;
import sdd.SDDTree;
import sdd.Vtree;

public class Identity implements VtreeOperation {

    public Identity() {
    }

    @Override
    public boolean isApplicable(Vtree tree) {
	return true;
    }

    @Override
    public Vtree apply(Vtree tree) {
	tree.watch();
	return tree;
    }

    @Override
    public SDDTree applyToSDD(SDDTree sdd1, SDDMemory mem) {
	sdd1.watch();
	return sdd1;
    }
}
