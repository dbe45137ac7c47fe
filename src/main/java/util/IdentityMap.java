package util;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that maps every key to itself. Its entries cannot be enumerated.
 * 
 */
public class IdentityMap<K> extends AbstractMap<K, K> implements Map<K, K> {

    /**
     * Only get is usable. AbstractMap builds size, containsKey and iteration on entrySet, so those
     * calls throw too.
     */
    @Override
    public Set<Entry<K, K>> entrySet() {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public K get(Object obj) {
        // Returns the argument itself, null included.
        return (K) obj;
    }
}
