import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Simple XML parser. You can use one of the two methods provided by this class
 * to enumerate XML document.
 * Scanner tokens: 0 - identifier, 1 - value, 2 - start of tag, 3 - end of tag,
 * 4 - start of closing tag, 5 - end of empty element, 6 - assignment, 7 - end of input.
 */
public class XMLParser { 
    XMLScanner scanner;
    String rootElemName;

    /**
     * Construct XML parser from the file located in jar file
     * @param fileName name of file located in the same jar file as this class
     * @param encoding encoding of the file, each XMLParser can work only with one
     * encoding
     */
    public XMLParser (String fileName, String encoding){
        try { 
            InputStream in = getClass().getResourceAsStream(fileName);
            scanner = new XMLScanner(new SafeInputStreamReader(in, encoding));
        } catch (UnsupportedEncodingException x) { 
            throw new XMLException("Unsupported encoding " + encoding);
        }
    }

    /**
     * Construct XML parser from the file located in jar file, read with the
     * default encoding.
     * @param fileName name of file located in the same jar file as this class
     */
    public XMLParser (String fileName){
        InputStream in = getClass().getResourceAsStream(fileName);
        scanner = new XMLScanner(new InputStreamReader(in));
    }

    /**
     * Construct XML parser for the reader
     * @param reader XML document reader
     */
    public XMLParser(Reader reader) { 
        scanner = new XMLScanner(reader);
    }

    private final void throwException(String msg) { 
        throw new XMLException(scanner.getLine(), scanner.getColumn(), msg);
    }
    
    /**
     * Called after "<name"; reads attributes and children up to the matching close tag and returns
     * the element.
     */
    private final XMLElement readElement(String name) {
        XMLElement elem = new XMLElement(name);
        while (true) { 
            switch (scanner.scan()) { 
              case 0:
                String attribute = scanner.getIdentifier();
                // An attribute must be followed by an assignment and then a value token.
                if (scanner.scan() != 6 
                    || scanner.scan() != 1) 
                { 
                    throwException("Attribute value expected");
                }
                elem.addAttribute(attribute, scanner.getValue());
                continue;
              case 5:
                return elem; // element without body
              case 3:
                int tkn;
                // Children must come before the text; text after any child fails the close-tag
                // check below.
                while ((tkn = scanner.scan()) == 2) { 
                    if (scanner.scan() != 0) 
                    { 
                        throwException("Element name expected");
                    }
                    String siblingName = scanner.getIdentifier();
                    XMLElement sibling = readElement(siblingName);
                    elem.addSibling(sibling);
                }
                if (tkn == 1) { 
                    elem.setValue(scanner.getValue());
                    tkn = scanner.scan();
                }
                // The close tag must name this same element, so mismatched nesting is reported
                // here.
                if (tkn != 4
                    || scanner.scan() != 0 
                    || !scanner.getIdentifier().equals(name)
                    || scanner.scan() != 3) 
                {
                    throwException("Element is not closed");
                }
                return elem;
              default:
                throwException("Unexpected token");
            }
        }
    }
    
    /**
     * Reads one top-level child per step; curr holds one element read ahead by hasMoreElements.
     */
    class XMLEnumeration implements Enumeration {
        XMLElement curr;
        String rootElemName; 
        
        XMLEnumeration(String rootElemName) { 
            this.rootElemName = rootElemName;
        }
        
        public boolean hasMoreElements() {
            // Repeated calls without nextElement keep the same buffered element and do not scan
            // again.
            if (curr == null) { 
                int tkn;
                if ((tkn = scanner.scan()) == 2) { 
                    if (scanner.scan() != 0) 
                    { 
                        throwException("Element name expected");
                    }
                    String elemName = scanner.getIdentifier();    
                    curr = readElement(elemName);
                    return true;
                }
                // When no child is left, the root close tag must follow; after that, further calls
                // throw.
                if (tkn != 4
                    || scanner.scan() != 0 
                    || !scanner.getIdentifier().equals(rootElemName)
                    || scanner.scan() != 3)
                {
                    throwException("Root element is not closed");
                }
                return false;
            }
            return true;
        }
                
        public Object nextElement() {
            if (!hasMoreElements()) { 
                throw new NoSuchElementException();
            }
            Object e = curr;
            curr = null;
            return e;
        }
    }

    private void parseElement(XMLBuilder builder) throws Exception { 
        if (scanner.scan() != 0) 
        { 
            throwException("Element name expected");
        }
        String name = scanner.getIdentifier();
        // From here on, builder is the child builder returned for this element.
        builder = builder.addElement(name);
        while (true) { 
            switch (scanner.scan()) {
              case 0:
                String attribute = scanner.getIdentifier();
                if (scanner.scan() != 6 
                    || scanner.scan() != 1) 
                { 
                    throwException("Attribute value expected");
                }
                builder.addAttribute(attribute, scanner.getValue());
                continue;
              case 5:
                builder.closeElement();
                return; // element without body
              case 3:
                // Unlike readElement, text and children may interleave, and setValue can be called
                // more than once.
                while (true) { 
                    switch (scanner.scan()) { 
                      case 2:
                        parseElement(builder);
                        continue;
                      case 1:
                        builder.setValue(scanner.getValue());
                        continue;
                      case 4:
                        if (scanner.scan() != 0 
                            || !scanner.getIdentifier().equals(name)
                            || scanner.scan() != 3) 
                        {
                            throwException("Element is not closed");
                        }
                        builder.closeElement();
                        return;
                      default:
                        throwException("Unexpected token");
                    }
                }
              default:
                throwException("Unexpected token");
            }
        }
    }

    /**
     * Parse document and pass XML events to specified callback
     * @param builder XML events handler
     */
    public void parse(XMLBuilder builder) { 
        // Only the opening "<" is consumed here; parseElement reads the name.
        if (scanner.scan() != 2) { 
            throwException("No root element");
        }
        try {
            parseElement(builder);
        } catch (Exception x) {
            // Builder and scanner exceptions are rethrown as XMLException carrying the scanner's
            // position; only the message is kept.
            throwException(x.getMessage());
        }
    }
    
    /**
     * Create enumeration of all siblings of the root XML element. Name of the root element
     * should be specified as parameter. This method can be used for iterative parsing 
     * of large XML objects. It is correct to call this method only one time 
     * for XMLParser instance. If this method is called, then method <code>getRoot</code>
     * can not be invoked!
     * @param rootName expected root element name
     * @return enumeration of children of the root element
     */
    
    public Enumeration enumerateRootSiblings(String rootName) { 
        if (scanner.scan() != 2 
            || scanner.scan() != 0 
            || !scanner.getIdentifier().equals(rootName)) 
        {
            throwException("No root element");
        }
        int tkn;
        // Skips the root's attributes without storing them, up to the end of its start tag.
        while ((tkn = scanner.scan()) != 3) {
            // Token 7 is end of input, so a start tag that never ends is reported here.
            if (tkn == 7) { 
                throwException("No root element");
            }
            // Token 5 ends an empty root, which has no children.
            if (tkn == 5) { 
                return new Vector().elements();
            }
        }
        return new XMLEnumeration(rootName);
    }

    /**
     * Parse document and construct DOM tree of it. Method return top level element of 
     * the tree - root XML element. This methods map whole XML document in memory and 
     * can not be used for large XML documents. It is correct to call this method only one time 
     * for XMLParser instance. If this method is called, then method <code>enumerateRootSiblings</code>
     * can not be invoked!
     * @return XML root node of the parsed document
     */
    public XMLElement getRoot() { 
        if (scanner.scan() != 2 
            || scanner.scan() != 0)
        {
            throwException("No root element");
        }
        String rootElementName = scanner.getIdentifier();    
        // Builds the whole tree in memory in one recursive pass.
        return readElement(rootElementName);
    }
}
