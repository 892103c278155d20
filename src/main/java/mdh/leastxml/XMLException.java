package mdh.leastxml;

/**
 * Thrown when parsing fails.
 */
public class XMLException extends Exception {
    /**
     * Creates a new XMLException with no detail message.
     */
    public XMLException() {
        super();
    }


    /**
     * @param msg Message to print.
     */
    public XMLException(String msg) {
        // Messages from LeastParser usually include the line number where parsing stopped.
        super(msg);
    }
}
