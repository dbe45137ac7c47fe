/*
 * Memoizes results of SDD operations, keyed by their disjunction operands. Lookups return null
 * when nothing is cached, and each add call stores a result. Binary operations use an
 * order-independent key, so both argument orders reach the same entry. Every add watches its
 * operands and its result, which keeps them alive while cached; empty() releases one watch per
 * stored entry before clearing all six maps.
 */
package sdd;

import java.util.HashMap;
import java.util.Map;

import util.Pair;

public class SDDMemory {

  private final Map<Pair<SDDTreeDisjunction, SDDTreeDisjunction>, SDDTree> _ands;
  private final Map<Pair<SDDTreeDisjunction, SDDTreeDisjunction>, SDDTree> _ors;
  private final Map<SDDTreeDisjunction, SDDTreeDisjunction> _nots;
  private final Map<SDDTreeDisjunction, SDDTree> _exists;
  private final Map<SDDTreeDisjunction, SDDTree> _foralls;
  private final Map<SDDTreeDisjunction, SDDTree> _treeOperations;

  public SDDMemory() {
    this._ands = new HashMap<>();
    this._ors = new HashMap<>();
    this._nots = new HashMap<>();
    this._exists = new HashMap<>();
    this._foralls = new HashMap<>();
    this._treeOperations = new HashMap<>();
  }

  /**
   * Orders the operands by compareTo, so (a, b) and (b, a) give the same key; when they compare
   * equal the pair is built as (t2, t1).
   */
  private Pair<SDDTreeDisjunction, SDDTreeDisjunction> buildPair(final SDDTreeDisjunction t1,
      final SDDTreeDisjunction t2) {
    if (t1.compareTo(t2) < 0) {
      return new Pair<>(t1, t2);
    }
    return new Pair<>(t2, t1);
  }

  /**
   * Looks up a cached conjunction of the two disjunctions in either order; null means none is
   * stored.
   */
  public SDDTree and(final SDDTreeDisjunction t1, final SDDTreeDisjunction t2) {
    final Pair<SDDTreeDisjunction, SDDTreeDisjunction> pair = buildPair(t1, t2);
    return this._ands.get(pair);
  }

  /**
   * Watches both operands and the result before storing, so the cached objects stay alive until
   * empty() unwatches them.
   */
  public void addAnd(final SDDTreeDisjunction c1, final SDDTreeDisjunction c2, final SDDTree c) {
    c1.watch();
    c2.watch();
    c.watch();
    final Pair<SDDTreeDisjunction, SDDTreeDisjunction> pair = buildPair(c1, c2);
    this._ands.put(pair, c);
  }

  public SDDTree or(final SDDTreeDisjunction t1, final SDDTreeDisjunction t2) {
    final Pair<SDDTreeDisjunction, SDDTreeDisjunction> pair = buildPair(t1, t2);
    return this._ors.get(pair);
  }

  public void addOr(final SDDTreeDisjunction d1, final SDDTreeDisjunction d2, final SDDTree d) {
    d1.watch();
    d2.watch();
    d.watch();
    final Pair<SDDTreeDisjunction, SDDTreeDisjunction> pair = buildPair(d1, d2);
    this._ors.put(pair, d);
  }

  /**
   * Returns null when no negation of t has been stored.
   */
  public SDDTree not(final SDDTreeDisjunction t) {
    return this._nots.get(t);
  }

  public void addNot(final SDDTreeDisjunction t, final SDDTreeDisjunction n) {
    t.watch();
    n.watch();
    this._nots.put(t, n);
  }

  public SDDTree exists(final SDDTreeDisjunction t) {
    return this._exists.get(t);
  }

  public void addExists(final SDDTreeDisjunction t, final SDDTreeDisjunction e) {
    t.watch();
    e.watch();
    this._exists.put(t, e);
  }

  public SDDTree forall(final SDDTreeDisjunction t) {
    return this._foralls.get(t);
  }

  public void addForall(final SDDTreeDisjunction t, final SDDTreeDisjunction f) {
    t.watch();
    f.watch();
    this._foralls.put(t, f);
  }

  public SDDTree tree(final SDDTreeDisjunction t) {
    return this._treeOperations.get(t);
  }

  /**
   * Same contract as addExists, but in its own map, so its results never mix with those of exists
   * or forall.
   */
  public void addTree(final SDDTreeDisjunction t, final SDDTreeDisjunction f) {
    t.watch();
    f.watch();
    this._treeOperations.put(t, f);
  }

  /** unwatches all SDDs it keeps references to */
  public void empty() {
    // Each entry has its key operands and its value unwatched once, matching the single watch each
    // add call made. Each map is cleared only after its loop finishes, so the iteration stays
    // valid.
    for (final Map.Entry<Pair<SDDTreeDisjunction, SDDTreeDisjunction>, SDDTree> ent : this._ands
        .entrySet()) {
      final Pair<SDDTreeDisjunction, SDDTreeDisjunction> pair = ent.getKey();
      pair.first().unwatch();
      pair.second().unwatch();
      ent.getValue().unwatch();
    }
    this._ands.clear();
    for (final Map.Entry<Pair<SDDTreeDisjunction, SDDTreeDisjunction>, SDDTree> ent : this._ors
        .entrySet()) {
      final Pair<SDDTreeDisjunction, SDDTreeDisjunction> pair = ent.getKey();
      pair.first().unwatch();
      pair.second().unwatch();
      ent.getValue().unwatch();
    }
    this._ors.clear();
    for (final Map.Entry<SDDTreeDisjunction, SDDTreeDisjunction> ent : this._nots.entrySet()) {
      ent.getKey().unwatch();
      ent.getValue().unwatch();
    }
    this._nots.clear();
    for (final Map.Entry<SDDTreeDisjunction, SDDTree> ent : this._exists.entrySet()) {
      ent.getKey().unwatch();
      ent.getValue().unwatch();
    }
    this._exists.clear();
    for (final Map.Entry<SDDTreeDisjunction, SDDTree> ent : this._foralls.entrySet()) {
      ent.getKey().unwatch();
      ent.getValue().unwatch();
    }
    this._foralls.clear();
    for (final Map.Entry<SDDTreeDisjunction, SDDTree> ent : this._treeOperations.entrySet()) {
      ent.getKey().unwatch();
      ent.getValue().unwatch();
    }
    this._treeOperations.clear();
  }

}
