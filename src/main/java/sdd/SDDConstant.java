/*
 * Represents the two Boolean constants of an SDD as canonical instances, TRUE and FALSE. Each is
 * created once through the shared buffer, and every request through getTrue, getFalse or get adds
 * a fresh watch. A constant has no children, so counts, assignments and apply depend only on its
 * flag and on the variables of the given vtree. Serialization writes just its own name and value,
 * using the name the caller's map already holds.
 */
package sdd;

import buffer.CanonicalWatched;

import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.DotStream;
import util.NameGenerator;

public final class SDDConstant extends SDDTree {

  private final boolean _constant;
  /**
   * Declared before TRUE and FALSE because static fields initialize in textual order, so this map
   * already exists when their create calls run.
   */
  private static final Map<Object, SDDConstant> BUFFER = new HashMap<>();

  private static final SDDConstant TRUE = create(true);
  private static final SDDConstant FALSE = create(false);

  private SDDConstant(final boolean b) {
    this._constant = b;
  }

  /**
   * Canonicalizes the new instance and watches the returned canonical one once; only the static
   * initializers call it.
   */
  private static SDDConstant create(final boolean b) {
    final SDDConstant newConstant = new SDDConstant(b);
    final SDDConstant canon = newConstant.getCanonical();
    canon.watch();
    return canon;
  }

  /**
   * Every call adds a watch to the shared instance, so each returned reference carries its own
   * watch.
   */
  public static SDDConstant getTrue() {
    TRUE.watch();
    return TRUE;
  }

  public static SDDConstant getFalse() {
    FALSE.watch();
    return FALSE;
  }

  public static SDDConstant get(final boolean b) {
    if (b) {
      return SDDConstant.getTrue();
    }
    return SDDConstant.getFalse();
  }

  @Override
  public int hashCode() {
    // Fixed codes, -1 for true and -2 for false, consistent with equivalent, which compares only
    // the flag.
    return (this._constant) ? -1 : -2;
  }

  @Override
  protected boolean equivalent(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof SDDConstant)) {
      return false;
    }
    final SDDConstant other = (SDDConstant) obj;
    return this._constant == other._constant;
  }

  @Override
  public int saveToString(final StringBuilder bui, final Map<SDDTree, String> sddTrees,
      final Map<SDDTreeConjunction, String> conjs,
      int counter) {
    // Expects the caller to have registered this node's name already; returns counter unchanged
    // because a constant names no children.
    final String name = sddTrees.get(this);
    if (this._constant) {
      bui.append(name).append("=").append("TRUE;");
    } else {
      bui.append(name).append("=").append("FALSE;");
    }
    return counter;
  }

  @Override
  public void saveToDot(final DotStream out, final Map<SDDTree, String> sddTrees,
      final Map<SDDTreeConjunction, String> conjs,
      final NameGenerator gen) {
    final String name = sddTrees.get(this);
    final String val;
    if (this._constant) {
      val = "TRUE";
    } else {
      val = "FALSE";
    }
    out.addNodeOption("label", val);
    out.defineNode(name);
  }

  @Override
  protected Map<Object, SDDConstant> getBuffer() {
    return BUFFER;
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  public boolean isFalse() {
    return !this._constant;
  }

  @Override
  public SDDConstant getConstant() {
    return this;
  }

  @Override
  public boolean isLiteral() {
    return false;
  }

  @Override
  public SDDVariable getLiteral() {
    // isNot always throws UnsupportedOperationException, so the return below is never reached.
    isNot(LITERAL_TYPE);
    return null;
  }

  @Override
  public boolean isDisjunction() {
    return false;
  }

  @Override
  public SDDTreeDisjunction getDisjunction() {
    isNot(DISJUNCTION_TYPE);
    return null;
  }

  /**
   * For false the list stays empty. For true it starts from one empty assignment and takes the
   * cartesian product with {var=true, var=false} for each vtree variable, doubling the list each
   * time: two variables give 4 assignments.
   */
  @Override
  public List<Assignment> getAssignmentList(final Vtree tree) {
    List<Assignment> result = new ArrayList<>();
    if (!this._constant) {
      return result;
    }
    result.add(new Assignment());
    for (final Variable var : tree.getVariables()) {
      List<Assignment> varAssignments = new ArrayList<>();
      varAssignments.add(new Assignment(var, true));
      varAssignments.add(new Assignment(var, false));
      result = Assignment.carthesianProduct(result, varAssignments);
    }
    return result;
  }

  @Override
  public Assignment getOneAssignment(final Vtree tree) {
    // False has no model, so the result is null; for true any assignment works, so every variable
    // is set to true.
    if (!this._constant) {
      return null;
    }
    final Map<Variable, Boolean> assignmentMap = new HashMap<>();
    for (final Variable var : tree.getVariables()) {
      assignmentMap.put(var, true);
    }
    return new Assignment(assignmentMap);
  }

  public static void printBuffer(final PrintStream out) {
    final Collection<? extends CanonicalWatched> set = BUFFER.values();
    final Iterator<? extends CanonicalWatched> it = set.iterator();
    if (it.hasNext()) {
      final CanonicalWatched watched = it.next();
      watched.print(out);
    }
  }

  @Override
  public void insertSubSDDTrees(final Set<CanonicalWatched> set) {
    // Adds only itself, since a constant has no sub-trees.
    set.add(this);
  }

  @Override
  public BigInteger nbModels(final Vtree tree, final Map<SDDTreeDisjunction, BigInteger> records) {
    // Every assignment of the vtree's variables satisfies true, so three variables give 2^3 = 8
    // models; false gives zero.
    final Set<Variable> variables = tree.getVariables();
    // nb of variables in tree
    final int nbVariables = variables.size();
    // true ? 2^nbVariables : 0
    return this._constant ? BigInteger.TWO.pow(nbVariables) : BigInteger.ZERO;
  }

  @Override
  public <X> X apply(final SDDFunction<X> f, final Vtree tree, final Map<SDDTree, X> m) {
    final Set<Variable> vars = tree.getVariables();
    // Hands the function the vtree's variables; m is not consulted because the result needs no
    // recursion.
    if (this._constant) {
      return f.trueValue(vars);
    }
    return f.falseValue(vars);
  }

}
