package util;

import java.util.List;

/**
 * An implementation of the Mersenne Twister algorithm for generating 
 * pseudo-random numbers. 
 * 
 * This implementation uses a binary algebra fixed to 32 bits. 
 * 
 * 
 */
public class Mersenne implements PseudoRandom {

    /**
     * The state of the algorithm.
     */
    private final int[] _state;
    /**
     * The index of the current state.
     */
    private int _index;
    private static final long TWOPOWER32 = 1L << 32;

    /**
     * Constructor. Restores the state of a Mersenne twister from a list.
     */
    public Mersenne(List<Integer> list) {
        // The index is 0, so the restored words are twisted before the first number is drawn.
        // generateNumbers uses offset 397 against the list length.
        _index = 0;
        _state = new int[list.size()];
        for (int i = 0; i < _state.length; i++) {
            _state[i] = list.get(i);
        }
    }

    /**
     * Constructor. Constructs a Mersenne Twister based on a seed.
     */
    public Mersenne(int seed) {
        final int STATE_SIZE = 624;
        _index = 0;
        _state = new int[STATE_SIZE];
        _state[0] = seed;
        for (int i = 1; i < STATE_SIZE; i++) {
            // The multiply wraps in int arithmetic, and the mask with the cast keeps 32 bits.
            _state[i] = (int) ((1812433253 * (_state[i - 1] ^ (_state[i - 1] >>> 30)) + i) & (TWOPOWER32 - 1));
        }
    }

    public void generateNumbers() {
        for (int i = 0; i < _state.length; i++) {
            // Takes the top bit of this word and the low 31 bits of the next, wrapping at the end.
            // Words below i are already updated in place.
            int y = (_state[i] & 0x80000000) + (_state[(i + 1) % _state.length] & 0x7fffffff);
            _state[i] = _state[(i + 397) % _state.length] ^ (y >>> 1);
            // y % 2 is -1 for odd negative y, so the test also holds for words with the top bit
            // set.
            if (y % 2 != 0) { // y is odd.
                _state[i] = _state[i] ^ (0x9908B0DF);
            }
        }
    }

    public int extractNumber() {
        if (_index == 0) {
            generateNumbers();
        }
        int y = _state[_index];
        y = y ^ (y >>> 11);
        y = y ^ ((y << 7) & 0x9d2c5680);
        y = y ^ ((y << 15) & 0xefc60000);
        y = y ^ (y >>> 18);
        // After the last word the index returns to 0, and the next call regenerates the state.
        _index = (_index + 1) % _state.length;
        return y;
    }

    /**
     * Returns the next extracted number modulo n.
     * @param n
     * @return 
     */
    @Override
    public int rand(int n) {
        int nb = extractNumber();
        // The draw is treated as unsigned, giving 0 to n-1 for positive n. n = 0 throws
        // ArithmeticException.
        return Integer.remainderUnsigned(nb, n); // Sub-optimal for big n.
    }
}
