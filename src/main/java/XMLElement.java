import java.util.Hashtable;
import java.util.Vector;

/**
 * Class represent an XML element
 */
public class XMLElement { 
    /**
     * next and prev chain same-named children. The first one holds prev pointing to the last, so
     * appends take O(1).
     */
    private XMLElement  next;
    private XMLElement  prev;
    private String      name;
    /**
     * Maps a name to the first child with that name only.
     */
    private Hashtable   siblings;        // used for fast (O(1)) access to elements
    private Hashtable   attributes;      // used for fast (O(1)) access to attributes
    private Vector      siblingsList;    // allows "foreach" enumeration of elements
    private Vector      attributesList;  // allows "foreach" enumeration of attributes
    private String      value;
    private int         counter;     
    
    XMLElement(String name) {
        this.name = name;
    }

    /**
     * Element name
     */
    public String getName() {
        return name;
    }
    
    final void addSibling(XMLElement elem) { 
        if (siblings == null) { 
            siblings = new Hashtable();
            siblingsList = new Vector();
        }
        // prev is the head of the chain for this name, not the element just before.
        XMLElement prev = (XMLElement)siblings.get(elem.name);
        if (prev != null) { 
            elem.next = null;
            // The new element links after the current tail, then the head's prev points at it as
            // the new tail. Example: adding a third "b" makes b2.next = b3 and b1.prev = b3.
            elem.prev = prev.prev;
            elem.prev.next = elem;
            prev.prev = elem;
            // Only the head's counter is kept up to date; later elements keep 0.
            prev.counter += 1;
        } else { 
            siblings.put(elem.name, elem);
            elem.prev = elem;
            // A lone element is its own tail.
            elem.counter = 1;
        }            
        // siblingsList keeps document order for all names together.
        siblingsList.addElement(elem);
    }
    
    final void addAttribute(String name, String value) {         
        XMLAttribute attr = new XMLAttribute(name, value);
        if (attributes == null) { 
            attributes = new Hashtable();
            attributesList = new Vector();
        }
        attributesList.addElement(attr);
        // A repeated attribute name appears twice in the list, while the map keeps only the last
        // value.
        attributes.put(name, attr);
    }

    /**
     * Get vector of all sibling elements
     */    
    final Vector getSiblings() {
        // Returns null, not an empty Vector, when there are no children.
        return siblingsList;
    }

    /**
     * Get vector of all attributes of this element
     */    
    final Vector getAttributes() {
        return attributesList;
    }

    /**
     * Get first sibling element with specified name
     */    
    final XMLElement getSibling(String name) {
        if (siblings != null) { 
            XMLElement sibling = (XMLElement)siblings.get(name);
            if (sibling != null) { 
                return sibling;
            }
        }
        return null;
    }

    /**
     * Get next sibling element having the same name as this element
     */    
    final XMLElement getNextSibling() {
        return next;
    }

    /**
     * Get number of sibling element have the same name as this element
     */    
    final int getCounter() {
        return counter;
    }
    
    /**
     * Get element attribute with specified name
     */    
    final XMLAttribute getAttribute(String name) {
        return attributes != null ? (XMLAttribute)attributes.get(name) : null;
    }
    
    final void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Get element value
     */    
    final String getValue() {
        return value;
    }
    
    /**
     * Get element value as integer
     */    
    final int getIntValue() {
        if (value == null) { 
            throw new XMLException("Value not set");
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException x) {
            throw new XMLException("Element value '" + value + "' is not an integer constant");
        }
    }
            
    /**
     * Return the direct siblings of this element whose subtree contains an element or
     * attribute with name equal to <code>pattern</code>, or an element or attribute
     * value containing <code>pattern</code> as substring.
     * Matching is case insensitive.
     */
    public Vector search(String pattern) { 
        Vector result = new Vector();
        // The pattern is upper-cased once here; searchSiblings expects it already upper-case.
        pattern = pattern.toUpperCase();
        if (siblingsList != null) { 
            // Walks backward, so results come in reverse document order.
            for (int i = siblingsList.size(); --i >= 0;) { 
                XMLElement elem = (XMLElement)siblingsList.elementAt(i);
                if (elem.searchSiblings(pattern)) { 
                    result.addElement(elem);
                }
            }
        }
        return result;
    }

    private boolean searchSiblings(String pattern) {
        // Names must match the whole pattern exactly, while values match on a substring.
        if (name.toUpperCase().equals(pattern)) { 
            return true;
        }
        if (value != null && value.toUpperCase().indexOf(pattern) >= 0) { 
            return true;
        }
        if (attributesList != null) { 
            for (int i = attributesList.size(); --i >= 0;) { 
                XMLAttribute attr = (XMLAttribute)attributesList.elementAt(i);
                if ((attr.getName() != null && attr.getName().toUpperCase().equals(pattern))
                    || (attr.getValue() != null && attr.getValue().toUpperCase().indexOf(pattern) >= 0)) 
                { 
                    return true;
                }
            }
        }
        // Recurses depth-first through all descendants; depth is bounded only by the document's
        // nesting.
        if (siblingsList != null) { 
            for (int i = siblingsList.size(); --i >= 0;) { 
                XMLElement elem = (XMLElement)siblingsList.elementAt(i);
                if (elem.searchSiblings(pattern)) { 
                    return true;
                }
            }
        }
        return false;
    }
}
