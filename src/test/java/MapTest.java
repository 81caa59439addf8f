/*
 * Exercises movement on the map canvas of a new phone: the keypad moves a frame on the scaled
 * overview level and the view itself on the detailed level, zoom commands and the star and pound
 * keys switch levels, both stop at the map's edges, a tall screen paints without failing tiles,
 * fast scroll moves by bigger steps, and Quit keeps the position for the next start. press() sends
 * key releases, the event the canvas acts on here.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapTest extends Emulator {
    void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            canvas.keyReleased(key);
        }
    }

    @Test
    public void keysAndZoomCommandsMoveTheFrameAndChangeTheLevel() {
        // A new phone opens in the middle of the map, on the whole map's level.
        assertEquals(BrowserCanvas.INIT_X, canvas.x);
        assertEquals(BrowserCanvas.INIT_Y, canvas.y);
        assertEquals(10, canvas.scale);
        assertTrue(offers(canvas, MapBrowser.ZOOM_IN_CMD));
        assertFalse(offers(canvas, MapBrowser.ZOOM_OUT_CMD));

        // On the scaled level the keys move the frame by a tenth of its size, here 17 screen pixels.
        int frameX = canvas.focusX;
        int frameY = canvas.focusY;
        // '3' moves the frame right and up by one step while the overview's view stays put.
        press('3', 1);
        assertEquals(frameX + 17, canvas.focusX);
        assertEquals(frameY - 17, canvas.focusY);
        assertEquals(BrowserCanvas.INIT_X, canvas.x);

        // The tile is kept to show that zooming in replaces the tile images.
        Image overviewTile = canvas.getImage(0, 0);
        choose(canvas, MapBrowser.ZOOM_IN_CMD);
        assertEquals(2, canvas.level);
        assertNotSame(overviewTile, canvas.getImage(0, 0));
        assertEquals(1, canvas.scale);
        // Zooming in puts the view's origin where the frame stood, now at scale 1.
        assertEquals(frameX + 17, canvas.x);
        assertEquals(frameY - 17, canvas.y);
        assertFalse(offers(canvas, MapBrowser.ZOOM_IN_CMD));
        assertTrue(offers(canvas, MapBrowser.ZOOM_OUT_CMD));

        // On the detailed level they move the view by a quarter screen.
        press('4', 1);
        // A quarter of the 176-pixel screen is 44.
        assertEquals(frameX + 17 - 44, canvas.x);

        // Pound zooms out and places the frame at the detailed view's x; star zooms back in.
        press(Canvas.KEY_POUND, 1);
        assertEquals(1, canvas.level);
        assertEquals(10, canvas.scale);
        assertEquals(frameX + 17 - 44, canvas.focusX);
        assertFalse(offers(canvas, MapBrowser.ZOOM_OUT_CMD));
        press(Canvas.KEY_STAR, 1);
        assertEquals(2, canvas.level);
        choose(canvas, MapBrowser.ZOOM_OUT_CMD);
        assertEquals(1, canvas.level);
    }

    @Test
    public void viewAndFrameStopAtTheMapsEdges() {
        // Moving left and down 1000 times stops at the edges: the overview's 176 rows at scale 10
        // cover 1760 map pixels, so the view stops at IMAGE_HEIGHT - 1760 and the 170-pixel frame
        // at IMAGE_HEIGHT - 170.
        press('7', 1000);
        assertEquals(0, canvas.x);
        assertEquals(BrowserCanvas.IMAGE_HEIGHT - 1760, canvas.y);
        assertEquals(0, canvas.focusX);
        assertEquals(BrowserCanvas.IMAGE_HEIGHT - 170, canvas.focusY);

        press(Canvas.KEY_STAR, 1);
        // On the detailed level the view stops one screen, 176 pixels, before the right and bottom
        // edges.
        press('9', 300);
        assertEquals(BrowserCanvas.IMAGE_WIDTH - 176, canvas.x);
        assertEquals(BrowserCanvas.IMAGE_HEIGHT - 176, canvas.y);
    }

    @Test
    public void aScreenTallerThanTheOverviewPaintsOnlyItsTiles() {
        // 800 rows are more than the overview's 665: a tile that fails to load is reported on System.err.
        PrintStream err = System.err;
        ByteArrayOutputStream failedTiles = new ByteArrayOutputStream();
        System.setErr(new PrintStream(failedTiles));
        try {
            // The canvas paints into a 176x800 image, so rows below the overview have no tile;
            // nothing may be written to System.err.
            canvas.paint(Image.createImage(176, 800).getGraphics());
        } finally {
            System.setErr(err);
        }
        assertEquals("", failedTiles.toString());
    }

    @Test
    public void fastScrollArrowsScrollTheView() {
        // With the flag set, the arrows move the view by a quarter screen at scale 10, 44 x 10 =
        // 440 map pixels; FIRE zooms in, and after it LEFT moves by 44 from the frame's x.
        browser.settings.flags |= Settings.FAST_SCROLL;
        canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(BrowserCanvas.INIT_X + 440, canvas.x);
        canvas.keyReleased(canvas.getKeyCode(Canvas.UP));
        assertEquals(BrowserCanvas.INIT_Y - 440, canvas.y);
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(2, canvas.level);
        canvas.keyReleased(canvas.getKeyCode(Canvas.LEFT));
        assertEquals(canvas.focusX - 44, canvas.x);
    }

    @Test
    public void quitRemembersThePositionForTheNextStart() {
        // Quit after zooming in and moving right three times; start() then opens a new MapBrowser
        // that must restore the view, the level and the zoom commands that fit it.
        choose(canvas, MapBrowser.ZOOM_IN_CMD);
        press('6', 3);
        int x = canvas.x;
        int y = canvas.y;
        choose(canvas, MapBrowser.QUIT_CMD);

        canvas = start().canvas;
        assertEquals(x, canvas.x);
        assertEquals(y, canvas.y);
        assertEquals(2, canvas.level);
        assertEquals(1, canvas.scale);
        assertTrue(offers(canvas, MapBrowser.ZOOM_OUT_CMD));
        assertFalse(offers(canvas, MapBrowser.ZOOM_IN_CMD));
    }
}
