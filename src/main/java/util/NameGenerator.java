package util;

/**
 * An interface that can be used to assign a unique name to a thing. 
 * 
 */
public interface NameGenerator {

    /**
     * generates a new unique name. Subsequent calls return a 
     * different name.
     * @return  
     */
    String generateName();
}
