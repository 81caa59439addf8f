/**
 * A named Location that also holds a type, which decides how its entries are drawn and picked on
 * the map, and an array of entries that are plain Locations or nested Index objects. The
 * no-argument constructor leaves both for a builder to fill; the other reads them from a parsed
 * XML element.
 */
public class Index extends Location { 
    final static int SUBINDEX = 0;
    final static int POINT = 1;
    final static int LINE = 3;
    final static int RECTANGLE = 2;

    int type;
    Location[] objects;

    Index() {} 

    Index(XMLElement index) { 
	super(index.getAttribute("n").getValue());
        String t = index.getAttribute("type").getValue();
	// An unrecognised type string leaves type at 0, which is SUBINDEX.
	if (t.equals("subindex")) { 
            type = SUBINDEX;
	} else if (t.equals("p")) { 
	    type = POINT;
	} else if (t.equals("line")) { 
	    type = LINE;
	} else if (t.equals("rectangle")) { 
            type = RECTANGLE;
        }
	// l entries take precedence: nested index entries are read only when no l element is found,
	// and with neither objects is an empty array rather than null.
	XMLElement location = index.getSibling("l");
        if (location == null) {
            location = index.getSibling("index");
            if (location == null) {
                objects = new Location[0];
            } else {
                objects = new Location[location.getCounter()];
                for (int i = 0; i < objects.length; i++) { 
                    objects[i] = new Index(location);
                    location = location.getNextSibling();
                }
            }
        } else {
            objects = new Location[location.getCounter()];
            for (int i = 0; i < objects.length; i++) { 
                objects[i] = new Location(location);
                location = location.getNextSibling();
            }
        }
    }
}
