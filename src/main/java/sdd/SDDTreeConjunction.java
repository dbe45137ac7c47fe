/*
 * Represents one (prime, sub) element of an SDD disjunction as a canonical, watched object, so
 * equal pairs share one instance. create canonicalizes a new pair and watches its children only
 * when that pair becomes the canonical one; destroy releases those two watches. The save methods
 * write this element first, then recurse depth-first into any child not yet named in the shared
 * map.
 */
package sdd;

import buffer.CanonicalWatched;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.DotStream;
import util.NameGenerator;
import util.Pair;

public final class SDDTreeConjunction extends CanonicalWatched
    implements Comparable<SDDTreeConjunction> {

  private final SDDTree _prime;
  private final SDDTree _sub;
  /**
   * Computed once in the constructor, since both children are final.
   */
  private final int _hashcode;

  private static final Map<Object, SDDTreeConjunction> BUFFER = new HashMap<>();

  /**
   * A false prime is rejected with IllegalArgumentException; the sub may be any tree, false
   * included.
   */
  private SDDTreeConjunction(final SDDTree prime, final SDDTree sub) {
    // !prime.isFalse()
    if (prime.isFalse()) {
      throw new IllegalArgumentException();
    }
    this._prime = prime;
    this._sub = sub;
    this._hashcode = this.computeHashCode();
  }

  public static SDDTreeConjunction create(final SDDTree prime, final SDDTree sub) {
    final SDDTreeConjunction newNode = new SDDTreeConjunction(prime, sub);
    final SDDTreeConjunction canon = newNode.getCanonical();
    // Only a pair that becomes canonical watches its children; an existing equal pair already
    // holds those watches, and destroy releases just one per child.
    if (newNode == canon) {
      // new instance: children not watched
      prime.watch();
      sub.watch();
    }
    // The caller's reference gets its own watch whether the instance is new or reused.
    canon.watch();
    return canon;
  }

  @Override
  public int hashCode() {
    return this._hashcode;
  }

  private int computeHashCode() {
    return Pair.hashCode(this._prime, this._sub);
  }

  @Override
  protected boolean equivalent(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof SDDTreeConjunction)) {
      return false;
    }
    final SDDTreeConjunction other = (SDDTreeConjunction) obj;
    // Children are compared by reference, so two pairs are equivalent only when they hold the
    // identical prime and sub objects.
    if (other._prime != this._prime) {
      return false;
    }
    if (other._sub != this._sub) {
      return false;
    }
    return true;
  }

  @Override
  protected Map<Object, SDDTreeConjunction> getBuffer() {
    return BUFFER;
  }

  @Override
  protected void destroy() {
    this._prime.unwatch();
    this._sub.unwatch();
  }

  @Override
  public String toString() {
    return "Conj@" + this._hashcode + ": <" + this._prime.hashCode() + ","
        + this._sub.hashCode() + ">";
  }

  /**
   * Names each child missing from sddTrees as N_<counter> before writing, so the line can refer to
   * it. With counter 5 and both children new, the prime becomes N_5 and the sub N_6; the line
   * written is C=N_5/\N_6; with C taken from the caller's conjs, and the recursion starts at 7. A
   * child already named is not written again, and a prime that is the same object as the sub is
   * named once.
   */
  public int saveToString(final StringBuilder bui, final Map<SDDTree, String> sddTrees,
      final Map<SDDTreeConjunction, String> conjs, int counter) {
    // check if their subTrees are already known
    final List<SDDTree> todo = new ArrayList<>();
    final SDDTree[] trees = { this._prime, this._sub };
    for (final SDDTree sddTree : trees) {
      if (sddTrees.containsKey(sddTree)) {
        continue;
      }
      // create name
      final String name = "N_" + counter;
      counter++;
      // register name
      sddTrees.put(sddTree, name);
      // store
      todo.add(sddTree);
    }
    // dump
    final String name = conjs.get(this);
    bui.append(name).append("=");
    bui.append(sddTrees.get(this._prime));
    bui.append("/\\");
    bui.append(sddTrees.get(this._sub));
    bui.append(";");
    // treat todo first level
    int result = counter;
    for (final SDDTree sddTree : todo) {
      result = sddTree.saveToString(bui, sddTrees, conjs, result);
    }
    return result;
  }

  public void saveToDot(final DotStream out, final Map<SDDTree, String> sddTrees,
      final Map<SDDTreeConjunction, String> conjs, final NameGenerator gen) {
    // check if their subTrees are already known
    final List<SDDTree> todo = new ArrayList<>();
    final SDDTree[] trees = { this._prime, this._sub };
    for (final SDDTree sddTree : trees) {
      if (sddTrees.containsKey(sddTree)) {
        continue;
      }
      // create name
      final String name = gen.generateName();
      // register name
      sddTrees.put(sddTree, name);
      // store
      todo.add(sddTree);
    }
    // dump
    final String name = conjs.get(this);
    out.addNodeOption("shape", "box");
    out.defineNode(name);
    // edges
    // prime: blue
    final String primeName = sddTrees.get(this._prime);
    // Each color option is set right before the edge it belongs to.
    out.addEdgeOption("color", "blue");
    out.defineEdge(name, primeName);
    // sub: red
    final String subName = sddTrees.get(this._sub);
    out.addEdgeOption("color", "red");
    out.defineEdge(name, subName);
    // treat todo first level
    for (final SDDTree sddTree : todo) {
      sddTree.saveToDot(out, sddTrees, conjs, gen);
    }
  }

  public SDDTree getPrime() {
    return this._prime;
  }

  public SDDTree getSub() {
    return this._sub;
  }

  public static void printBuffer(final PrintStream out) {
    final Iterator<Map.Entry<Object, SDDTreeConjunction>> it = BUFFER.entrySet().iterator();
    if (it.hasNext()) {
      final Map.Entry<Object, SDDTreeConjunction> ent = it.next();
      final CanonicalWatched watched = ent.getValue();
      watched.print(out);
    }
  }

  @Override
  public int compareTo(final SDDTreeConjunction t) {
    if (this == t) {
      return 0;
    }
    // lexicographic on arguments
    // prime, then sub
    final int result = this._prime.compareTo(t._prime);
    if (result != 0) {
      return result;
    }
    return this._sub.compareTo(t._sub);
  }

}
