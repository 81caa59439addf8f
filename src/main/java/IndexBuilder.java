/*
 * Fills an Index while its XML is parsed: each nested index or l element is appended to a Vector
 * in document order and gets its own builder, attributes set the type and name, and closeElement
 * copies the Vector into index.objects. Until closeElement runs, an Index made by Index() has no
 * objects array.
 */
import java.util.Vector;

public class IndexBuilder extends XMLBuilder { 
    Index index;
    Vector objects;

    public XMLBuilder addElement(String name) { 
	if (name.equals("index")) { 
	    Index index = new Index();
	    objects.addElement(index);
	    return new IndexBuilder(index);
	} else if (name.equals("l")) { 
	    Location loc = new Location();
	    objects.addElement(loc);
	    return new LocationBuilder(loc);
        } else {
	    throw new XMLException("<index> or <location> elements expected");
        }
    }

    public void addAttribute(String name, String value) { 
	// Unlike the XMLElement constructor, an unknown type, attribute or child element here throws
	// XMLException.
	if (name.equals("type")) { 
	    if (value.equals("subindex")) { 
		index.type = Index.SUBINDEX;
	    } else if (value.equals("p")) { 
		index.type = Index.POINT;
	    } else if (value.equals("line")) { 
		index.type = Index.LINE;
	    } else if (value.equals("rectangle")) { 
		index.type = Index.RECTANGLE;
	    } else { 
		throw new XMLException("invalid index type: " + value);
	    }
	} else if (name.equals("n")) { 
	    index.name = value;
	} else { 
	    throw new XMLException("\"name\" or \"type\" attributes expected");
        }
    }

    /**
     * Must run after every child has been added, since it copies only what the Vector holds at
     * that moment.
     */
    public void closeElement() { 
        Object[] dst = index.objects = new Location[objects.size()];
        for (int i = 0, n = dst.length; i < n; i++) { 
            dst[i] = objects.elementAt(i);
        }
    }
	
    IndexBuilder(Index index) { 
	this.index = index;
	objects = new Vector();
    }
}
