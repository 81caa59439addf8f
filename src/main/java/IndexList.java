import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Shows the entries of an index whose lowercased names start with a prefix, as an implicit list,
 * and handles each command on that list. Search opens a prefix form and back returns to the parent
 * screen. Select-all, or choosing one entry, passes locations to the map canvas, while choosing an
 * entry of a subindex opens a nested list for that child index. Each handler reruns the same
 * prefix filter to map visible rows back to index entries, so list rows and index order must stay
 * in step.
 */
public class IndexList extends List implements CommandListener {
    BrowserCanvas canvas;
    String prefix;
    Index index;
    Displayable parent;
    static final int MAX_LENGTH=32;

    IndexList(BrowserCanvas canvas,Index index,String prefix,Displayable parent) { 
	super(index.name,Choice.IMPLICIT);
	this.canvas = canvas;
	this.index = index;
	this.prefix = prefix;
	this.parent = parent;
	// The prefix is compared against lowercased names, so it must already be lowercase; an empty
	// prefix matches every entry.
	for(int i=0; i<index.objects.length; i++) { 
	    if (index.objects[i].name.toLowerCase().startsWith(prefix)) { 
		append(index.objects[i].name, null);
	    }
	}
	// With no match this list is never made current; an error is shown over the parent instead.
	if (size() == 0) { 
	    canvas.error(Locale.current.getResource("No items"), parent);
	} else { 
	    addCommand(MapBrowser.SEARCH_CMD);
	    addCommand(MapBrowser.SELECT_CMD);
	    addCommand(MapBrowser.BACK_CMD);
	    // Select-all is not offered for a subindex, whose entries are themselves indices, as the
	    // cast in commandAction shows.
	    if (index.type != Index.SUBINDEX) { 
		addCommand(MapBrowser.ALL_CMD);
	    }
	    setCommandListener(this);
	    Display.getDisplay(canvas.browser).setCurrent(this);
	}
    }

    public void commandAction(Command command, Displayable d) { 
	if (command == MapBrowser.SEARCH_CMD) { 
	    new SearchForm(canvas, index, this);
	} else if (command == MapBrowser.BACK_CMD) {
	    Display.getDisplay(canvas.browser).setCurrent(parent);
	} else if (command == MapBrowser.ALL_CMD) {
	    // Selects the entries that the list shows, with the same filter as the constructor.
	    Location[] shown = new Location[size()];
	    // The loop ends once all size() slots are filled, so i stops at the last match and never
	    // runs past it.
	    for (int i = 0, j = 0; j < shown.length; i++) { 
		if (index.objects[i].name.toLowerCase().startsWith(prefix)) { 
		    shown[j++] = index.objects[i];
		}
	    }
	    canvas.setPositions(index, shown);
	    Display.getDisplay(canvas.browser).setCurrent(canvas);
	} else { 
	    int n = getSelectedIndex();
	    if (n >= 0) { 
		int i;
		// Counts matches down from the selected row: row 2 means the third matching entry, as n
		// goes 2, 1, 0, -1 and the loop breaks there.
		for (i = 0; true; i++) { 
		    if (index.objects[i].name.toLowerCase().startsWith(prefix)) { 
			if (--n < 0) { 
			    break;
			}
		    }
		}
		if (index.type == Index.SUBINDEX) { 
		    new IndexList(canvas, (Index)index.objects[i], "", this);
		} else { 
		    // Entries with text or a picture get a detail form first; the others go straight to
		    // the map.
		    if (index.objects[i].info != null || index.objects[i].image != null) { 
			new InfoForm(canvas, index, index.objects[i], this);
		    } else { 
			canvas.setPositions(index, new Location[]{index.objects[i]});
			Display.getDisplay(canvas.browser).setCurrent(canvas);
		    }
		}
	    }
	}
    }
}
