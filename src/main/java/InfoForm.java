import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

/**
 * Detail screen for one location: shows its info text, or its category when it has none, plus an
 * optional bundled image, and offers a way back to the caller or onto the map.
 */
public class InfoForm extends Form implements CommandListener {
    BrowserCanvas canvas;
    Index index;
    Location loc;
    Displayable parent;

    InfoForm(BrowserCanvas canvas,Index index,Location loc,Displayable parent) { 
	super(loc.name);
	this.canvas = canvas;
	this.index = index;
	this.loc = loc;
	this.parent = parent;
	// Without info text, the line shows the localized name of the owning index.
	append(loc.info == null
	    ? Locale.current.getResource("Category") + ": " + Locale.current.getResource(index.name)
	    : loc.info);
	if (loc.image != null) {
            try {
                // The image name is looked up as a resource from the root; if it is missing or
                // cannot be decoded, the form simply stays text-only.
                Image image = Image.createImage("/" + loc.image);
                append(new ImageItem(null, image, Item.LAYOUT_DEFAULT, null));
            } catch (Exception error) { 
                // Ignore
            }
	}
	addCommand(MapBrowser.MAP_CMD);
	addCommand(MapBrowser.BACK_CMD);
	setCommandListener(this);
	Display.getDisplay(canvas.browser).setCurrent(this);
    }

    public void commandAction(Command command, Displayable d) { 
	if (command == MapBrowser.BACK_CMD) {
	    Display.getDisplay(canvas.browser).setCurrent(parent);
	} else if (command == MapBrowser.MAP_CMD) {
	    // Hands the canvas this single location along with its index, the same call IndexList
	    // makes for a single pick without details.
	    canvas.setPositions(index, new Location[]{loc});
	    Display.getDisplay(canvas.browser).setCurrent(canvas);
	}
    }
}
