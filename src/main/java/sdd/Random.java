package sdd;

import java.util.List;

import util.PseudoRandom;

/** Methods to generate random SDDs. */
public class Random {

	/**
	 * Generates an SDD composed of generating a random 3-CNF from a list of SDDs
	 * taken from the given list.
	 * 
	 * @param rand
	 *            the random generator
	 * @param base
	 *            the base SDDs from which to choose
	 * @param nbClauses
	 *            the number of clauses
	 * @return random 3-CNF over the given list of SDDs
	 */
	public static SDD generateRandom3CNFFromList(final PseudoRandom rand,
			final List<SDD> base, final int nbClauses) {
		final SDD[] baseArray = new SDD[base.size()];
		for (int i = 0; i < base.size(); i++) {
			baseArray[i] = base.get(i);
		}
		return generateRandom3CNF(rand, baseArray, nbClauses);
	}



	/***
	 * Generates an SDD composed of generating a random 3-CNF from a list of SDDs
	 * taken from the given list.
	 * 
	 * @param rand
	 *            the random generator
	 * @param base
	 *            the list of all possible positive SDDs from which clauses are
	 *            built
	 * @param nbClauses
	 *            the number of clauses
	 * @return a random SDD that is a 3-CNF over the given list of SDDs
	 */
	public static SDD generateRandom3CNF(final PseudoRandom rand,
			final SDD[] base, final int nbClauses) {
		// base must not be empty. Every clause and the result use base[0]'s vtree.
		final Vtree tree = base[0].getTree();
		SDD result = SDD.constant(true, tree);
		for (int i = 0; i < nbClauses; i++) {
			// Indices are drawn independently, so one clause may repeat the same SDD.
			final int firstIndex = rand.rand(base.length);
			final int secondIndex = rand.rand(base.length);
			final int thirdIndex = rand.rand(base.length);
			final SDD firstSdd = base[firstIndex];
			final SDD secondSdd = base[secondIndex];
			final SDD thirdSdd = base[thirdIndex];
			final SDD clause = SDD.or(tree, firstSdd, secondSdd, thirdSdd);
			// The previous result is released only after the conjunction is built. With nbClauses
			// at 0 the constant true is returned. The base SDDs stay owned by the caller.
			final SDD toUnwatch = result;
			result = result.and(clause);
			toUnwatch.unwatch();
			clause.unwatch();
		}
		return result;
	}

}
