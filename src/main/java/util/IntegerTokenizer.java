package util;

/**
 * An interface for tokenizing streams of integers.
 * 
 */
public interface IntegerTokenizer {

    /**
     * Whether all tokens have been read.
     * @return 
     */
    public boolean isFinished();

    /**
     * Returns the next token and advances the stream.
     * @return 
     */
    public int nextToken();
}
