package util;

/**
 * An implementation of a name generator that relies on numbered indexes.
 * 
 */
public class NumberedNameGenerator implements NameGenerator {

    private final String _prefix;
    private int _counter;

    public NumberedNameGenerator(String pfx) {
        _prefix = pfx;
        _counter = 0;
    }

    @Override
    public String generateName() {
        // Names run prefix0, prefix1, and so on. They are unique only within one instance.
        String result = _prefix + _counter;
        _counter++;
        return result;
    }
}
