package sdd;

import buffer.CanonicalWatched;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class used to manipulate SDDTree objects.
 */
public class SDDTrees {
    
    /**
     * Logic and of two SDDs.
     * @param tr1 first SDD 
     * @param tr2 second SDD
     * @param mem memory
     * @return an SDD, logical conjunction of tr1 and tr2
     */
    public static SDDTree and(SDDTree tr1, SDDTree tr2, SDDMemory mem) {
        return ban_and(tr1, tr2, mem);
    }
    
    /**
     * True is neutral and false is absorbing, so the result is either the other operand or the
     * false constant. A reference is added in both cases.
     */
    private static SDDTree ban_andConstant(SDDConstant tr1, SDDTree tr2) {
        if (tr1.isTrue()) {
            tr2.watch();
            return tr2;
        } else {
            tr1.watch();
            return tr1;
        }
    }
    
    /**
     * Logic conjunction of two SDDTrees.
     * @param tr1 left tree
     * @param tr2 right tree
     * @return the SDDTree
     */
    public static SDDTree ban_and(SDDTree tr1, SDDTree tr2, SDDMemory mem) {
        // check equality
        if (tr1 == tr2) {
            // Returning an operand still adds a reference, so the caller owns every result of
            // and() and must unwatch it.
            tr1.watch();
            return tr1;
        }
        // consider constants
        if (tr1.isConstant()) {
            SDDConstant cons = tr1.getConstant();
            return ban_andConstant(cons, tr2);
        }
        if (tr2.isConstant()) {
            SDDConstant cons = tr2.getConstant();
            return ban_andConstant(cons, tr1);
        }
        // both are literals
        if (tr1.isLiteral() && tr2.isLiteral()) {
            // since we knew they are different
            return SDDConstant.getFalse();
        }
        // both are disjunctions
        if (tr1.isDisjunction() && tr2.isDisjunction()) {
            SDDTreeDisjunction d1 = tr1.getDisjunction();
            SDDTreeDisjunction d2 = tr2.getDisjunction();
            return ban_andDisjunctions(d1, d2, mem);
        }
        // Mixed shapes, such as a literal with a disjunction, are rejected.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    private static SDDTree ban_andDisjunctions(SDDTreeDisjunction sdd1,
            SDDTreeDisjunction sdd2, SDDMemory mem) {
        // check if already computed
        SDDTree result = mem.and(sdd1, sdd2);
        // A remembered result gets a new reference because the caller will release it.
        if (result != null) {
            result.watch();
            return result;
        }
        // Otherwise, compute
        SDDTreeDisjunctionConstructor con = new SDDTreeDisjunctionConstructor(mem);        
        // build the result
        for (SDDTreeConjunction c1 : sdd1.getDisjuncts()) {
            // Every pair of elements is combined, so the work grows with the product of the two
            // sizes. A pair whose primes are disjoint gives a false prime and adds nothing.
            for (SDDTreeConjunction c2 : sdd2.getDisjuncts()) {
                // we distribute: the result is or (prime1 and prime2, sub1 and sub2)
                SDDTree prime1 = c1.getPrime();
                SDDTree prime2 = c2.getPrime();
                SDDTree prime = and(prime1, prime2, mem);
                // if this is always false, no need to keep it
                if (prime.isFalse()) {
                    prime.unwatch();
                    // does not really compute the conjunction since it is false
                    continue;
                }
                // both are important, and existing
                SDDTree sub1 = c1.getSub();
                SDDTree sub2 = c2.getSub();
                SDDTree sub = and(sub1, sub2, mem);
                // prime and sub came back watched from and(); they are released once added.
                con.add(prime, sub);
                prime.unwatch();
                sub.unwatch();
            }
        }
        SDDTree result1 = con.get();
        // Stored so that the same pair of disjunctions is answered from mem next time. The caller
        // owns the returned reference.
        mem.addAnd(sdd1, sdd2, result1);
        return result1;
    }
    
    /**
     * Logical or of two SDDs.
     * @param tr1 first SDD
     * @param tr2 second SDD
     * @param mem memory
     * @return an SDD, logical disjunction of tr1 and tr2
     */
    public static SDDTree or(SDDTree tr1, SDDTree tr2, SDDMemory mem) {
        return ban_or(tr1, tr2, mem);
    }
    
    /**
     * For or, true is absorbing and false is neutral.
     */
    private static SDDTree ban_orConstant(SDDConstant tr1, SDDTree tr2) {
        if (tr1.isTrue()) {
            tr1.watch();
            return tr1;
        } else {
            tr2.watch();
            return tr2;
        }
    }
    
    /**
     * Logic disjunction of two SDDTrees.
     * @param tr1 left tree
     * @param tr2 right tree
     * @return the SDDTree
     */
    public static SDDTree ban_or(SDDTree tr1, SDDTree tr2, SDDMemory mem) {
        // check equality
        if (tr1 == tr2) {
            tr1.watch();
            return tr1;
        }
        // consider constants
        if (tr1.isConstant()) {
            SDDConstant cons = tr1.getConstant();
            // since we knew they are different
            return ban_orConstant(cons, tr2);
        }
        if (tr2.isConstant()) {
            SDDConstant cons = tr2.getConstant();
            // since we knew they are different
            return ban_orConstant(cons, tr1);
        }
        // both are literals
        if (tr1.isLiteral() && tr2.isLiteral()) {
            // because they are different
            return SDDConstant.getTrue();
        }
        // both are disjunctions
        if (tr1.isDisjunction() && tr2.isDisjunction()) {
            SDDTreeDisjunction d1 = tr1.getDisjunction();
            SDDTreeDisjunction d2 = tr2.getDisjunction();
            return ban_orDisjunctions(d1, d2, mem);
        }
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    private static SDDTree ban_orDisjunctions(SDDTreeDisjunction sdd1,
            SDDTreeDisjunction sdd2, SDDMemory mem) {
        // check memory
        SDDTree result = mem.or(sdd1, sdd2);
        if (result != null) {
            result.watch();
            return result;
        }
        
        SDDTreeDisjunctionConstructor con = new SDDTreeDisjunctionConstructor(mem);
        for (SDDTreeConjunction c1 : sdd1.getDisjuncts()) {
            for (SDDTreeConjunction c2 : sdd2.getDisjuncts()) {
                // prime by and to check possiblities
                SDDTree prime1 = c1.getPrime();
                SDDTree prime2 = c2.getPrime();
                // Primes are conjoined even for or. Each pair covers the overlap of its two
                // primes, and these overlaps form the new partition.
                SDDTree prime = and(prime1, prime2, mem);
                // if this is always false, no need to keep it
                if (prime.isFalse()) {
                    prime.unwatch();
                    // does not really compute the conjunction since it is false
                    continue;
                }
                // both are important, and existing
                SDDTree sub1 = c1.getSub();
                SDDTree sub2 = c2.getSub();
                // Only the subs are combined with or.
                SDDTree sub = or(sub1, sub2, mem);
                con.add(prime, sub);
                prime.unwatch();
                sub.unwatch();
            }
        }
        SDDTree result1 = con.get();
        mem.addOr(sdd1, sdd2, result1);
        return result1;
    }
    
    /**
     * Logical negation.
     * @param sdd1 the SDD to negate
     * @param mem memory
     * @return the negation of sdd1
     */
    public static SDDTree not(SDDTree sdd1, SDDMemory mem) {
        return ban_not(sdd1, mem);
    }
    
    private static SDDTree ban_notConstant(SDDConstant tr) {
        if (tr.isTrue()) {
            return SDDConstant.getFalse();
        } else {
            return SDDConstant.getTrue();
        }
    }
    
    /**
     * Logical negation.
     * @param sdd1 the tree to negate
     * @return the negation of the tree
     */
    public static SDDTree ban_not(SDDTree sdd1, SDDMemory mem) {
        // switch on the kind of tree
        if (sdd1.isConstant()) {
            SDDConstant cons = sdd1.getConstant();
            return ban_notConstant(cons);
        }
        if (sdd1.isLiteral()) {
            SDDVariable lit = sdd1.getLiteral();
            // Returns the canonical literal of opposite sign, with a reference for the caller.
            return lit.not();
        }
        if (sdd1.isDisjunction()) {
            SDDTreeDisjunction d =sdd1.getDisjunction();
            return ban_notDisjunction(d, mem);
        }
        throw new UnsupportedOperationException("Not implemented yet.");
    }
    
    private static SDDTree ban_notDisjunction(SDDTreeDisjunction d, SDDMemory mem) {
        // check memory
        SDDTree result = mem.not(d);
        if (result != null) {
            result.watch();
            return result;
        }
        
        // Conjunctions are canonical, so the set holds each one at most once.
        Set<SDDTreeConjunction> conjs = new HashSet<>();
        for (SDDTreeConjunction c : d.getDisjuncts()) {
            SDDTree prime = c.getPrime();
            SDDTree sub = c.getSub();
            // Only the subs are negated. The primes still partition, so the negation keeps each
            // prime and takes the opposite sub.
            SDDTree newSub = not(sub, mem);
            SDDTreeConjunction newC = SDDTreeConjunction.create(prime, newSub);
            newSub.unwatch();
            conjs.add(newC);
        }
        SDDTreeDisjunction result1 = SDDTreeDisjunction.create(conjs);
        // The set's references are dropped once the disjunction has been built from them.
        for (SDDTreeConjunction conj : conjs) {
            conj.unwatch();
        }
        mem.addNot(d, result1);
        return result1;
    }
    
    /**
     * Existential quantification: exists var . sdd1.
     * @param sdd1 SDD we quantify
     * @param var the variable to forget
     * @param mem memory
     * @param path current position in vTree
     * @return exists var . sdd1
     */
    public static SDDTree exists(SDDTree sdd1, Variable var, SDDMemory mem, VtreePath path) {
        return ban_exists(sdd1, var, mem, path);
    }
    
    /**
     * @param sdd1 SDD we quantify
     * @param var the variable to forget
     * @param path current position in vTree
     * @return exists var . sdd1
     */
    public static SDDTree ban_exists(SDDTree sdd1, Variable var, SDDMemory mem, VtreePath path) {
        if (sdd1.isConstant()) {
            sdd1.watch();
            return sdd1;
        }
        if (sdd1.isLiteral()) {
            SDDVariable lit = sdd1.getLiteral();
            Variable sddVar = lit.getVariable();
            // The literal of the quantified variable is true for one of its two values, so exists
            // reduces it to true.
            if (var.equals(sddVar)) {
                // forget
                return SDDConstant.getTrue();
            } else {
                lit.watch();
                // cannot forget
                return lit;
            }
        }
        if (sdd1.isDisjunction()) {
            SDDTreeDisjunction d = sdd1.getDisjunction();
            return ban_existsDisjunction(d, var, mem, path);
        }
        throw new UnsupportedOperationException("Not implemented yet.");
    }
    
    private static SDDTree ban_existsDisjunction(SDDTreeDisjunction sdd1,
            Variable var, SDDMemory mem, VtreePath path) {
        // check memory
        SDDTree result = mem.exists(sdd1);
        if (result != null) {
            return result;
        }
        // Decides whether the quantified variable lies under the primes or under the subs of this
        // node.
        boolean variableIsOnLeft = path.isDownLeft();
        // Every return after this descent calls path.up() so the caller finds the path where it
        // left it. The memory hit above returns before descending and needs no up().
        path.down();
        if (variableIsOnLeft) {
            List<SDDTreeConjunction> unchangedConj = new ArrayList<>();
            List<SDDTreeConjunction> changedConj = new ArrayList<>();
            for (SDDTreeConjunction conj : sdd1.getDisjuncts()) {
                SDDTree prime = conj.getPrime();
                SDDTree sub = conj.getSub();
                SDDTree newPrime = exists(prime, var, mem, path);
                if (prime.equals(newPrime)) {
                    conj.watch();
                    unchangedConj.add(conj);
                } else {
                    SDDTreeConjunction newConj = SDDTreeConjunction.create(newPrime, sub);
                    changedConj.add(newConj);
                }
                // The quantified prime came back watched and is released on both branches once it
                // has been used.
                newPrime.unwatch();
            }
            // the variable does not occur in the primes
            if (changedConj.isEmpty()) {
                // No prime mentioned the variable, so the node is returned as it is with a new
                // reference. The extra references taken on the kept conjunctions are dropped.
                CanonicalWatched.unwatchAll(unchangedConj);
                sdd1.watch();
                path.up();
                return sdd1;
            }
            SDDTreeDisjunctionConstructor con = new SDDTreeDisjunctionConstructor(mem);
            for (SDDTreeConjunction conj : unchangedConj) {
                con.add(conj.getPrime(), conj.getSub());
            }
            // changed primes may overlap: split them into disjoint parts
            for (int index1 = 0; index1 < changedConj.size(); index1++) {
                for (int index2 = index1 + 1; index2 < changedConj.size(); index2++) {
                    // conj1 is read again on every inner pass because an earlier pass may have
                    // replaced the entry at index1 with its remainder, P1 and not P2. It may also
                    // have replaced it with null once nothing of it was left.
                    SDDTreeConjunction conj1 = changedConj.get(index1);
                    if (conj1 == null) {
                        continue;
                    }
                    SDDTree prime1 = conj1.getPrime();
                    SDDTree sub1 = conj1.getSub();
                    
                    SDDTreeConjunction conj2 = changedConj.get(index2);
                    if (conj2 == null) {
                        continue;
                    }
                    SDDTree prime2 = conj2.getPrime();
                    SDDTree sub2 = conj2.getSub();
                    
                    // (P1 /\ P2) : (S1 or S2)
                    SDDTree newPrime = and(prime1, prime2, mem);
                    if (newPrime.isFalse()) {
                        newPrime.unwatch();
                        continue;
                    }
                    SDDTree newSub = or(sub1, sub2, mem);
                    con.add(newPrime, newSub);
                    newSub.unwatch();
                    // (P1 /\ -P2): S1
                    SDDTree negPrime2 = not(prime2, mem);
                    SDDTree newPrime1 = and(prime1, negPrime2, mem);
                    SDDTreeConjunction newConj1;
                    if (newPrime1.isFalse()) {
                        newConj1 = null;
                    } else {
                        newConj1 = SDDTreeConjunction.create(newPrime1, sub1);
                    }
                    changedConj.set(index1, newConj1);
                    negPrime2.unwatch();
                    newPrime1.unwatch();
                    
                    // (-P1 /\ P2): S2
                    SDDTree negPrime1 = not(prime1, mem);
                    SDDTree newPrime2 = and(prime2, negPrime1, mem);
                    SDDTreeConjunction newConj2;
                    if (newPrime2.isFalse()) {
                        newConj2 = null;
                    } else {
                        newConj2 = SDDTreeConjunction.create(newPrime2, sub2);
                    }
                    changedConj.set(index2, newConj2);
                    negPrime1.unwatch();
                    newPrime2.unwatch();
                    
                    // free memory
                    newPrime.unwatch();
                    // Both list entries have just been replaced, so the references the list held
                    // on the old conjunctions are dropped.
                    conj1.unwatch();
                    conj2.unwatch();
                }
            }
            for (SDDTreeConjunction conj : changedConj) {
                if (conj == null) {
                    continue;
                }
                SDDTree prime = conj.getPrime();
                SDDTree sub = conj.getSub();
                con.add(prime, sub);
            }
            CanonicalWatched.unwatchAll(unchangedConj);
            CanonicalWatched.unwatchAll(changedConj);
            SDDTree result1 = con.get();
            path.up();
            return result1;
        }
        // recurrence in sub-function
        SDDTreeDisjunctionConstructor con = new SDDTreeDisjunctionConstructor(mem);
        // Here the variable lies under the subs, so the primes stay as they are and still
        // partition. Only the subs are quantified.
        for (SDDTreeConjunction conj : sdd1.getDisjuncts()) {
            SDDTree prime = conj.getPrime();
            SDDTree sub = conj.getSub();
            SDDTree newSub = exists(sub, var, mem, path);
            con.add(prime, newSub);
            newSub.unwatch();
        }
        SDDTree result1 = con.get();
        path.up();
        return result1;
    }

    /**
     * Universal quantification: forall var . sdd1.
     * @param sdd1 SDD we quantify
     * @param var the variable to quantify
     * @param mem memory
     * @param path position in vTree
     * @return forall var . sdd1
     */
    public static SDDTree forall(SDDTree sdd1, Variable var, SDDMemory mem, VtreePath path) {
        return ban_forall(sdd1, var, mem, path);
    }
    
    /**
     * @param sdd1 SDD we quantify
     * @param var the variable to quantify
     * @param mem memory
     * @param path position in vTree
     * @return forall var . sdd1
     */
    public static SDDTree ban_forall(SDDTree sdd1, Variable var, SDDMemory mem, VtreePath path) {
        if (sdd1.isConstant()) {
            sdd1.watch();
            return sdd1;
        }
        if (sdd1.isLiteral()) {
            SDDVariable lit = sdd1.getLiteral();
            Variable sddVar = lit.getVariable();
            // The literal of the quantified variable is false for one of its two values, so forall
            // reduces it to false.
            if (var.equals(sddVar)) {
                // forget
                return SDDConstant.getFalse();
            } else {
                lit.watch();
                // cannot forget
                return lit;
            }
        }
        if (sdd1.isDisjunction()) {
            SDDTreeDisjunction d = sdd1.getDisjunction();
            return ban_forallDisjunction(d, var, mem, path);
        }
        throw new UnsupportedOperationException("Not implemented yet.");
    }
    
    private static SDDTree ban_forallDisjunction(SDDTreeDisjunction sdd1,
            Variable var, SDDMemory mem, VtreePath path) {
        SDDTree result = mem.forall(sdd1);
        if (result != null) {
            return result;
        }
        boolean variableIsOnLeft = path.isDownLeft();
        path.down();
        SDDTree result1;
        if (variableIsOnLeft) {
            // reference list of disjunctions
            List<SDDTreeConjunction> conjs = new ArrayList<>(sdd1.getDisjuncts());
            // The result is a running disjunction that starts from false. Each step replaces
            // tmpResult and drops the reference on the previous value.
            SDDTree tmpResult = SDDConstant.getFalse();
            
            // single elements (a_i, b_i)
            for (int i = 0; i < conjs.size(); i++) {
                // The first pass adds (forall var . a_i, b_i) for every element.
                SDDTreeConjunction conj1 = conjs.get(i);
                SDDTree prime = conj1.getPrime();
                SDDTree sub = conj1.getSub();
                SDDTree newPrime = forall(prime, var, mem, path);
                
                // this new SDD no longer refers to the quantified variable
                SDDTree newSDD = buildSimpleSDDNode(newPrime, sub, mem);
                // build new temporary SDD, and build new SDD
                SDDTree oldTmpResult = tmpResult;
                tmpResult = or(oldTmpResult, newSDD, mem);
                newPrime.unwatch();
                newSDD.unwatch();
                oldTmpResult.unwatch();
            }
            // pairs i != j (a_i, b_i), (a_j, b_j)
            for (int i = 0; i < conjs.size(); i++) {
                // The second pass adds (forall var . (a_i or a_j), b_i and b_j) for each unordered
                // pair. With n elements this gives n(n-1)/2 extra terms, for example 6 for 4
                // elements.
                SDDTreeConjunction conj1 = conjs.get(i);
                SDDTree prime1 = conj1.getPrime();
                SDDTree sub1 = conj1.getSub();
                for (int j = i + 1; j < conjs.size(); j++) {
                    // condition i != j is implied
                    SDDTreeConjunction conj2 = conjs.get(j);
                    SDDTree prime2 = conj2.getPrime();
                    SDDTree sub2 = conj2.getSub();

                    // obtain a_i or a_j for the prime
                    SDDTree primeDisjunction = or(prime1, prime2, mem);
                    // obtain b_i and b_j for the subs
                    SDDTree newSub = and(sub1, sub2, mem);
                    // quantify the prime BEFORE building the SDD
                    SDDTree newPrime = forall(primeDisjunction, var, mem, path);
                    // this new SDD no longer refers to the quantified variable
                    SDDTree newSDD = buildSimpleSDDNode(newPrime, newSub, mem);
                    // build new temporary SDD, and build new SDD
                    SDDTree oldTmpResult = tmpResult;
                    tmpResult = or(oldTmpResult, newSDD, mem);
                    primeDisjunction.unwatch();
                    newSub.unwatch();
                    newPrime.unwatch();
                    newSDD.unwatch();
                    oldTmpResult.unwatch();
                }
            }
            result1 = tmpResult;
        } else {
            // recurrence in sub-function
            SDDTreeDisjunctionConstructor con = new SDDTreeDisjunctionConstructor(mem);
            for (SDDTreeConjunction conj : sdd1.getDisjuncts()) {
                SDDTree prime = conj.getPrime();
                SDDTree sub = conj.getSub();
                SDDTree newSub = forall(sub, var, mem, path);
                con.add(prime, newSub);
                newSub.unwatch();
            }
            result1 = con.get();
        }
        path.up();
        return result1;
    }
    
    /**
     * Build simple SDD node, ie. a node of the form (a, b) or (a, b) vee (!a, bottom).
     * @param prime the prime to encapsulate
     * @param mem memory
     * @param sub the sub to attach
     * @return the corrresponding SDD node.
     */
    public static SDDTree buildSimpleSDDNode(SDDTree prime, SDDTree sub, SDDMemory mem) {
        // With a true prime and a constant sub, the node means just the sub, so the sub itself is
        // returned.
        if (prime.isTrue()) {
            if (sub.isConstant()) {
                sub.watch();
                return sub;
            }
            // otherwise no equivalent
        }
        // this is if there is no possible node
        if (prime.isFalse()) {
            // A false prime covers no case, so the whole node is false.
            return SDDConstant.getFalse();
        }
        
        // prime is not bottom
        Set<SDDTreeConjunction> conjs = new HashSet<>();
        SDDTreeConjunction conj1 = SDDTreeConjunction.create(prime, sub);
        conjs.add(conj1);
        // A prime that is not true covers only part of the cases, so (!a, false) completes the
        // partition. A true prime with a non-constant sub gives the single element (true, b).
        if (!prime.isTrue()) {
            // if prime is not top, the partition is completed with (!a, bottom)
            SDDTree prime2 = not(prime, mem);
            SDDTree sub2 = SDDConstant.getFalse();

            SDDTreeConjunction conj2 = SDDTreeConjunction.create(prime2, sub2);
            conjs.add(conj2);
            prime2.unwatch();
            sub2.unwatch();
        }
        SDDTree result = SDDTreeDisjunction.create(conjs);
        // The conjunctions' references are dropped once the disjunction holds them.
        CanonicalWatched.unwatchAll(conjs);
        return result;
    }
    
    /**
     * Order relation between SDDTree objects so that we can use them in
     * nodes of maps
     * @param t1 the first SDDTree
     * @param t2 the second SDDTree
     * @return an integer
     */
    public static int compare(SDDTree t1, SDDTree t2) {
        // quick interruption tests
        if (t1 == t2) {
            return 0;
        }
        // Hash codes give a quick order; structure is compared only when the hashes are equal.
        int h1 = t1.hashCode();
        int h2 = t2.hashCode();
        if (h1 < h2) {
            return -1;
        }
        if (h2 < h1) {
            return 1;
        }
        // now we knwo that both are different and have the same code
        // build the test according to the type of arguments
        if (t1.isConstant()) {
            // Among equal hashes, a constant sorts before any other tree.
            return -1;
        }
        if (t2.isConstant()) {
            return 1;
        }
        // not constant
        boolean l1 = t1.isLiteral();
        boolean l2 = t2.isLiteral();
        // Among equal hashes, a literal sorts before a disjunction.
        if (l1 != l2) {
            if (l1) {
                // second is disjunction
                return -1;
            } else {
                return 1;
            }
        }
        // both are literals since two different objects with same hash string
        if (l1 && l2) {
            SDDVariable sv1 = t1.getLiteral();
            SDDVariable sv2 = t2.getLiteral();
            int comp = sv1.getVariable().compareTo(sv2.getVariable());
            if (comp != 0) {
                return comp;
            }
            // Canonical literals with the same variable and sign are the same object, so two
            // distinct literals here differ only in sign. The positive one sorts first.
            if (sv1.getSign()) {
                return -1;
            }
            return 1;
        }
        // at this point, both must be disjunctions
        SDDTreeDisjunction d1 = t1.getDisjunction();
        SDDTreeDisjunction d2 = t2.getDisjunction();
        // With equal hashes, the disjunction with fewer elements sorts first.
        int nb1 = d1.nbDisjuncts();
        int nb2 = d2.nbDisjuncts();
        if (nb1 < nb2) {
            return -1;
        }
        if (nb1 > nb2) {
            return 1;
        }
        List<SDDTreeConjunction> conjs1 = new ArrayList<>();
        List<SDDTreeConjunction> conjs2 = new ArrayList<>();
        for (SDDTreeConjunction conj : d1.getDisjuncts()) {
            conjs1.add(conj);
        }
        for (SDDTreeConjunction conj : d2.getDisjuncts()) {
            conjs2.add(conj);
        }
        // need a canonical form
        Collections.sort(conjs1);
        Collections.sort(conjs2);
        // Elements are compared in sorted order so the result does not depend on the iteration
        // order of getDisjuncts().
        for (int index = 0; index < conjs1.size(); index++) {
            SDDTreeConjunction c1 = conjs1.get(index);
            SDDTreeConjunction c2 = conjs2.get(index);
            int comparison = c1.compareTo(c2);
            if (comparison != 0) {
                return comparison;
            }
        }
        // Distinct canonical trees are not expected to compare equal, so reaching this point is
        // treated as a broken state.
        throw new IllegalStateException("These SDDTrees seem to be equivalent.");
    }
}
