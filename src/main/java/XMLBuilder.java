/**
 * Base class for document builders
 */

public abstract class XMLBuilder  {
    /**
     * Method used by parser to create sibling element. This method
     * should create and return XMLBuilder implementation corresponding
     * to created element.
     */
    public XMLBuilder addElement(String tag) throws Exception {
        // The default returns null, so a subclass that doesn't override this gets null for the
        // child builder and the parser's next call on it fails.
        return null;
    }

    /**
     * Method used by parser to set element attribute. 
     */
    public void addAttribute(String name, String value)  throws Exception {
    }
    
    /**
     * Method used by parser to set value of the element
     */
    public void setValue(String value) throws Exception {}

    /**
     * Method used by parser to notify builder about end of the element
     */
    public void closeElement() throws Exception {}
    
}
