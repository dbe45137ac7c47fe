/*
 * Holds a mapping from variables to boolean values, each instance in its own HashMap filled at
 * construction. The combining constructors copy one map and then add or overwrite entries.
 * carthesianProduct pairs every element of two collections into their unions. Equality and hashing
 * depend only on the map contents.
 */
package sdd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Assignment {
	/**
	 * Every constructor builds a fresh HashMap, so later changes to a passed map or assignment do
	 * not reach this one.
	 */
	private final Map<Variable, Boolean> _ass;



	public Assignment(final Variable var, final boolean val) {
		_ass = new HashMap<Variable, Boolean>();
		_ass.put(var, val);
	}



	public Assignment(final Map<Variable, Boolean> map) {
		_ass = new HashMap<Variable, Boolean>(map);
	}



	public Assignment() {
		_ass = new HashMap<Variable, Boolean>();
	}



	public Assignment(final Assignment other, final Variable var,
			final boolean val) {
		_ass = new HashMap<Variable, Boolean>(other._ass);
		// If var is already assigned in other, its value is overwritten here.
		_ass.put(var, val);
	}



	/** Creates a new assignment by taking the union of two given assignments. */
	public Assignment(final Assignment first, final Assignment second) {
		_ass = new HashMap<Variable, Boolean>(first._ass);
		// On a shared variable the second assignment wins: first {x=true} and second {x=false}
		// give {x=false}.
		for (final Map.Entry<Variable, Boolean> entry : second._ass.entrySet()) {
			final Variable var = entry.getKey();
			final Boolean val = entry.getValue();
			_ass.put(var, val);
		}
	}



	/**
	 * @return assigned variables in this assignment.
	 */
	public Set<Variable> assignedVariables() {
		return Collections.unmodifiableSet(_ass.keySet());
	}



	/**
	 * Returns null when var is unassigned.
	 */
	public Boolean assignment(final Variable var) {
		return _ass.get(var);
	}



	/** Gets the result of a carthesian product between two given assignment sets. */
	public static List<Assignment> carthesianProduct(
			final Collection<Assignment> firsts, final Collection<Assignment> seconds) {
		// The result has firsts.size() times seconds.size() entries, so 2 and 3 give 6; it is
		// empty if either collection is empty.
		final List<Assignment> result = new ArrayList<Assignment>();
		for (final Assignment first : firsts) {
			for (final Assignment second : seconds) {
				final Assignment product = new Assignment(first, second);
				result.add(product);
			}
		}
		return result;
	}



	@Override
	public int hashCode() {
		return _ass.hashCode();
	}



	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof Assignment)) {
			return false;
		}
		final Assignment other = (Assignment) o;
		return _ass.equals(other._ass);
	}



	@Override
	public String toString() {
		return _ass.toString();
	}
}
