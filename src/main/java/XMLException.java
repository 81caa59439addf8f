/**
 * Unchecked error of XML parsing and of the builders that read the parsed document.
 */
public class XMLException extends RuntimeException { 
    /**
     * The message is kept as given, with no position in front of it.
     */
    public XMLException(String message) { 
        super(message);
    }

    /**
     * The position goes into the message, as "line L, column C: message".
     */
    public XMLException(int line, int column, String message) { 
        super("line " + line + ", column " + column + ": " + message);
    }
}
