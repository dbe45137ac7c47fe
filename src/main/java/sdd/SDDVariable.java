package sdd;

import buffer.CanonicalWatched;

import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.DotStream;
import util.NameGenerator;
import util.Pair;

/**
 * A {@link SDDVariable} is a literal within an SDD tree. It
 * consists of a variable and a value.
 */
public final class SDDVariable extends SDDTree {

    /**
     * Variable.
     */
    private final Variable _var;
    
    /**
     * Sign of the variable: true stands for the positive literal,
     * false for its negation.
     */
    private final boolean _val;

    /**
     * Buffer of canonical {@link SDDVariable} objects.
     */
    private static final Map<Object, SDDVariable> BUFFER = new HashMap<>();

    /**
     * Private constructor, based on the canonical constructor (without
     * buffering mechanism).
     * 
     * @param var variable part
     * @param val value part
     */
    private SDDVariable(Variable var, boolean val) {
        _var = var;
        _val = val;
    }

    /**
     * User-level boolean constructor. It hides the canonical setup.
     *
     * @param var variable part
     * @param val value part
     */
    public static SDDVariable create(Variable var, boolean val) {
        // The new object serves only as a lookup key. The canonical instance is returned with a
        // reference added, which the caller must release.
        SDDVariable newVariable = new SDDVariable(var, val);
        SDDVariable canon = newVariable.getCanonical();
        canon.watch();
        return canon;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equivalent, so literals that are equivalent hash alike.
        return Pair.hashCode(_var, _val);
    }

    @Override
    protected boolean equivalent(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SDDVariable)) {
            return false;
        }
        SDDVariable other = (SDDVariable) obj;
        if (other._val != _val) {
            return false;
        }
        // Variables are compared by identity, so two literals match only when they share the same
        // Variable instance.
        if (other._var != _var) {
            return false;
        }
        return true;
    }

    @Override
    public int saveToString(StringBuilder bui, Map<SDDTree, String> sddTrees,
            Map<SDDTreeConjunction, String> conjs, int counter) {
        String name = sddTrees.get(this);
        // For example, a negative literal of x named n1 is written as "n1=!x;". counter is
        // returned unchanged because no new names are given out.
        bui.append(name).append("=");
        if (!_val) {
            bui.append("!");
        }
        bui.append(_var).append(";");
        return counter;
    }

    @Override
    public void saveToDot(DotStream out, Map<SDDTree, String> sddTrees,
            Map<SDDTreeConjunction, String> conjs, NameGenerator gen) {
        String label;
        if (_val) {
            label = _var.toString();
        } else {
            label = "!" + _var.toString();
        }
        out.addNodeOption("label", label);
        String name = sddTrees.get(this);
        out.defineNode(name);
    }

    /**
     * A literal refers to no other trees, so there is nothing to release.
     */
    @Override
    public void destroy() {}

    @Override
    protected Map<Object, SDDVariable> getBuffer() {
        return BUFFER;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public boolean isFalse() {
        return false;
    }
    
    @Override
    public SDDConstant getConstant() {
        isNot(CONSTANT_TYPE);
        return null;
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public SDDVariable getLiteral() {
        return this;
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

    @Override
    public String toString() {
        return "Var@" + hashCode()+ "("+ (_val ? "" : "-") + _var + ")";
    }

    @Override
    public List<Assignment> getAssignmentList(Vtree tree) {
        List<Assignment> result = new ArrayList<>();
        result.add(new Assignment(_var, _val));
        return result;
    }
    
    @Override
    public Assignment getOneAssignment(Vtree tree) {
        return new Assignment(_var, _val);
    }
    
    /**
     * Negation of the object.
     * @return the negated object
     */
    public SDDVariable not() {
        // Goes through create, so the caller owns a reference to the opposite literal.
        return SDDVariable.create(_var, !_val);
    }
    
    /**
     * Get variable part.
     *
     * @return a {@link Variable} object
     */
    public Variable getVariable() {
        return _var;
    }

    /**
     * Get value part.
     *
     * @return a boolean
     */
    public boolean getSign() {
        return _val;
    }
    
    /**
     * Print its own buffer
     * @param out the PrintStream on which we print
     */
    public static void printBuffer(PrintStream out) {
        Iterator<Map.Entry<Object, SDDVariable>> iterator = BUFFER.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<Object, ? extends CanonicalWatched> ent = iterator.next();
            CanonicalWatched watched = ent.getValue();
            watched.print(out);
        }
    }
    
    /**
     * Inserts this tree and its sub-trees into the set.
     * @param set the set to populate
     */
    @Override
    public void insertSubSDDTrees(Set<CanonicalWatched> set) {
        set.add(this);
    }
    
    /**
     * Count the number of models that are recognized by this SDD. The
     * constructions are recorded to spare exponential enumeration.
     * @param tree the vTree for managing the nesting of variables
     * @param records Map containing SDD already done
     * @return the number of models
     */
    @Override
    public BigInteger nbModels(Vtree tree, Map<SDDTreeDisjunction, BigInteger> records) {
        // One model: the single assignment that makes the literal true.
        return BigInteger.ONE;
    }
    
    @Override
    public <X> X apply(SDDFunction<X> f, Vtree tree, Map<SDDTree, X> m) {
        // A value already recorded in m is reused. Otherwise the function's value for this
        // literal's sign is returned.
        X result = m.get(this);
        if (result != null) {
            return result;        
        }
        if (_val) {
            return f.positiveLiteralValue(_var);
        } else {
            return f.negativeLiteralValue(_var);
        }
    }
}
