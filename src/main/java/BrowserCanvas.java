/*
 * Displays a large tiled map at several zoom levels, with a focus frame marking the part that the
 * next zoom-in will fill, and draws the locations of a chosen index over it. x, y, focusX and
 * focusY are in map units of the most detailed level. scale is zoom raised to the number of levels
 * above the current one, and paint divides by it to get screen pixels. Keys and commands move the
 * frame or the view or change level, then check clamps the view to the map and repaints. Tiles are
 * loaded by level, column and row through a small cache, and two timers drive key repeat and
 * selection blinking.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BrowserCanvas extends Canvas implements CommandListener { 
    final static int IMAGE_SIZE = 256;
    final static int IMAGE_CACHE_SIZE = 4;
    /**
     * At the most detailed level the map is 45 by 26 tiles, i.e. 11520 by 6656 map units; other
     * levels show the same area divided by scale.
     */
    final static int IMAGE_WIDTH = IMAGE_SIZE*45;
    final static int IMAGE_HEIGHT = IMAGE_SIZE*26;
    final static int INIT_X = IMAGE_WIDTH/2;
    final static int INIT_Y = IMAGE_HEIGHT/2;
    final static int BLINK_PERIOD = 1000;
    final static int REPEAT_DELAY = 1000;
    final static int REPEAT_PERIOD = 100;
    final static int BACKGROUND_COLOR = 0xFFFFFF;
    final static int SELECTION_COLOR = 0xFD0202;
    final static int FOCUS_COLOR = 0x000000;
    final static int EPSILON = 10;
    final static int SCALE = 10;

    /**
     * Top-left corner of the visible area in map units; a screen pixel is (map coordinate - x) /
     * scale.
     */
    int x, y;
    /**
     * Top-left of the focus frame in map units; zoomIn makes it the new view origin.
     */
    int focusX, focusY;
    /**
     * Frame size in screen pixels, a zoom-th of the screen, so at the next level the framed area
     * fills the screen.
     */
    int focusWidth;
    int focusHeight;
    /**
     * Default offset of the frame from the view origin in map units, restored by check when the
     * frame has left the view.
     */
    int focusX0;
    int focusY0;
    int screenWidth;
    int screenHeight;
    int selectionColor = SELECTION_COLOR;

    MapBrowser browser;

    /**
     * Map units per screen pixel: zoom to the power of (levels - level), and 1 at the most
     * detailed level.
     */
    int scale;
    int level = 1;
    int zoom;
    Image allImage;
    /**
     * The four most recently loaded tiles and their keys, replaced round-robin at imageCachePtr
     * whatever their use.
     */
    Image[]  imageCache = new Image[IMAGE_CACHE_SIZE];
    int[]    imagePos = new int[IMAGE_CACHE_SIZE];
    int      imageCachePtr;
    /**
     * Quarter-screen scroll steps in screen pixels, multiplied by scale when applied to x and y.
     */
    int      stepX;
    int      stepY;
    int      focusStepX;
    int      focusStepY;
    Timer    repeatTimer = new Timer();
    Timer    blinkTimer =  new Timer();
    RepeatTask repeatTask;
    BlinkTask  blinkTask;
    Location[] selection;
    Index        selectionIndex;
    /**
     * Position in selection of the point chosen by NEXT, or -1 when none is chosen.
     */
    int        currSelection;

    boolean nokia6600;

    void error(String msg, final Displayable parent) { 
	Alert alert = new Alert(Locale.current.getResource("Error"));
	alert.setType(AlertType.ERROR);
	alert.setString(msg);
	alert.setTimeout(Alert.FOREVER);
        if (nokia6600) { 
            Display.getDisplay(browser).setCurrent(parent);
            Display.getDisplay(browser).setCurrent(alert, parent);
            alert.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) { 
                    Display.getDisplay(browser).setCurrent(parent);
                }
            });
        } else {  
            Display.getDisplay(browser).setCurrent(alert, parent);
        }
    }

    Image getImage(int col, int row) { 
	// The key holds the level, as each level has its own tiles. The +1 keeps every key nonzero, so
	// the zero-filled imagePos slots never match tile (0,0).
	int pos = (level<<24) + (col<<16) + row + 1;
	// A hit in the four slots avoids reloading the PNG resource.
	for (int i = 0; i < IMAGE_CACHE_SIZE; i++) { 
	    if (imagePos[i] == pos) { 
		return imageCache[i];
	    }
	}
        String imageName = "/"+level + "bilisi" + row + '_' + col + ".png";
	try {            
	    Image image = Image.createImage(imageName);
	    // After four loads the oldest loaded tile is overwritten even if it is still on screen.
	    imageCache[imageCachePtr] = image;
	    imagePos[imageCachePtr] = pos;
	    imageCachePtr = (imageCachePtr+1) % IMAGE_CACHE_SIZE;
	    return image;
        } catch (Exception e) { 
	    System.err.println("Failed to load image " + imageName);
	    // A missing tile yields null, and the caller leaves its place blank.
	    return null;
        }
    }

    /**
     * Example: screenWidth 176, zoom 2 and scale 2 give focusX0 = 88; the frame spans 88 screen
     * pixels, i.e. 176 of the 352 map units shown, so it sits centred.
     */
    void setFocus() { 
	focusX0 = screenWidth*(scale-1)/2;
	focusY0 = screenHeight*(scale-1)/2;
	focusX = x + focusX0;
	focusY = y + focusY0;
    }

    /**
     * Installs a search result for drawing and, for a single location, moves the view onto it;
     * check then clamps the view and repaints.
     */
    void setPositions(Index index, Location[] positions) { 
	selection = positions;
        selectionIndex = index;
	currSelection = -1;
	if (positions.length == 1) { 
	    Location loc = positions[0];
	    // Auto zoom: choose the most detailed level at which the single location still fits
	    // on screen.
	    if ((browser.settings.flags & Settings.AUTO_ZOOM) != 0) { 		
		scale = 1;
		level = browser.levels;
		// Example with zoom 2, screen width 176 and a location 500 units wide: scales 1 and 2 show
		// 176 and 352 units, scale 4 shows 704, so the loop stops two levels above the most
		// detailed one. Level 1 is the floor even if the location still does not fit.
		while ((loc.getWidth() > screenWidth*scale || loc.getHeight() > screenHeight*scale) && level > 1) { 
		    level -= 1;
		    scale *= zoom;
		}
		if (level != 1) { 
		    addCommand(MapBrowser.ZOOM_OUT_CMD);
		}
		if (level != browser.levels) { 
		    addCommand(MapBrowser.ZOOM_IN_CMD);
		}
		setFocus();
	    }	    
	    // Centres the view on the location at the current scale; near a map edge check pulls it
	    // back inside.
	    x = loc.getCenterX() - screenWidth*scale/2;
	    y = loc.getCenterY() - screenHeight*scale/2;
	}
	if (positions.length > 0) { 
	    // Blinking: make the selection blink.
	    if ((browser.settings.flags & Settings.BLINKING) != 0) { 
		startBlinking();
	    }
	    addCommand(MapBrowser.CLEAN_CMD);
	    addCommand(MapBrowser.NEXT_CMD);
	}
	check();
    }

    /**
     * Any running task is cancelled first, so at most one task flips the colour each BLINK_PERIOD.
     */
    void startBlinking() { 
	stopBlinking();
	blinkTask= new BlinkTask(this);
	blinkTimer.schedule(blinkTask, BLINK_PERIOD, BLINK_PERIOD);
    }

    void stopBlinking() { 
	if (blinkTask != null) { 
	    blinkTask.cancel();
	    blinkTask = null;
	}
    }

    BrowserCanvas(MapBrowser browser) {
	this.browser = browser;
	setCommandListener(this);
	addCommand(MapBrowser.INDEX_CMD);
	addCommand(MapBrowser.SETTINGS_CMD);
	addCommand(MapBrowser.HELP_CMD);
	addCommand(MapBrowser.ABOUT_CMD);
	addCommand(MapBrowser.QUIT_CMD);
        screenWidth = getWidth();
        screenHeight = getHeight();
	stepX = screenWidth/4;
	stepY = screenHeight/4;
	zoom = browser.zoom;
	scale = 1;
	x = browser.settings.x;
	y = browser.settings.y;
	level = 1;
	focusWidth = screenWidth / zoom;
	focusHeight = screenHeight / zoom;
	focusStepX = focusWidth / zoom;
	focusStepY = focusHeight / zoom;
	// Runs levels - 1 times, so with 3 levels and zoom 2 the starting level 1 has scale 4.
	for (int i = browser.levels; --i != 0; ) { 
	    scale *= zoom;
	}
	// The remembered unscaled level (Settings.ZOOM_IN) opens on the most detailed level.
	if ((browser.settings.flags & Settings.ZOOM_IN) != 0) { 
	    scale = 1;
	    level = browser.levels;
	}
	if (level != 1) { 
	    addCommand(MapBrowser.ZOOM_OUT_CMD);
	}
	if (scale != 1) { 
	    addCommand(MapBrowser.ZOOM_IN_CMD);
	}
	setFocus();
	Display.getDisplay(browser).setCurrent(this);
    }

    protected void paint(Graphics g) { 	
	if (level == 1) { 
	    g.setColor(BACKGROUND_COLOR);
	    g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}
	// Clip converted to pixels of the scaled map and clamped to its last pixel, so no tile past
	// the edge is requested. Example: at scale 4 the map is 2880 pixels wide, so columns go at
	// most to 2879/256 = 11.
	int x0 = x/scale + g.getClipX();
	int y0 = y/scale + g.getClipY();
	int x1 = x0 + g.getClipWidth()-1;
	int y1 = y0 + g.getClipHeight()-1;
	if (x1 >= IMAGE_WIDTH/scale) { 
	    x1 = IMAGE_WIDTH/scale-1;
	}
	if (y1 >= IMAGE_HEIGHT/scale) { 
	    y1 = IMAGE_HEIGHT/scale-1;
	}

	// Each tile overlapping the clip is drawn at its own position minus the scaled view origin.
	for (int col = x0/IMAGE_SIZE; col <= x1/IMAGE_SIZE; col++) { 
	    for (int row = y0/IMAGE_SIZE; row <= y1/IMAGE_SIZE; row++) { 
		Image image = getImage(col, row);
		if (image != null) { 
		    g.drawImage(image, col*IMAGE_SIZE - x/scale, row*IMAGE_SIZE - y/scale, 
				Graphics.TOP|Graphics.LEFT);
		}
	    }
	}
	// The frame is drawn on every level but the most detailed, where there is nothing to zoom
	// into.
	if (level != browser.levels) { 
	    g.setColor(FOCUS_COLOR);
	    g.setStrokeStyle(Graphics.SOLID);
	    g.drawRect((focusX-x)/scale, (focusY-y)/scale, focusWidth, focusHeight);
	}
	if (selection != null) { 
	    g.setStrokeStyle(Graphics.SOLID);
	    g.setColor(selectionColor);
	    for (int i = 0; i < selection.length; i++) { 
		Location loc = selection[i];
		switch (selectionIndex.type) { 
		  // A point is a cross with arms of EPSILON pixels; the one chosen by NEXT also gets a
		  // circle.
		  case Index.POINT:
		    g.drawLine((loc.points[0] - x)/scale-EPSILON, (loc.points[1] - y)/scale,
			       (loc.points[0] - x)/scale+EPSILON, (loc.points[1] - y)/scale);
		    g.drawLine((loc.points[0] - x)/scale, (loc.points[1] - y)/scale-EPSILON,
			       (loc.points[0] - x)/scale, (loc.points[1] - y)/scale+EPSILON);
		    if (i == currSelection) {
			g.drawArc((loc.points[0] - x)/scale-EPSILON, (loc.points[1] - y)/scale-EPSILON,
				  EPSILON*2, EPSILON*2, 0, 360);
		    }
		    break;
		  // points[0..1] and points[2..3] are opposite corners; +1 makes the outline include the
		  // far corner.
		  case Index.RECTANGLE:
		    g.drawRect((loc.points[0] - x)/scale, (loc.points[1] - y)/scale,
			       (loc.points[2] - loc.points[0])/scale+1, (loc.points[3] - loc.points[1])/scale+1);
		    break;
		  // points holds x, y pairs drawn as a connected line; a single pair draws nothing.
		  case Index.LINE:
		    for (int j = 2; j < loc.points.length; j += 2) { 
			g.drawLine((loc.points[j-2] - x)/scale, (loc.points[j-1] - y)/scale,
			       (loc.points[j] - x)/scale, (loc.points[j+1] - y)/scale);
		    }
		}
	    }
	}
    }

    /**
     * Enters the next more detailed level at the frame's position, so the framed area fills the
     * screen. Returns false at scale 1; callers run check to clamp and repaint.
     */
    boolean zoomIn() { 
	if (scale == 1) { 
	    return false;
	}
	level += 1;
	scale /= zoom;
	x = focusX;
	y = focusY;
	addCommand(MapBrowser.ZOOM_OUT_CMD);
	if (scale == 1) { 
	    removeCommand(MapBrowser.ZOOM_IN_CMD);
	} else { 
	    setFocus();
	}
	return true;
    }

    /**
     * Moves to the less detailed level and frames the previous view. Example: zoom 2, screenWidth
     * 176, scale going from 1 to 2 with x = 1000: focusX = 1000, focusX0 = 88, x = 912, so the
     * frame is drawn at (1000 - 912)/2 = 44 pixels, 88 wide, centred. Returns false at level 1.
     */
    boolean zoomOut() { 
	if (level == 1) {
	    return false;
	}
	scale *= zoom;
	level -= 1;
	focusX = x;
	focusY = y;
	focusX0 = screenWidth*(scale-1)/2;
	focusY0 = screenHeight*(scale-1)/2;
	x -= focusX0;
	y -= focusY0;
	addCommand(MapBrowser.ZOOM_IN_CMD);
	if (level == 1) { 
	    removeCommand(MapBrowser.ZOOM_OUT_CMD);
	}
	return true;
    }

    /**
     * FIRE toggles: from the most detailed level it zooms out, from any other it zooms in.
     */
    void zoom() { 
	if (scale == 1) { 
	    zoomOut();
        } else {
	    zoomIn();
        }
    }

    public void commandAction(Command c, Displayable d) { 
	if (c == MapBrowser.QUIT_CMD) { 
	    browser.quit();
	} else if (c == MapBrowser.ABOUT_CMD) {
	    new HelpForm(browser, Locale.current.getResource("About"), 
                         Locale.current.getResource("AboutText"), this);
	} else if (c == MapBrowser.HELP_CMD) {
	    new HelpForm(browser, Locale.current.getResource("Help"), 
                         Locale.current.getResource("HelpText"), this);
	} else if (c == MapBrowser.ZOOM_IN_CMD) {
	    zoomIn();
	    check();
	} else if (c == MapBrowser.ZOOM_OUT_CMD) {
	    zoomOut();
	    check();
	} else if (c == MapBrowser.INDEX_CMD) { 
	    new GroupList(this);
	} else if (c == MapBrowser.CLEAN_CMD) { 
	    selection = null;
	    stopBlinking();
	    removeCommand(MapBrowser.CLEAN_CMD);
	    removeCommand(MapBrowser.NEXT_CMD);
	    removeCommand(MapBrowser.INFO_CMD);
	} else if (c == MapBrowser.NEXT_CMD) { 
	    nextPoint();
	    repaint();
	} else if (c == MapBrowser.INFO_CMD) { 
	    pointInfo();
	} else if (c == MapBrowser.SETTINGS_CMD) { 
	    new SettingsForm(this);
	}
    }

    /**
     * Sends a held key to keyAction again at each timer tick.
     */
    static class  RepeatTask extends TimerTask { 
	private final BrowserCanvas canvas;

	int keyCode;

	RepeatTask(BrowserCanvas canvas, int keyCode) { 
	    this.canvas = canvas;
	    this.keyCode = keyCode;
	}
	public void run() { 
	    // The key's action runs in the event thread, in turn with painting and commands.
	    Display.getDisplay(canvas.browser).callSerially(new Runnable() { 
		    public void run() { 
			canvas.keyAction(keyCode);
		    }
		});
	}
    }

    static class BlinkTask extends TimerTask { 
	private final BrowserCanvas canvas;

	BlinkTask(BrowserCanvas canvas) { 
	    this.canvas = canvas;
	}
	public void run() { 
	    // XOR with 0xFFFFFF inverts each RGB channel, so the colour alternates between
	    // SELECTION_COLOR and its complement each period; the change is made on the timer thread
	    // and repaint queues the redraw.
	    canvas.selectionColor ^= 0xFFFFFF;
	    canvas.repaint();
	}
    }

   /**
    * Pressing only arms a repeat that fires after REPEAT_DELAY and then every REPEAT_PERIOD; a new
    * press cancels the previous one. Example: holding 1.5 s gives repeats at 1000, 1100 ... 1500
    * ms plus one action on release.
    */
   public void keyPressed(int keyCode) { 
	if (repeatTask != null) { 
	    repeatTask.cancel();
	}
	repeatTask = new RepeatTask(this, keyCode);
	repeatTimer.schedule(repeatTask, REPEAT_DELAY, REPEAT_PERIOD);
    }

   public void keyReleased(int keyCode) { 
	// The key acts here once, so a short tap moves exactly once.
	keyAction(keyCode);
	if (repeatTask != null) { 
	    repeatTask.cancel();
	    repeatTask = null;
	}
    }

    /**
     * Opens details for the point chosen by NEXT; returns false when none is chosen.
     */
    private boolean pointInfo() { 
	if (selection != null) { 
	    if (currSelection >= 0) { 
		Location loc = selection[currSelection];
		new InfoForm(this, selectionIndex, loc, this);
		return true;
	    }
	}
	return false;
    }

    /**
     * Advances currSelection cyclically to the next point inside the visible area, trying each
     * point at most once. Example: 3 points with currSelection 1 try 2, 0, then 1. With none
     * visible it becomes -1 and false is returned.
     */
    private boolean nextPoint() { 
	if (selection != null && selectionIndex.type == Index.POINT) { 
	    for (int i = 0; i < selection.length; i++) { 
		if (++currSelection == selection.length) { 
		    currSelection = 0;
		} 
		Location loc = selection[currSelection];
		if (loc.points[0] >= x && loc.points[0] - x < screenWidth*scale &&
		    loc.points[1] >= y && loc.points[1] - y < screenHeight*scale) {
		    addCommand(MapBrowser.INFO_CMD);
		    return true;
		}
	    }
	    currSelection = -1;
	}
	return false;
    }

    /**
     * Digits move in eight directions, * and # zoom, and other keys go through game actions; a
     * move shifts the frame when scaled and the view at scale 1.
     */
    private void keyAction(int keyCode) { 
	int dx = 0;
	int dy = 0;
	switch (keyCode) { 
	  case '2':
	    dy = -1;
	    break;
	  case '4':
	    dx = -1;
	    break;
	  case '6':
	    dx = 1;
	    break;
	  case '8':
	    dy = 1;
	    break;
	  case '7':
	    dx = -1;
	    dy = 1;
	    break;
	  case '9':
	    dx = 1;
	    dy = 1;
	    break;
	  case '3':
	    dx = 1;
	    dy = -1;
	    break;
	  case '1':
	    dx = -1;
	    dy = -1;
	    break;
	  case KEY_STAR:
	    if (zoomIn()) {
		check();
	    }
	    return;

	  case KEY_POUND:
	    if (zoomOut()) {
		check();
	    }
	    return;

	  default:
	    // Fast Scroll: arrow keys scroll the map a quarter screen at a time instead of moving
	    // the focus frame.
	    if ((browser.settings.flags & Settings.FAST_SCROLL) != 0) { 
		dx = stepX * scale;
		dy = stepY * scale;
		switch (getGameAction(keyCode)) { 
		  case DOWN:
		    y += dy;
		    break;
		  case LEFT:
		    x -= dx;
		    break;
		  case RIGHT:
		    x += dx;
		    break;
		  case UP:
		    y -= dy;
		    break;
		  case FIRE:
		    zoom();
		    check();
		    return;
		  default:
		    return;
		}
		check();
		return;
	    }

	    switch (getGameAction(keyCode)) { 
	      case UP:
		dy = -1;
		break;
	      case DOWN:
		dy = 1;
		break;
	      case LEFT:
		dx = -1;
		break;
	      case RIGHT:
		dx = 1;
		break;
	      case FIRE:
		zoom();
		check();
		return;
	    }
	}
	if (scale != 1) { 
	    boolean redrawAll = false;
	    // The frame moves a zoom-th of its own size, e.g. 44 screen pixels for a 176-pixel screen
	    // and zoom 2.
	    focusX += dx*focusWidth*scale/zoom;
	    focusY += dy*focusHeight*scale/zoom;
	    // When the frame leaves the view, the view scrolls a quarter screen toward it and the
	    // frame shifts by the same amount the other way; at the map edge the view is pinned at 0.
	    if (focusX < x) { 
		redrawAll = true;
		x -= stepX*scale;
		focusX += stepX*scale;
		if (x < 0) {
		    focusX += x;
		    x = 0;
		    if (focusX < 0) { 
			focusX = 0;
		    }
		}
	    }
	    // The frame's right edge is past the view's; the view is then limited to end at
	    // IMAGE_WIDTH and the frame to lie inside it.
	    if (focusX - x > (screenWidth-focusWidth)*scale) {
		redrawAll = true;
		x += stepX*scale;
		focusX -= stepX*scale;
		if (x + screenWidth*scale > IMAGE_WIDTH) { 
		    focusX += x + screenWidth*scale - IMAGE_WIDTH;
		    x = IMAGE_WIDTH - screenWidth*scale;
		    if (focusX + focusWidth*scale > IMAGE_WIDTH) {
			focusX = IMAGE_WIDTH - focusWidth*scale;
		    }
		}
	    }
	    // The same rules apply vertically with stepY and IMAGE_HEIGHT.
	    if (focusY < y) { 
		redrawAll = true;
		y -= stepY*scale;
		focusY += stepY*scale;
		if (y < 0) {
		    focusY += y;
		    y = 0;
		    if (focusY < 0) { 
			focusY = 0;
		    }
		}
	    }
	    if (focusY - y > (screenHeight-focusHeight)*scale) {
		redrawAll = true;
		y += stepY*scale;
		focusY -= stepY*scale;
		if (y + screenHeight*scale > IMAGE_HEIGHT) { 
		    focusY += y + screenHeight*scale - IMAGE_HEIGHT;
		    y = IMAGE_HEIGHT - screenHeight*scale;
		    if (focusY + focusHeight*scale > IMAGE_HEIGHT) {
			focusY = IMAGE_HEIGHT - focusHeight*scale;
		    }
		}
	    }
	    // A scroll needs a full repaint; otherwise only the area covering the frame's old and new
	    // positions is redrawn: frame size plus one step plus 2 pixels, starting at the old
	    // position when moving right or down.
	    if (redrawAll) { 
		repaint();
	    } else { 
		repaint(((dx <= 0 ? focusX : focusX - focusWidth*scale/zoom) - x)/scale, 
			((dy <= 0 ? focusY : focusY - focusHeight*scale/zoom) - y)/scale, 
			focusWidth+focusWidth/zoom+2, focusHeight+focusHeight/zoom+2);
	    }
	} else { 
	    // no scaling
	    x += dx*stepX;
	    y += dy*stepY;
	    check();
	}
    }

    /**
     * Clamps the view to the map at the current scale and, at scaled levels, puts a frame lying
     * outside the view back at its default offset, then repaints. The x < 0 test comes last, so a
     * view wider than the map ends at 0.
     */
    private void check() {
	if (x + screenWidth*scale > IMAGE_WIDTH ) {
	    x = IMAGE_WIDTH - screenWidth*scale;
	}
	if (x < 0 ) {
	    x = 0;
	}
	if (y + screenHeight*scale > IMAGE_HEIGHT) {
	    y = IMAGE_HEIGHT-screenHeight*scale;
	}
	if (y < 0 ) {
	    y = 0;
	}
	if (scale != 1 && 
	    (focusX < x || focusX - x > (screenWidth-focusWidth)*scale ||
	     focusY < y || focusY - y > (screenHeight-focusHeight)*scale)) { 
	    focusX = x + focusX0;
	    focusY = y + focusY0;
	}
	repaint();
    }
}
