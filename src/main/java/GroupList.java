/*
 * Lists the browser's indices by name in the order of browser.indices, so the selected row number
 * picks that Index. Any command other than BACK with a row selected opens an IndexList for that
 * index with this list as its parent; BACK, or no selected row, returns the display to the map
 * canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class GroupList extends List implements CommandListener { 
    BrowserCanvas canvas;

    GroupList(BrowserCanvas canvas) { 
        super(Locale.current.getResource("Index"), List.IMPLICIT);
        this.canvas = canvas;
        Vector indices = canvas.browser.indices;
        int n = indices.size();
        for (int i = 0; i < n; i++) { 
            append(((Index)indices.elementAt(i)).name, null);
        }
        addCommand(MapBrowser.SELECT_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }


    public void commandAction(Command c, Displayable d) { 
        // An implicit list reports a row choice with its own select command, which is not BACK, so
        // it opens the index too.
        if (c != MapBrowser.BACK_CMD) {
            int i = getSelectedIndex();
            if (i >= 0) { 
                new IndexList(canvas, (Index)canvas.browser.indices.elementAt(i), "", this);
                return;
            }
        } 
        Display.getDisplay(canvas.browser).setCurrent(canvas);
    }
}
