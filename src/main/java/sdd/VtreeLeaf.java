/*
 * Vtree leaf holding one variable, built only through create so that each variable maps to one
 * canonical leaf in the shared BUFFER. Equivalence and hashing both go by the variable, which
 * compares by identity, so the canonical lookup finds the leaf made for the same Variable object.
 */
package sdd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A vtree leaf.
 */
public final class VtreeLeaf extends Vtree {

    private final Variable _var;

    private static final Map<Object, VtreeLeaf> BUFFER
        = new HashMap<Object, VtreeLeaf>();

    private VtreeLeaf(Variable var) {
        _var = var;
    }


    public static VtreeLeaf create(Variable var) {
        VtreeLeaf newLeaf = new VtreeLeaf(var);
        // An equivalent leaf already in the buffer replaces newLeaf. The watch is passed to the
        // caller, who pairs it with unwatch.
        VtreeLeaf canon = newLeaf.getCanonical();
	canon.watch();
	return canon;
    }

    @Override
    public int hashCode() {
        return _var.hashCode();
    }

    @Override
    public boolean equivalent(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VtreeLeaf)) {
            return false;
        }

        VtreeLeaf l = (VtreeLeaf) o;
        return _var.equals(l._var);
    }

    @Override
    public String toString() {
        return "<" + _var.toString() + ">";
    }

    public Variable getVariable() {
        return _var;
    }

    @Override
    public Set<Variable> getVariables() {
        return new Singleton<Variable>(_var);
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean addVariables(Set<Variable> s) {
        return s.add(_var);
    }

    @Override
    protected Map<Object, VtreeLeaf> getBuffer() {
        return BUFFER;
    }

    @Override
    public int getDepth() {
	return 0;
    }

    @Override
    public boolean contains(Vtree vt) {
	if (this == vt) {
	    return true;
	} else {
	    return false;
	}
    }


    @Override
    public boolean findPathTo(Vtree vt, List<VtreeNode> path) {
	if (this == vt) {
	    return true;
	} else {
	    return false;
	}
    }
}
