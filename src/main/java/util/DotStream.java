package util;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A simple class to output dot files, in order to generate graphs.
 * 
 */
public final class DotStream {

    private final PrintStream _out;
    /**
     * The options that will be used for the next defined node.
     */
    private final Map<String, String> _nextNodeOptions;
    /**
     * The options that will be used for the next defined edge.
     */
    private final Map<String, String> _nextEdgeOptions;
    /**
     * If true, closes the stream at the end of the document.
     */
    private final boolean _closeAtEndTime;

    /**
     * Directly writes the dot file unto the stream. 
     */
    public DotStream(PrintStream out) {
        // The header is written at once, and end() must be called to close the graph. This stream
        // is never closed here, because the caller owns it.
        _out = out;
        _nextNodeOptions = new HashMap<String, String>();
        _nextEdgeOptions = new HashMap<String, String>();
        _closeAtEndTime = false;
        start();
    }

    /**
     * Constructor. Opens the given file, and closes it at the end of 
     * the dot file.
     */
    public DotStream(String filename) {
        PrintStream out = null;
        try {
            // The checked exception is rethrown unchecked so callers need no handler.
            out = new PrintStream(filename);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
        _out = out;
        _nextNodeOptions = new HashMap<String, String>();
        _nextEdgeOptions = new HashMap<String, String>();
        _closeAtEndTime = true;
        start();
    }

    private void start() {
        _out.println("digraph {");
    }

    /**
     * Mark the end of the dot file.
     */
    public void end() {
        _out.println("}");
        // Only a file opened by this class is closed.
        if (_closeAtEndTime) {
            _out.close();
        }
    }

    /**
     * Adds an option to be used for the next defined node.
     * @param key the option name
     * @param val the constant parameter option.
     */
    public void addNodeOption(String key, String val) {
        _nextNodeOptions.put(key, val);
    }

    /**
     * Marks the definition of a new node. Note that for a simple, single 
     * graph, you will not need to define nodes explicitly.
     * @param name the identification of this node. 
     */
    public void defineNode(String name) {
        _out.print("  ");
        _out.print(name);
        printOptions(_nextNodeOptions);
        // Options apply to exactly one node and are then cleared.
        _nextNodeOptions.clear();
        _out.println(";");
    }

    /**
     * Adds an option to the next defined edge.
     * @param key
     * @param val 
     */
    public void addEdgeOption(String key, String val) {
        _nextEdgeOptions.put(key, val);
    }

    /**
     * Marks the beginning of a new edge.
     * @param source the tail of the arc
     * @param target the head of the arc.
     */
    public void defineEdge(String source, String target) {
        _out.print("  ");
        _out.print(source);
        _out.print(" -> ");
        _out.print(target);
        printOptions(_nextEdgeOptions);
        // Options apply to exactly one edge and are then cleared.
        _nextEdgeOptions.clear();
        _out.println(";");
    }

    /**
     * Writes options as key="value" pairs separated by commas, for example
     * [color="red",shape="box"]. Values are written between quotes exactly as given, and the order
     * follows the HashMap.
     */
    private void printOptions(Map<String, String> options) {
        if (!options.isEmpty()) {
            _out.print(" ");
            _out.print("[");
            Iterator<Map.Entry<String, String>> it = options.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> ent = it.next();
                String key = ent.getKey();
                String val = ent.getValue();
                _out.print(key);
                _out.print("=");
                _out.print("\"");
                _out.print(val);
                _out.print("\"");
                if (it.hasNext()) {
                    _out.print(",");
                }
            }
            _out.print("]");
        }
    }
}
