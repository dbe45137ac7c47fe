package buffer;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Map;

/**
 * The Class Watched. This class allows to count how many other objects use a
 * given object. It allows to use automatic GC for Canonical objects.
 */
public abstract class CanonicalWatched {
	/** The number of references to the watched object. */
	private int _nbReferences;



	/**
	 * Creates a new Watched object. *
	 */
	public CanonicalWatched() {
		// Instances are canonized through getBuffer() and stay there while their reference count
		// is above zero.
		super();
		_nbReferences = 0;
	}



	/**
	 * Watch the object, increasing the number of references.
	 */
	public final void watch() {
		_nbReferences++;
	}



	/**
	 * Used to update the number of references an object has (remove one number
	 * of references). When the last reference is released, the object is put
	 * out of the buffer and then destroy() is called, so the object must not be
	 * used anymore afterwards.
	 */
	@SuppressWarnings("unchecked")
	public final <K extends CanonicalWatched> void unwatch() {
		// TODO : be careful with the number of references : It might just be
		// put in the buffer for a very short time, and counted several times
		// because this time is too little to make a difference.
		_nbReferences--;
		// Reached only when unwatch() has been called more times than watch().
		if (_nbReferences < 0) {
			throw new IllegalStateException(
					"Negative number of watchers "
							+ getClass());
		}
		if (_nbReferences == 0) {
			// The buffer is keyed by wrappers, so removal goes through a fresh Wrapper of this
			// instance.
			final Wrapper<K> wrapper = new Wrapper<K>((K) this);
			final Map<Object, ? extends CanonicalWatched> buffer = getBuffer();
			buffer.remove(wrapper);
			// The instance leaves the buffer first, so the buffer never hands out an instance
			// whose destroy() has run.
			destroy();
		}
	}



	@Override
	/**
	 * Equality is reference equality, since we check that the other object is indeed the same as this.
	 */
	public final boolean equals(final Object obj) {
		// Identity is enough because getCanonical() keeps one buffered instance per equivalence
		// class; content hashing is left to hashCode().
		return this == obj;
	}



	@Override
	/**
	 * The hashcode
	 */
	public abstract int hashCode();



	/**
	 * Does not change any count, so the caller must watch() the result. If an equivalent instance
	 * is already buffered, that one is returned and this one is not registered.
	 */
	@SuppressWarnings("unchecked")
	protected final <K extends CanonicalWatched> K getCanonical() {
		final K self = (K) this;
		final Map<Object, K> buffer = getBuffer();
		final Wrapper<K> wrapper = new Wrapper<K>(self);
		final K result = buffer.get(wrapper);
		if (result != null) {
			return result;
		} else {
			buffer.put(wrapper, self);
			return self;
		}
	}



	/**
	 * Gets the buffeur where the canonical objects are kept.
	 * 
	 * @return the buffeur
	 */
	protected abstract <K extends CanonicalWatched> Map<Object, K> getBuffer();



	/**
	 * Check if two objects are equivalent (same in canonicity but not just by pointers).
	 * 
	 * @param obj
	 *            the objet
	 * @return true, if the current object is equivalent to the object
	 */
	protected abstract boolean equivalent(Object obj);



	/**
	 * Called once the last reference is released and the object has been
	 * removed from the buffer.
	 */
	protected void destroy() {
		// DO NOTHING
		// Override if your object keeps references to canonical objects
		// that need to be unwatched.
	}



	/**
	 * Print the buffer to the given stream.
	 * 
	 * @param out
	 *            the PrintStream to which the buffer will be printed.
	 */
	public void print(final PrintStream out) {
		// Prints the number of entries, then the sum of all counts, then each entry with its own
		// count.
		out.println("</> " + getBuffer().size());
		int numberOfReferences = 0;
		for (final Map.Entry<Object, CanonicalWatched> entry : getBuffer()
				.entrySet()) {
			final CanonicalWatched watched = entry.getValue();
			final int nbWatchedReferences = watched._nbReferences;
			numberOfReferences = numberOfReferences + nbWatchedReferences;
		}
		out.println("</> " + numberOfReferences);
		for (final Map.Entry<Object, CanonicalWatched> entry : getBuffer()
				.entrySet()) {
			final Object wrapper = entry.getKey();
			final CanonicalWatched watched = entry.getValue();
			out.println(wrapper + " -> " + watched + " ("
					+ watched._nbReferences + ")");
		}
	}



	/**
	 * Null elements are skipped. Each other element loses one reference and may be destroyed.
	 */
	public static void unwatchAll(final Collection<? extends CanonicalWatched> coll) {
		for (final CanonicalWatched cw : coll) {
			if (cw == null) {
				continue;
			}
			cw.unwatch();
		}
	}



	/**
	 * Throws if nothing references this object anymore.
	 */
	public void verifyValidity() {
		if (_nbReferences == 0) {
			throw new IllegalStateException("No reference to this object.");
		}
	}

}
