/**
 * Class represent an XML attribute.
 */
public class XMLAttribute {
    /**
     * Name and value are stored exactly as given to the constructor, and either may be null.
     */
    private String name;
    private String value;

    /**
     * Attribute value
     */
    public String getValue() {
        return value;
    }

    /**
     * Attribute name
     */
    public String getName() {
        return name;
    }

    /**
     * Attribute value as integer
     */
    public int getIntValue() {
        if (value == null) { 
            throw new XMLException("Value not set");
        }
        // A value of "42" gives 42, while "4.2" raises XMLException naming the attribute instead
        // of NumberFormatException.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException x) {
            throw new XMLException("The value '" + value + "' of attribute '" + 
                                   name + "' is not valid integer constant");
        }
    }
    
    XMLAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
