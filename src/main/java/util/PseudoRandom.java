package util;

/**
 * The interface for a source of pseudo-random numbers.
 * 
 * 
 */
public interface PseudoRandom {

    /**
     * Returns a pseudo-random number bounded by n.
     * @param n
     * @return 
     */
    int rand(int n);
}
