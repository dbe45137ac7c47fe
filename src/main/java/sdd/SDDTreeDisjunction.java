/*
 * Represents an SDD decision node as an immutable set of (prime, sub) conjunctions, with one
 * shared instance per distinct set kept in the static BUFFER through getCanonical. create builds a
 * candidate node, swaps it for the canonical instance and issues watch calls; destroy later issues
 * the matching unwatch calls on the conjunctions. The query methods recurse over each conjunction.
 * Primes are paired with the left child of the given VtreeNode and subs with the right child.
 * Models, assignments and generic function values are then combined across the disjuncts.
 */
package sdd;

import buffer.CanonicalWatched;

import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.DotStream;
import util.NameGenerator;

/**
 * The class is not meant to be used by the user,
 * but as an internal data structure.  It is used
 * to represent a disjunction in a canonical form.
 *
 * It is represented by a set of disjuncts (conjunctions)
 */
public final class SDDTreeDisjunction extends SDDTree {


	/**
	 * Unmodifiable view of the caller's set, so equality and hashing follow Set semantics and
	 * ignore iteration order.
	 */
	private final Set<SDDTreeConjunction> _disjuncts;
	/**
	 * Cached at construction because the set cannot change afterwards.
	 */
	private final int _hashCode;

	private static final Map<Object, SDDTreeDisjunction> BUFFER = new HashMap<Object, SDDTreeDisjunction>();

	/**
	 * Creates a new Disjunction that is not a true/false/literal node
	 * @param disjuncts The conjunctions (prime, sub) of the disjunction
	 */
	private SDDTreeDisjunction(Set<SDDTreeConjunction> disjuncts) {

		// A lone conjunction whose sub is false denotes FALSE and must be built as a constant
		// instead; an empty set is not rejected here.
		if (disjuncts.size() == 1) {
			SDDTreeConjunction conj = disjuncts.iterator().next();
			if (conj.getSub().isFalse()) {
				throw new Error("This Disjunction should be replaced by FALSE");
			}
		}

		_disjuncts = Collections.unmodifiableSet(disjuncts);

		// Must run after _disjuncts is assigned, since computeHashCode reads it.
		_hashCode = computeHashCode();
	}

	/**
	 * Returns the canonical, watched disjunction of the given conjunctions
	 */
	public static SDDTreeDisjunction create(Set<SDDTreeConjunction> conjuncts) {
		SDDTreeDisjunction newNode = new SDDTreeDisjunction(conjuncts);
		SDDTreeDisjunction canon = newNode.getCanonical();
		
		// Conjunctions are watched only when this call introduced the canonical node; if an equal
		// node was already buffered, it already watched them. The returned node is watched on
		// every call.
		if (newNode == canon) {
			for (SDDTreeConjunction c: conjuncts) {
				c.watch();
			}
		}
		
		canon.watch();
		return canon;
	}

	@Override
	public int hashCode() {
		return _hashCode;
	}

	@Override
	public String toString() {
		StringBuilder bui = new StringBuilder();
		bui.append("Disj@").append(hashCode());
		bui.append(": {");
		Iterator<SDDTreeConjunction> it = _disjuncts.iterator();
		while (it.hasNext()) {
			bui.append(it.next().hashCode());
			if (it.hasNext()) {
				bui.append("; ");
			}
		}
		bui.append("}");
		return bui.toString();
	}

	private int computeHashCode() {
		// Set.hashCode sums element hashes, so two nodes with the same conjunctions get the same
		// hash regardless of insertion order.
		return _disjuncts.hashCode();
	}


	@Override
	protected boolean equivalent(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof SDDTreeDisjunction)) {
			return false;
		}
		SDDTreeDisjunction other = (SDDTreeDisjunction) obj;

		if (!other._disjuncts.equals(_disjuncts)) {
			return false;
		}
		return true;
	}

	@Override
	public void destroy() {

		// Matches the conjunction watch calls made in create when this node became canonical.
		CanonicalWatched.unwatchAll(_disjuncts);
	}

	public Collection<SDDTreeConjunction> getDisjuncts() {
		return _disjuncts;
	}

	@Override
	protected Map<Object, SDDTreeDisjunction> getBuffer() {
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
		// Delegates to isNot for this non-constant node; the null return is reached only if isNot
		// returns normally.
		isNot(CONSTANT_TYPE);
		return null; // just to compile
	}





	@Override
	public boolean isLiteral() {
		return false;
	}

	@Override
	public SDDVariable getLiteral() {
		isNot(LITERAL_TYPE);
		return null; // just to compile
	}





	@Override
	public boolean isDisjunction() {
		return true;
	}

	@Override
	public SDDTreeDisjunction getDisjunction() {
		return this;
	}


	@Override
	public int saveToString(StringBuilder bui, Map<SDDTree, String> sddTrees, Map<SDDTreeConjunction, String> conjs, int counter) {

		List<SDDTreeConjunction> todo = new ArrayList<SDDTreeConjunction>();
		List<String> names = new ArrayList<String>();
		for (SDDTreeConjunction conj: _disjuncts) {
			// Conjunctions are named before recursing, so one shared by several disjunctions gets
			// a single name and is written only once. With counter 5 and two unseen conjunctions
			// they become N_5 and N_6; the method writes this node's line, recurses from 7, and
			// returns the counter left by the last recursive call.
			if (!conjs.containsKey(conj)) {
				String name = "N_" + counter;
				counter++;

				conjs.put(conj, name);
				todo.add(conj);
			}
			names.add(conjs.get(conj));
		}

		// The node's own name must already be in sddTrees; the line has the form name=[N_5, N_6];
		// using List.toString.
		String name = sddTrees.get(this);
		bui.append(name).append("=");
		bui.append(names);
		bui.append(";");

		int result = counter;

		for (SDDTreeConjunction sddTree: todo) {
			result = sddTree.saveToString(bui, sddTrees, conjs, result);
		}
		return result;
	}



	@Override
	public void saveToDot(DotStream out, Map<SDDTree, String> sddTrees, Map<SDDTreeConjunction, String> conjs, NameGenerator gen) {

		List<SDDTreeConjunction> todo = new ArrayList<SDDTreeConjunction>();
		List<String> names = new ArrayList<String>();
		for (SDDTreeConjunction conj: _disjuncts) {
			// Same naming scheme as saveToString, but names come from gen and each child becomes a
			// DOT edge from this node.
			if (!conjs.containsKey(conj)) {
				String name = gen.generateName();

				conjs.put(conj, name);
				todo.add(conj);
			}
			names.add(conjs.get(conj));
		}

		String name = sddTrees.get(this);

		for (String child: names) {

			out.defineEdge(name, child);
		}

		for (SDDTreeConjunction sddTree: todo) {
			sddTree.saveToDot(out, sddTrees, conjs, gen);
		}
	}



	@Override
	public List<Assignment> getAssignmentList(Vtree tree) {



		// The vtree must be an internal node whose left subtree covers the primes and right
		// subtree the subs.
		VtreeNode nTree = (VtreeNode)tree;

		List<Assignment> result = new ArrayList<Assignment>();

		Vtree tp = nTree.getLeft();
		Vtree ts = nTree.getRight();


		for (SDDTreeConjunction conj: _disjuncts) {

			SDDTree p = conj.getPrime();
			SDDTree s = conj.getSub();
			List<Assignment> listp = p.getAssignmentList(tp);

			List<Assignment> lists = s.getAssignmentList(ts);


			// Each conjunction contributes every pairing of its prime and sub assignments; a prime
			// with 2 and a sub with 3 give 6 entries. Results of different conjunctions are
			// concatenated.
			List<Assignment> cList = Assignment.carthesianProduct(listp, lists);

			result.addAll(cList);
		}

		return result;
	}



	@Override
	public Assignment getOneAssignment(Vtree tree) {

		VtreeNode node = (VtreeNode)tree;
		Vtree primeTree = node.getLeft();
		Vtree subTree = node.getRight();

		for (SDDTreeConjunction con: _disjuncts) {


			SDDTree sub = con.getSub();

			Assignment subAss = sub.getOneAssignment(subTree);

			// A sub with no assignment, such as FALSE, is skipped so that the next conjunction can
			// be tried.
			if (subAss == null) {
				continue;
			}

			SDDTree prime = con.getPrime();


			Assignment primeAss = prime.getOneAssignment(primeTree);

			return new Assignment(primeAss, subAss);
		}
		// Reached only if no conjunction yields a sub assignment.
		throw new Error("Could not find an assignment.  Please report bug.");
	}

	public int nbDisjuncts() {
		return this._disjuncts.size();
	}

	public static void printBuffer(PrintStream out) {
		// Prints at most one buffered node, namely the first one the map's iteration yields.
		Iterator<Map.Entry<Object, SDDTreeDisjunction>> iterator = BUFFER.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<Object, ? extends CanonicalWatched> entry = iterator.next();
			CanonicalWatched watched = entry.getValue();
			watched.print(out);
		}
	}

	@Override
	public void insertSubSDDTrees(Set<CanonicalWatched> set) {
		// Set.add returns false for nodes already collected, so shared substructures are traversed
		// once.
		if (!set.add(this)) {
			return;
		}
		for (SDDTreeConjunction conj: this.getDisjuncts()) {
			if (!set.add(conj)) {
				continue;
			}
			conj.getPrime().insertSubSDDTrees(set);
			conj.getSub().insertSubSDDTrees(set);
		}
	}

	@Override
	public BigInteger nbModels(Vtree tree, Map<SDDTreeDisjunction, BigInteger> records) {

		// Memoized per disjunction, so shared nodes are counted once per call tree.
		BigInteger result = records.get(this);
		
		if (result != null) {
			return result;
		}
		
		VtreeNode nTree = (VtreeNode)tree;
		
		BigInteger total = BigInteger.ZERO;
		

		Vtree tp = nTree.getLeft();
		Vtree ts = nTree.getRight();

		for (SDDTreeConjunction conj: _disjuncts) {

			SDDTree p = conj.getPrime();
			SDDTree s = conj.getSub();
			
			BigInteger nbP = p.nbModels(tp, records);
			BigInteger nbS = s.nbModels(ts, records);
			// Model count is the sum over conjunctions of prime count times sub count.
			// Conjunctions with 2×3 and 1×4 give 10; BigInteger keeps large counts from
			// overflowing.
			BigInteger local = nbP.multiply(nbS);
			total = total.add(local);
		}
		
		records.put(this, total);
		return total;
	}

	@Override
	public <X> X apply(SDDFunction<X> f, Vtree tree, Map<SDDTree, X> m) {
		
		X result = m.get(this);
		if (result != null) {
			return result;
		}
		
		List<X> xs = new ArrayList<X>();
		
		VtreeNode node = (VtreeNode) tree;
		
		for (SDDTreeConjunction con: this._disjuncts) {
			SDDTree prime = con.getPrime();
			X primeX = prime.apply(f, node.getLeft(), m);
			
			SDDTree sub = con.getSub();
			X subX = sub.apply(f, node.getRight(), m);
			
			// Each conjunction is folded with conjunctionValue, and the per-conjunction values are
			// combined by disjunctionValue in set iteration order.
			X x = f.conjunctionValue(primeX, subX);
			
			xs.add(x);
		}
		
		return f.disjunctionValue(xs);
	}



}
