/*
 * Boolean variable with identity-based equality. Each new instance takes the current static
 * counter as its id, which sets its hash, its order and its default name x_<id>.
 */
package sdd;

/**
 * A Boolean variable.
 */
public final class Variable implements Comparable<Variable> {

    private final int _id = Variable.NB_VARIABLES;
    private String _name = "x_"+_id;
    private static int NB_VARIABLES = 0;

    public Variable() {
        NB_VARIABLES++;
    }

    public void setName(String nm) { 
	_name = nm;
    }

    public String getName() {
	return _name;
    }

    @Override
    public int hashCode() {
        return _id;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public int compareTo(Variable var) {
	// Orders variables by creation, earliest first.
	return _id - var._id;
    }

}
