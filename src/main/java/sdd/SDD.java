package sdd;

import buffer.CanonicalWatched;

import java.io.PrintStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sdd.ope.LeftRotation;
import sdd.ope.RightRotation;
import sdd.ope.Swap;

import util.DotStream;
import util.IntegerTokenizer;
import util.NameGenerator;
import util.NumberedNameGenerator;

/**
 * SDD: Sentential Decision Diagram. An SDD is a canonical pair of a root
 * SDDTree and the Vtree it respects; instances are kept in a buffer and
 * reference counted through watch() and unwatch().
 */
public class SDD extends CanonicalWatched {

	/**
	 * The SDD is made of a SDDTree and a Vtree, the former being the root. This allows to manipulate SDDs without
	 * checking each time that consistency between the tree type and the vtree.
	 */
	private final SDDTree _sdd;
	/** The Vtree, which determines the variables appearing in the Sdd. */
	private final Vtree _tree;
	/**
	 * The buffer where SDDs are referenced and canonized. The keys are Wrappers of SDDs.
	 */
	private final static Map<Object, SDD> BUFFER = new HashMap<Object, SDD>();



	private SDD(final SDDTree sdd, final Vtree tree) {
		super();
		_sdd = sdd;
		_tree = tree;
	}



	/**
	 * Returns a watched canonical SDD that the caller must unwatch. The arguments keep their own
	 * references, so callers still unwatch their trees after create.
	 */
	public static SDD create(final SDDTree sdd, final Vtree tree) {
		final SDD newSDD = new SDD(sdd, tree);
		final SDD canon = newSDD.getCanonical();
		// Only a newly buffered SDD takes references to its root and vtree, and destroy() releases
		// them.
		if (newSDD == canon) {
			// the new canonical SDD keeps references to its tree and vtree
			sdd.watch();
			tree.watch();
		}
		canon.watch();
		return canon;
	}



	/**
	 * Builds the SDD of var by walking up from its leaf to the root and wrapping the tree in a
	 * decision at each vnode.
	 */
	public static SDD variable(final Variable var, final Vtree tree) {
		final VtreeLeaf leaf = VtreeLeaf.create(var);
		final VtreePath path = new VtreePath(tree, leaf);
		// Path starts at the corresponding leaf (variable is chosen) :
		path.gotoLeaf();
		final SDDMemory mem = new SDDMemory();

		// start from the leaf and at each time we create a decisionnode with
		// the current
		// tree as prime or sub.
		SDDTree sddTree = SDDVariable.create(var, true);
		boolean isVariableOnLeft;
		do {
			path.up();
			isVariableOnLeft = path.isDownLeft();

			// When the variable is under the left child, the node decides on it with the pairs
			// (var, true) and (not var, false).
			if (isVariableOnLeft) {
				/* we are on left
				 vnode
				 / \
				 var     other
				 */
				final Set<SDDTreeConjunction> set = new HashSet<SDDTreeConjunction>();
				final SDDTree prime = sddTree;
				final SDDTree sub = SDDConstant.getTrue();
				final SDDTreeConjunction posCon = SDDTreeConjunction.create(prime,
						sub);
				sub.unwatch();
				final SDDTree negPrime = SDDTrees.not(sddTree, mem);
				final SDDTree negSub = SDDConstant.getFalse();
				final SDDTreeConjunction negCon = SDDTreeConjunction.create(negPrime,
						negSub);
				negPrime.unwatch();
				negSub.unwatch();
				set.add(posCon);
				set.add(negCon);
				// The old tree is released only after both conjunctions have been built from it.
				sddTree.unwatch();
				sddTree = SDDTreeDisjunction.create(set);
				posCon.unwatch();
				negCon.unwatch();
			} else {
				/* we are on right */
				/* vnode
				 / \
				 other   var  */
				final Set<SDDTreeConjunction> set = new HashSet<SDDTreeConjunction>();
				// When the variable is under the right child, it becomes the sub of the single
				// prime true.
				final SDDTree prime = SDDConstant.getTrue();
				final SDDTree sub = sddTree;
				final SDDTreeConjunction con = SDDTreeConjunction.create(prime, sub);
				prime.unwatch();
				set.add(con);
				sddTree.unwatch();
				sddTree = SDDTreeDisjunction.create(set);
				con.unwatch();
				// now we have only one disjunction
			}
		} while (!path.isAtRoot());
		final SDD result = SDD.create(sddTree, tree);
		sddTree.unwatch();
		// The memory is emptied only after create has been called.
		mem.empty();
		return result;
	}



	/**
	 * Creates an Sdd which is only a constant
	 * 
	 * @param constant
	 *            value of the Sdd
	 * @param tree
	 *            the Vtree which appears in the Sdd
	 * @return the SDD
	 */
	public static SDD constant(final boolean constant, final Vtree tree) {
		final SDDConstant sddConstant = SDDConstant.get(constant);
		final SDD result = create(sddConstant, tree);
		sddConstant.unwatch();
		return result;
	}



	@Override
	public int hashCode() {
		// Hashes the root only, while equivalent() also compares the vtree. The same root under
		// two vtrees therefore gives two SDDs.
		return _sdd.hashCode();
	}



	@Override
	protected boolean equivalent(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SDD)) {
			return false;
		}
		final SDD other = (SDD) obj;
		return _sdd.equals(other._sdd) && _tree.equals(other._tree);
	}



	@Override
	protected Map<Object, SDD> getBuffer() {
		return BUFFER;
	}



	@Override
	protected void destroy() {
		_sdd.unwatch();
		_tree.unwatch();
	}



	/**
	 * Reads a CNF as a sequence of integers, like DIMACS: each clause is a
	 * list of literals ended by a zero (0). A positive integer is the
	 * variable of that index in vars, a negative one its negation.
	 * 
	 * @param vtree
	 *            the Vtree in which the formulas appear
	 * @param vars
	 *            the variables
	 * @param tokenizer
	 *            the IntegerTokenizer for the input
	 * @return the SDD containing the CNF
	 */
	public static SDD readCNF(final Vtree vtree, final List<SDD> vars,
			final IntegerTokenizer tokenizer) {
		// Empty input yields true. An empty clause (a lone 0) makes the result false.
		SDD result = constant(true, vtree);
		while (!tokenizer.isFinished()) {
			SDD clause = SDD.constant(false, vtree); 
			// next clause
			while (true) {
				if (tokenizer.isFinished()) {
					// Input that ends inside a clause, before its closing 0, is rejected.
					throw new IllegalStateException("Clause not ended");
				}
				// else
				final int intLit = tokenizer.nextToken();
				if (intLit == 0) {
					break;
				}
				final int intVar = Math.abs(intLit);
				// The absolute literal is the index into vars, so index 0 is never read.
				// Integer.MIN_VALUE stays negative under Math.abs and fails here.
				final SDD sddVar = vars.get(intVar);
				// In the positive case this watch is balanced by the later sddLit.unwatch(). In
				// the negative case it is balanced right after neg().
				sddVar.watch();
				final SDD sddLit;
				if (intLit > 0) {
					sddLit = sddVar;
				} else {
					sddLit = sddVar.neg();
					sddVar.unwatch();
				}
				// The old clause is kept until the new one exists and is released after that.
				final SDD oldClause = clause;
				clause = clause.or(sddLit);
				oldClause.unwatch();
				sddLit.unwatch();
			}
			final SDD oldResult = result;
			result = result.and(clause);
			oldResult.unwatch();
			clause.unwatch();
		}
		return result;
	}



	/**
	 * Gets the vtree.
	 * 
	 * @return the vtree
	 */
	public Vtree getTree() {
		return _tree;
	}



	/**
	 * Gets the root of the sdd.
	 * 
	 * @return the root
	 */
	public SDDTree getSDDTree() {
		return _sdd;
	}



	@Override
	public String toString() {
		final StringBuilder bui = new StringBuilder();
		bui.append("SDD:{");
		final Map<SDDTree, String> treeNames = new HashMap<SDDTree, String>();
		final Map<SDDTreeConjunction, String> conjNames = new HashMap<SDDTreeConjunction, String>();
		// The root is named N_0, and the names below it are numbered from 1.
		treeNames.put(_sdd, "N_0");
		_sdd.saveToString(bui, treeNames, conjNames, 1);
		bui.append("}");
		return bui.toString();
	}



	/**
	 * Print the SDD as a graphviz file to the standard output.
	 */
	public void toDot() {
		final DotStream out = new DotStream(System.out);
		toDot(out);
		out.end();
	}



	/**
	 * Print the SDD to a graphviz file.
	 * 
	 * @param filename
	 *            the file where to put the Sdd
	 */
	public void toDot(final String filename) {
		// TODO : check when the out must be ended, since it might different for
		// the standard output
		final DotStream out = new DotStream(filename);
		toDot(out);
		out.end();
	}



	/**
	 * Prints the SDD as a dot file
	 */
	private void toDot(final DotStream out) {
		final Map<SDDTree, String> treeNames = new HashMap<SDDTree, String>();
		final Map<SDDTreeConjunction, String> conjNames = new HashMap<SDDTreeConjunction, String>();
		final NameGenerator gen = new NumberedNameGenerator("N_");
		treeNames.put(_sdd, gen.generateName());
		_sdd.saveToDot(out, treeNames, conjNames, gen);
	}



	/**
	 * All roots are named with R_ before any is saved, and the name maps are shared by every root.
	 */
	public static void toDot(final String filename, final SDD... sdds) {
		final DotStream out = new DotStream(filename);
		final Map<SDDTree, String> treeNames = new HashMap<SDDTree, String>();
		final Map<SDDTreeConjunction, String> conjNames = new HashMap<SDDTreeConjunction, String>();
		final NameGenerator genRoot = new NumberedNameGenerator("R_");
		for (final SDD sdd : sdds) {
			treeNames.put(sdd._sdd, genRoot.generateName());
		}
		final NameGenerator gen = new NumberedNameGenerator("N_");
		for (final SDD sdd : sdds) {
			sdd._sdd.saveToDot(out, treeNames, conjNames, gen);
		}
		out.end();
	}



	public static void printBuffer(final PrintStream out) {
		// any entry prints the whole shared buffer
		final Iterator<Map.Entry<Object, SDD>> it = BUFFER.entrySet().iterator();
		if (it.hasNext()) {
			final Map.Entry<Object, ? extends CanonicalWatched> entry = it.next();
			final CanonicalWatched watched = entry.getValue();
			watched.print(out);
		}
	}



	/**
	 * Computes the conjunction of an sdd and another one.
	 * 
	 * @param other
	 *            the sdd to add to this sdd.
	 * @return the resulting conjunction
	 */
	public SDD and(final SDD other) {
		// The result is watched and uses this SDD's vtree. The vtree of other is not consulted.
		final SDDMemory mem = new SDDMemory();
		final SDDTree sddTree = SDDTrees.and(_sdd, other._sdd, mem);
		final SDD result = SDD.create(sddTree, this._tree);
		sddTree.unwatch();
		mem.empty();
		return result;
	}



	/**
	 * Computes the disjunction of an sdd and another one.
	 * 
	 * @param other
	 *            the sdd to add to this sdd.
	 * @return the resulting disjunction
	 */
	public SDD or(final SDD other) {
		final SDDMemory mem = new SDDMemory();
		final SDDTree sddTree = SDDTrees.or(_sdd, other._sdd, mem);
		final SDD result = SDD.create(sddTree, this._tree);
		sddTree.unwatch();
		mem.empty();
		return result;
	}



	/**
	 * Gets the disjunction of several Sdds, whose Vtree is given
	 * 
	 * @param tree
	 *            the vtree
	 * @param sdds
	 *            the sdds
	 * @return the disjunction of them
	 */
	public static SDD or(final Vtree tree, final SDD... sdds) {
		// With no sdds the result is the constant false. The inputs are not released.
		SDD result = constant(false, tree);
		for (final SDD sdd : sdds) {
			final SDD toUnwatch = result;
			result = result.or(sdd);
			toUnwatch.unwatch();
		}
		return result;
	}



	/**
	 * Computes the negation of the current sdd.
	 * 
	 * @return the negation
	 */
	public SDD neg() {
		final SDDMemory mem = new SDDMemory();
		final SDDTree sddTree = SDDTrees.not(_sdd, mem);
		final SDD result = SDD.create(sddTree, this._tree);
		sddTree.unwatch();
		mem.empty();
		return result;
	}



	/**
	 * Existentially quantifies the given variable.
	 * 
	 * @param vr
	 *            the variable to remove
	 * @return the resulting SDD, over the same vtree
	 */
	public SDD exists(final Variable vr) {
		final SDDMemory mem = new SDDMemory();
		final VtreeLeaf vt = VtreeLeaf.create(vr);
		// The path runs from the root down to the leaf of vr.
		final VtreePath path = new VtreePath(_tree, vt);
		path.gotoRoot();
		final SDDTree sddTree = SDDTrees.exists(_sdd, vr, mem, path);
		final SDD result = SDD.create(sddTree, this._tree);
		sddTree.unwatch();
		mem.empty();
		return result;
	}



	public SDD forall(final Variable vr) {
		final SDDMemory mem = new SDDMemory();
		final VtreeLeaf vt = VtreeLeaf.create(vr);
		final VtreePath path = new VtreePath(_tree, vt);
		path.gotoRoot();
		final SDDTree sddTree = SDDTrees.forall(_sdd, vr, mem, path);
		final SDD result = SDD.create(sddTree, this._tree);
		sddTree.unwatch();
		mem.empty();
		return result;
	}



	/**
	 * Computes the SDD corresponding to the current SDD, using as literals another variable that the one
	 * put in this SDD. <br/>
	 * 
	 * The SDD is conjoined with the equivalence of both variables, then the first variable is
	 * quantified out. The vtree of the Sdd is used.
	 */
	public SDD replace(final Variable firstVar, final Variable secondVar) {
		// The equivalence is built as (first and second) or (not first and not second).
		final SDD firstVarSdd = variable(firstVar, _tree);
		final SDD secondVarSdd = variable(secondVar, _tree);
		final SDD and = firstVarSdd.and(secondVarSdd);
		final SDD firstNeg = firstVarSdd.neg();
		final SDD secondNeg = secondVarSdd.neg();
		final SDD andNot = firstNeg.and(secondNeg);
		final SDD equiv = and.or(andNot);

		firstVarSdd.unwatch(); 
		secondVarSdd.unwatch();
		and.unwatch();
		firstNeg.unwatch();
		secondNeg.unwatch();
		andNot.unwatch();

		// Conjoining with the equivalence and then quantifying out firstVar moves its role to
		// secondVar.
		final SDD sdd2 = and(equiv);
		// we remove the first variable
		final SDD result = sdd2.exists(firstVar);
		equiv.unwatch();
		sdd2.unwatch();
		return result;
	}



	/**
	 * Needs a root vnode whose right child is a vnode. (a, (b, c)) becomes ((a, b), c).
	 */
	public SDD rightRotationOnRoot() {
		final VtreeNode tree = (VtreeNode) _tree;
		final Vtree a = tree.getLeft();
		final VtreeNode bc = (VtreeNode) tree.getRight();
		final Vtree b = bc.getLeft();
		final Vtree c = bc.getRight();
		final Vtree ab = VtreeNode.create(a, b);
		final VtreeNode newTree = VtreeNode.create(ab, c);
		SDD result;
		if (_sdd.isDisjunction()) {
			final SDDMemory mem = new SDDMemory();
			final SDDTreeDisjunction disj = _sdd.getDisjunction();
			final SDDTree newSDD = RightRotation
					.rightRotationOnCurrentNode(mem, disj);
			result = create(newSDD, newTree);
			newSDD.unwatch();
			mem.empty();
		} else {
			// A constant root is kept as is and only gets the new vtree.
			final SDDConstant con = _sdd.getConstant();
			result = create(con, newTree);
		}
		// The local vtree references are dropped after create, because result holds its own.
		newTree.unwatch();
		ab.unwatch();
		return result;
	}



	public SDD rightRotation(final VtreeNode nodeWhereRightRotationIsPerformed) {
		final Vtree left = nodeWhereRightRotationIsPerformed.getLeft();
		final Vtree right = nodeWhereRightRotationIsPerformed.getRight();
		// There is nothing to rotate when the right child is a leaf. The extra watch lets callers
		// always unwatch the result.
		if (right.isLeaf()) {
			watch();
			return this;
		}
		// else
		final VtreeNode rightNode = (VtreeNode) right;
		final Vtree rleft = rightNode.getLeft();
		final Vtree rright = rightNode.getRight();
		// At the given node, (left, (rleft, rright)) becomes ((left, rleft), rright).
		final VtreeNode newLeft = VtreeNode.create(left, rleft);
		final VtreeNode newTree = VtreeNode.create(newLeft, rright);
		newLeft.unwatch();
		final SDDMemory mem = new SDDMemory();
		final VtreePath path = new VtreePath(_tree,
				nodeWhereRightRotationIsPerformed);
		// replaceOnPath takes over the reference to newTree, so newTree is not released here.
		final Vtree wholeTree = replaceOnPath(path, newTree);
		final SDDTree resultSDDTree = RightRotation
				.rightRotation(_sdd, mem, path);
		final SDD result = create(resultSDDTree, wholeTree);
		wholeTree.unwatch();
		resultSDDTree.unwatch();
		mem.empty();
		return result;
	}



	/**
	 * Needs a root vnode whose left child is a vnode. ((a, b), c) becomes (a, (b, c)).
	 */
	public SDD leftRotationOnRoot() {
		final VtreeNode tree = (VtreeNode) _tree;
		final VtreeNode ab = (VtreeNode) tree.getLeft();
		final Vtree c = tree.getRight();
		final Vtree a = ab.getLeft();
		final Vtree b = ab.getRight();
		final Vtree bc = VtreeNode.create(b, c);
		final VtreeNode newTree = VtreeNode.create(a, bc);
		SDD result;
		if (_sdd.isDisjunction()) {
			// TODO : Check if we already have such an sdd in the buffer, with
			// another vtree, and just create a new SDD that has this vtree...
			// (because there are several possibilities to have an SDD tree).
			final SDDTreeDisjunction disj = _sdd.getDisjunction();
			final SDDMemory mem = new SDDMemory();
			final SDDTree newSDD = LeftRotation
					.leftRotationOnCurrentNode(mem, disj);
			result = create(newSDD, newTree);
			newSDD.unwatch();
			mem.empty();
		} else {
			final SDDConstant con = _sdd.getConstant();
			result = create(con, newTree);
		}
		newTree.unwatch();
		bc.unwatch();
		return result;
	}



	public SDD leftRotation(final VtreeNode nodeWhereLeftRotationIsPerformed) {
		final Vtree left = nodeWhereLeftRotationIsPerformed.getLeft();
		final Vtree right = nodeWhereLeftRotationIsPerformed.getRight();
		// There is nothing to rotate when the left child is a leaf. The extra watch keeps
		// ownership uniform for callers.
		if (left.isLeaf()) {
			watch();
			return this;
		}
		// else
		final VtreeNode leftNode = (VtreeNode) left;
		final Vtree lleft = leftNode.getLeft();
		final Vtree lright = leftNode.getRight();
		// At the given node, ((lleft, lright), right) becomes (lleft, (lright, right)).
		final VtreeNode newRight = VtreeNode.create(lright, right);
		final VtreeNode newTree = VtreeNode.create(lleft, newRight);
		newRight.unwatch();
		final SDDMemory mem = new SDDMemory();
		final VtreePath path = new VtreePath(_tree,
				nodeWhereLeftRotationIsPerformed);
		final Vtree wholeTree = replaceOnPath(path, newTree);
		final SDDTree resultSDDTree = LeftRotation
				.leftRotation(_sdd, mem, path);
		final SDD result = create(resultSDDTree, wholeTree);
		wholeTree.unwatch();
		resultSDDTree.unwatch();
		mem.empty();
		return result;
	}



	/**
	 * Puts a new vtree in place of the node where the path starts, and
	 * rebuilds the nodes above it. The path is left at the root.
	 * 
	 * @param path
	 *            the path from the root of this SDD's vtree to the node
	 * @param newNode
	 *            the watched vtree that replaces the node; its watch is
	 *            handed on
	 * @return the whole new vtree, watched
	 */
	private static Vtree replaceOnPath(final VtreePath path, final Vtree newNode) {
		// If the node is the root, newNode itself is returned.
		Vtree result = newNode;
		path.gotoLeaf();
		while (!path.isAtRoot()) {
			path.up();
			final VtreeNode parent = (VtreeNode) path.get();
			final Vtree child = result;
			if (path.isDownLeft()) {
				// Each ancestor is rebuilt around the new child and keeps its other child. The
				// local reference to the child is released once the new parent exists.
				result = VtreeNode.create(child, parent.getRight());
			} else {
				result = VtreeNode.create(parent.getLeft(), child);
			}
			child.unwatch();
		}
		return result;
	}



	/**
	 * Swaps the root's children, so (a, b) becomes (b, a).
	 */
	public SDD swapVnodeOnRoot() {
		final VtreeNode tree = (VtreeNode) _tree;
		final Vtree a = tree.getLeft();
		final Vtree b = tree.getRight();
		final VtreeNode newTree = VtreeNode.create(b, a);
		SDD result;
		if (_sdd.isDisjunction()) {
			final SDDTreeDisjunction disj = _sdd.getDisjunction();
			final SDDMemory mem = new SDDMemory();
			final SDDTree newSDD = Swap.swapVnodeOnCurrentNode(mem, disj);
			result = create(newSDD, newTree);
			newSDD.unwatch();
			mem.empty();
		} else {
			final SDDConstant con = _sdd.getConstant();
			result = create(con, newTree);
		}
		newTree.unwatch();
		return result;
	}



	public List<Assignment> getAssignments() {
		return _sdd.getAssignmentList(_tree);
	}



	public Assignment getOneAssignment() {
		return _sdd.getOneAssignment(_tree);
	}



	public boolean isConstant() {
		return _sdd.isConstant();
	}



	public int size() {
		// The set counts each reachable sub-tree once, even when it is shared.
		final Set<CanonicalWatched> set = new HashSet<CanonicalWatched>();
		_sdd.insertSubSDDTrees(set);
		return set.size();
	}



	public boolean isValid() {
		return _sdd.isTrue();
	}



	public boolean isSat() {
		return !_sdd.isFalse();
	}



	public BigInteger nbModels() {
		// The memo lives only for this call.
		final Map<SDDTreeDisjunction, BigInteger> records = new HashMap<SDDTreeDisjunction, BigInteger>();
		final BigInteger result = _sdd.nbModels(_tree, records);
		records.clear();
		return result;
	}



	public <X> X apply(final SDDFunction<X> f) {
		// TODO : check if a Map is needed.
		// TODO : reuse it as a parameter to call faster successive queries.
		final Map<SDDTree, X> m = new HashMap<SDDTree, X>();
		final X result = _sdd.apply(f, _tree, m);
		m.clear();
		return result;
	}
}
