/*
 * Immutable one-element Set wrapping a single value, which may be null. Queries answer from that
 * value alone: size is always 1, membership is an identity or equals test, and iteration yields
 * the value once. Every mutator, including the iterator's remove, throws
 * UnsupportedOperationException with UNMODIFIABLE_MESSAGE. Equality follows the Set rules, so it
 * equals any set of size one holding the value, and its hash matches such a set's hash.
 */
package sdd;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public final class Singleton<X> implements Set<X> {
    private final X _element;

    public Singleton(X x) {
        _element = x;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean contains(Object o) {
        // The identity check comes first so that a null element matches a null argument. After it,
        // a null on either side means no match, so equals is only called on non-null values.
        if (_element == o) {
            return true;
        }
        if (_element == null) {
            return false;
        }
        if (o == null) {
            return false;
        }
        return _element.equals(o);
    }

    @Override
    public Iterator<X> iterator() {
        return new Iterator<X>() {
            // Each iterator has its own flag, so separate iterators each yield the element once.
            // After one call to next, hasNext is false and a second next throws.
            boolean _elementWasRead = false;

            @Override
            public boolean hasNext() {
                return !_elementWasRead;
            }

            @Override
            public X next() {
                if (_elementWasRead) {
                    throw new NoSuchElementException();
                }
                _elementWasRead = true;
                return _element;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException(UNMODIFIABLE_MESSAGE);
            }
        };
    }

    @Override
    public Object[] toArray() {
        Object [] result = new Object[1];
        result[0] = _element;
        return result;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // An empty array is grown to length 1 with Arrays.copyOf, which keeps its runtime type,
        // and the recursive call then fills it. For a longer array, slot 1 is nulled to mark the
        // end: a length-3 array becomes [element, null, old third value].
        if (a.length == 0) {
            return toArray(Arrays.copyOf(a, 1));
        } else {
            a[0] = (T) _element;
            if (a.length > 1) {
                a[1] = null;
            }
            return a;
        }
    }

    @Override
    public boolean add(X e) {
        throw new UnsupportedOperationException(UNMODIFIABLE_MESSAGE);
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException(UNMODIFIABLE_MESSAGE);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        for (Object o: c) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends X> c) {
        throw new UnsupportedOperationException(UNMODIFIABLE_MESSAGE);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException(UNMODIFIABLE_MESSAGE);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException(UNMODIFIABLE_MESSAGE);
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException(UNMODIFIABLE_MESSAGE);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Set)) {
            return false;
        }
        Set<?> s = (Set<?>) o;
        // A set of size 1 that contains this element has exactly the same contents as this set.
        return s.size() == 1 && s.contains(_element);
    }

    @Override
    public int hashCode() {
        // Equals the sum Set.hashCode gives for a one-element set (null counts as 0), which keeps
        // hashes consistent with any equal set.
        return _element == null ? 0 : _element.hashCode();
    }

    public static final String UNMODIFIABLE_MESSAGE = "Not implemented (unmodifiable)";
}
