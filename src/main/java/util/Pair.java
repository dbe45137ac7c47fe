/*
 * Holds two mutable values and compares them by content. equals and hashCode both follow the
 * current components, so changing one with a setter changes how the pair hashes and compares.
 * compareTo orders by the first value and then by the second. allPairs builds a lazy iterable over
 * every pair of positions i < j of a list.
 */
package util;

import java.util.Iterator;
import java.util.List;

public class Pair<C1, C2> implements Comparable<Pair<C1, C2>> {

    private C1 _a;
    private C2 _b;

    public Pair(C1 e1, C2 e2) {
        _a = e1;
        _b = e2;
    }

    public static <C1, C2> Pair<C1, C2> newPair(C1 e1, C2 e2) {
        return new Pair<C1, C2>(e1, e2);
    }

    @Override
    public int hashCode() {
        return hashCode(_a, _b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) o;
        // Reference equality is tested first, so two null components count as equal. Only when the
        // references differ does a null on either side count as a mismatch, before equals is
        // called.
        if (_a != pair._a) {
            if (_a == null) {
                return false;
            }
            if (pair._a == null) {
                return false;
            }
            if (!_a.equals(pair._a)) {
                return false;
            }
        }
        if (_b != pair._b) {
            if (_b == null) {
                return false;
            }
            if (pair._b == null) {
                return false;
            }
            if (!_b.equals(pair._b)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int compareTo(Pair<C1, C2> pair) {
        // Both components are cast to Comparable, so comparing pairs whose values are not
        // Comparable throws a ClassCastException at run time.
        int result = ((Comparable) _a).compareTo((C1) pair._a);
        if (result == 0) {
            result = ((Comparable) _b).compareTo((C2) pair._b);
        }
        return result;
    }

    public C1 first() {
        return _a;
    }

    public C2 second() {
        return _b;
    }

    public void setFirst(C1 e) {
        _a = e;
    }

    public void setSecond(C2 e) {
        _b = e;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("<");
        if (_a != null) {
            buf.append(_a.toString());
        } else {
            buf.append("null");
        }
        buf.append(",");
        if (_b != null) {
            buf.append(_b.toString());
        } else {
            buf.append("null");
        }
        buf.append(">");
        return buf.toString();
    }

    /**
     * Null components hash as 0. For hashes 3 and 4 the sum is 7, (7 + 8) >> 1 gives 7, and adding
     * 3 gives 10. Swapped, 7 plus 4 gives 11, so the order of the components affects the result.
     */
    public static int hashCode(Object e1, Object e2) {
        int x = (e1 == null) ? 0 : e1.hashCode(),
                y = (e2 == null) ? 0 : e2.hashCode();
        int sum = x + y;
        return ((sum + (sum + 1)) >> 1) + x;
    }

    /**
     * All the pairs of two elements k₁, k₂ of l such that k₁ comes before k₂.
     * @param <O>
     * @param l
     * @return 
     */
    public static <O> Iterable<Pair<O, O>> allPairs(final List<? extends O> l) {
        return new Iterable<Pair<O, O>>() {
            // The list size is read once, when the iterable is created. Lists with fewer than two
            // elements yield nothing.
            final int size = l.size();
            class AllPairIterator implements Iterator<Pair<O, O>> {
                int i = 0;
                int j = 1;
                
                @Override
                public boolean hasNext() {
                    return i < size - 1;
                }

                @Override
                public Pair<O, O> next() {
                    Pair<O, O> result = new Pair<O, O>(l.get(i), l.get(j));
                    j++;
                    // For a list of three elements the iterator yields (0,1), (0,2) and (1,2).
                    // After the last one, i becomes 2, and hasNext sees that i equals size - 1 and
                    // stops.
                    if (j >= size) { // Start a new line.
                        i++;
                        j = i + 1;
                    }
                    return result;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            }

            @Override
            public Iterator<Pair<O, O>> iterator() {
                return new AllPairIterator();
            }
        };
        
    }
}
