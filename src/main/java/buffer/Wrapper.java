package buffer;

/**
 * The key under which a canonical object is kept in the buffer of its class.
 * Two wrappers are equal when their objects are equivalent, so that a new
 * object finds its canonical twin in the buffer.
 * 
 * @param <K>
 *            the type of the wrapped object
 */
public final class Wrapper<K extends CanonicalWatched> {
	/** The wrapped object. */
	private final K _object;



	/**
	 * Wraps an object.
	 * 
	 * @param object
	 *            the object to wrap
	 */
	public Wrapper(final K object) {
		super();
		_object = object;
	}



	@Override
	public int hashCode() {
		return _object.hashCode();
	}



	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Wrapper)) {
			return false;
		}
		final Wrapper<?> other = (Wrapper<?>) obj;
		return _object.equivalent(other._object);
	}



	@Override
	public String toString() {
		return _object.toString();
	}

}
