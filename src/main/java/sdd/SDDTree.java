/*
 * Base type of SDD nodes, which are canonical and watched. Each node reports whether it is a
 * constant, a literal or a disjunction, and exposes the matching view through a getter. In
 * SDDConstant, the getters for the other kinds throw through isNot. Subclasses implement model
 * counting, assignment enumeration, serialization and apply, while ordering is delegated to
 * SDDTrees.compare.
 */
package sdd;

import buffer.CanonicalWatched;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.DotStream;
import util.NameGenerator;

public abstract class SDDTree extends CanonicalWatched implements Comparable<SDDTree> {

  protected final String CONSTANT_TYPE = "constant";

  protected final String DISJUNCTION_TYPE = "disjunction";

  protected final String LITERAL_TYPE = "literal";

  public abstract boolean isConstant();

  public abstract boolean isFalse();

  /**
   * True only for a constant whose isFalse is false; literals and disjunctions are never true
   * here.
   */
  public final boolean isTrue() {
    return this.isConstant() && !this.isFalse();
  }

  /**
   * @return this as a constant
   */
  public abstract SDDConstant getConstant();

  public abstract boolean isLiteral();

  public abstract SDDVariable getLiteral();

  public abstract boolean isDisjunction();

  public abstract SDDTreeDisjunction getDisjunction();

  /**
   * Always throws; SDDConstant calls it from the getters that do not match its kind.
   */
  protected void isNot(final String type) {
    throw new UnsupportedOperationException("Is not a " + type + ": " + this);
  }

  public abstract List<Assignment> getAssignmentList(final Vtree tree);

  public abstract Assignment getOneAssignment(final Vtree tree);

  public abstract BigInteger nbModels(final Vtree tree,
      final Map<SDDTreeDisjunction, BigInteger> records);

  public abstract void insertSubSDDTrees(Set<CanonicalWatched> set);

  public abstract int saveToString(StringBuilder bui, Map<SDDTree, String> sddTrees,
      Map<SDDTreeConjunction, String> conjs, int counter);

  public abstract void saveToDot(DotStream out, Map<SDDTree, String> sddTrees,
      Map<SDDTreeConjunction, String> conjs, NameGenerator gen);

  @Override
  public int compareTo(final SDDTree t) {
    return SDDTrees.compare(this, t);
  }

  /**
   * Recursively checks that an SDD respects a vtree. Constants fit anywhere, and a vtree leaf
   * needs a literal on the very same Variable object. At an internal node, each conjunction's
   * prime must fit the left child and its sub the right. A vtree that is not a leaf is cast to
   * VtreeNode.
   */
  public static void DEBUG_VERIFY_VTREE(final Vtree tree, final SDDTree sdd) {
    if (sdd.isConstant()) {
      return;
    }
    // test: variable compatible with tree
    if (tree.isLeaf()) {
      if (!sdd.isLiteral()) {
        System.err.println("!!! " + tree);
        System.err.println("!!! " + sdd);
        throw new IllegalStateException();
      }
      final SDDVariable lit = sdd.getLiteral();
      final Variable var = lit.getVariable();
      final VtreeLeaf leaf = (VtreeLeaf) tree;
      // Identity comparison: the literal must refer to the same Variable instance as the leaf.
      if (leaf.getVariable() != var) {
        System.err.println("!!! " + tree);
        System.err.println("!!! " + sdd);
        throw new IllegalStateException();
      }
      return;
    }
    // recurse
    final SDDTreeDisjunction disj = sdd.getDisjunction();
    final VtreeNode node = (VtreeNode) tree;
    final Vtree primeTree = node.getLeft();
    final Vtree subTree = node.getRight();
    for (final SDDTreeConjunction con : disj.getDisjuncts()) {
      final SDDTree prime = con.getPrime();
      final SDDTree sub = con.getSub();
      DEBUG_VERIFY_VTREE(primeTree, prime);
      DEBUG_VERIFY_VTREE(subTree, sub);
    }
  }

  public abstract <X> X apply(final SDDFunction<X> f, final Vtree tree,
      final Map<SDDTree, X> m);

}
