import java.util.Vector;

/**
 * Fills an existing Location from parser callbacks. Attributes set name and image, and the element
 * text sets info. Each nested point element pushes its x and y strings into a shared vector.
 * Closing the element parses those strings into the flat short array.
 */
public class LocationBuilder extends XMLBuilder { 
    Location location;
    Vector points;

    public XMLBuilder addElement(String element) { 
	if (element.equals("p")) { 
	    return new XMLBuilder() { 
		private String x;
		private String y;

                public void addAttribute(String key, String value) { 
		    if (key.equals("x")) { 
			x = value;
		    } else if (key.equals("y")) { 
			y = value;
		    } else { 
			throw new XMLException("\"x\" or \"y\" attributes expected");
		    }
		}
		
		public void closeElement() { 
		    // x then y is always pushed, even if an attribute was absent, so pairs stay aligned; a
		    // null then fails parsing at close.
		    points.addElement(x);
		    points.addElement(y);
		}
	    };
	} else { 
	    throw new XMLException("<point> elements expected");
	}
    }

    public void addAttribute(String key, String value) { 	
	if (key.equals("n")) { 
	    location.name = value;
	} else if (key.equals("image")) { 
	    location.image = value;
	} else { 
	    throw new XMLException("\"name\" or \"type\" attributes expected");
	}
    }

    public void setValue(String value) { 
	location.info = value;
    }

    public void closeElement() throws NumberFormatException { 
	// Any value outside the short range, or null, makes parseShort throw NumberFormatException,
	// which this method declares.
	short[] dst = location.points = new short[points.size()];
	for (int i = 0, n = dst.length; i < n; i++) { 
	    dst[i] = Short.parseShort((String)points.elementAt(i));
	}
    }

    LocationBuilder(Location location) { 
	this.location = location;
	points = new Vector();
    }
}
