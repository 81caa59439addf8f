/**
 * A named place with optional info text and image, plus a polyline of points stored flat as x,y
 * pairs. Helpers give its bounding width and height and the midpoint between its first and last
 * point.
 */
public class Location { 
    String name;
    short[] points;
    String info;
    String image;
    
    Location() {}

    Location(String name) { 
	this.name = name;
    }    

    Location(XMLElement elem) { 
	name = elem.getAttribute("n").getValue();
	XMLElement point = elem.getSibling("p");
	// The array is sized from getCounter() of the first point element, then that many siblings are
	// walked in order.
	points = new short[point.getCounter()*2];
	for (int i = 0; i < points.length; i += 2) { 
	    points[i] = (short)point.getAttribute("x").getIntValue();
	    points[i+1] = (short)point.getAttribute("y").getIntValue();
	    point = point.getNextSibling();
	}
	XMLAttribute imageAttr = elem.getAttribute("image");
	if (imageAttr != null) { 
	    image = imageAttr.getValue();
	}
	info = elem.getValue();
    }	    

    int getWidth() { 
	int min = Integer.MAX_VALUE;
	int max = Integer.MIN_VALUE;	    
	// Even indices hold x, so x values 3, 9 and 5 give a width of 6.
	for (int i = 0; i < points.length; i += 2) { 
	    if (points[i] < min) { 
		min = points[i];
	    }
	    if (points[i] > max) { 
		max = points[i];
	    }
	}
	return max-min;
    }

    int getHeight() { 
	int min = Integer.MAX_VALUE;
	int max = Integer.MIN_VALUE;	    
	for (int i = 1; i < points.length; i += 2) { 
	    if (points[i] < min) { 
		min = points[i];
	    }
	    if (points[i] > max) { 
		max = points[i];
	    }
	}
	return max-min;
    }

    int getCenterX() { 
	// This is the midpoint of the first and last points, not of the bounding box: for points
	// (0,0), (10,0) and (4,0) it gives x 2.
	return (points[0] + points[points.length-2])/2;
    }

    int getCenterY() { 
	return (points[1] + points[points.length-1])/2;
    }    
}
