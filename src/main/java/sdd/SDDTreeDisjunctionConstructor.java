/*
 * Accumulates (prime, sub) pairs keyed by sub and ORs together the primes of equal subs, so the
 * final subs are distinct. add holds a watch on the stored primes and subs, and get converts the
 * map into a canonical SDDTreeDisjunction, or into a bare constant sub, releasing those watches.
 * Call get once, after the last add.
 */
package sdd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class can be used to construct incrementally a SDDTreeDisjunction.
 * 
 * The primes of equal subs are merged, so that all subs are distinct.
 * 
 *
 */
public class SDDTreeDisjunctionConstructor {

	private final SDDMemory _mem;
	
	private final Map<SDDTree, SDDTree> _subToPrime;
	
	public SDDTreeDisjunctionConstructor(SDDMemory mem) {
		_mem = mem;
		_subToPrime = new HashMap<SDDTree, SDDTree>();
		
	}
	
	public void add(SDDTree prime, SDDTree sub) {
		// A FALSE prime adds nothing to the disjunction.
		if (prime.isFalse()) {
			return;
		}
		SDDTree oldPrime = _subToPrime.get(sub);
		if (oldPrime != null) {
			
			SDDTree newPrime = SDDTrees.or(prime, oldPrime, _mem);
			
			// The merged prime replaces the old one, so the old prime's watch is released.
			oldPrime.unwatch();
			
			_subToPrime.put(sub, newPrime);
			
		}
		else {
			// New pairs are watched so they stay alive until get consumes them.
			prime.watch();
			sub.watch();
			_subToPrime.put(sub, prime);
		}
	}
	
	public SDDTree get() {

		SDDTree result = null;
		if (_subToPrime.size() == 1) {
			SDDTree sub = _subToPrime.keySet().iterator().next();
			// A single pair with a constant sub is returned as that constant alone, and its prime
			// is released.
			if (sub.isConstant()) {
				SDDTree prime = _subToPrime.get(sub);
				prime.unwatch();
				result = sub;
			}
		}
		
		if (result == null) {
			Set<SDDTreeConjunction> conjs = new HashSet<SDDTreeConjunction>();
			for (Map.Entry<SDDTree, SDDTree> element: _subToPrime.entrySet()) {
				SDDTree prime = element.getValue();
				SDDTree sub = element.getKey();
				SDDTreeConjunction conj = SDDTreeConjunction.create(prime, sub);
				// The conjunction now holds its own references, so the constructor's watches on
				// prime and sub are released.
				prime.unwatch();
				sub.unwatch();
				conjs.add(conj);
			}
			
			result = SDDTreeDisjunction.create(conjs);
			for (SDDTreeConjunction conj: conjs) {
				// The disjunction's create has watched the conjunctions it needs, so these local
				// references are dropped.
				conj.unwatch();
			}
		}
		return result;
	}
}
