import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text box for a name prefix that opens an IndexList of the matching entries. The last prefix
 * entered is kept in a static field, so later search forms start with it.
 */
public class SearchForm extends TextBox implements CommandListener {
    BrowserCanvas canvas;
    Index index;
    Displayable parent;
    static String prefix = "";
    static final int MAX_LENGTH=32;

    SearchForm(BrowserCanvas canvas,Index index,Displayable parent) { 
	super(Locale.current.getResource("Search prefix"), prefix, MAX_LENGTH, TextField.ANY);
	this.canvas = canvas;
	this.index = index;
	this.parent = parent;
	addCommand(MapBrowser.SEARCH_CMD);
	addCommand(MapBrowser.BACK_CMD);
	setCommandListener(this);
	Display.getDisplay(canvas.browser).setCurrent(this);
    }

    public void commandAction(Command command, Displayable d) { 
	if (command == MapBrowser.SEARCH_CMD) { 
	    prefix = getString();
	    // Lowercased to match IndexList's comparison against lowercased names; the new list makes
	    // itself current only when something matches.
	    new IndexList(canvas, index, prefix.toLowerCase(), this);
	} else { 
	    // Any other command, here only back, returns to the screen that opened the form.
	    Display.getDisplay(canvas.browser).setCurrent(parent);
	}
    }
}
