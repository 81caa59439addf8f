/*
 * Shows a splash image for SHOW_LOGO_DELAY (3000 ms), then starts the browser by opening the
 * store, applying the locale and showing the map. A key release or the timer task can trigger
 * startup. The done flag is checked and set under showLogoMonitor, so only the first trigger runs
 * it. If the image fails to load, startup runs at once and the canvas is never shown.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShowLogoCanvas extends Canvas {
    MapBrowser     browser;
    Image          logoImage;
    Timer          logoTimer = new Timer();
    boolean        done;
    ShowLogoTask   showLogoTask;
    Object         showLogoMonitor = new Object();

    static final int SHOW_LOGO_DELAY = 3000;
    
    ShowLogoCanvas(MapBrowser browser) 
 {
        this.browser = browser;
        try { 
            logoImage = Image.createImage("/logo.png");
        } catch (Exception io) {
            System.out.println("Failed to show logo: " + io);
            logoTimer.cancel();
            browser.openStore();
            browser.setLocale();
            browser.showMap();
            return;
        }
        showLogoTask = new ShowLogoTask(this);
        logoTimer.schedule(showLogoTask, SHOW_LOGO_DELAY);
        Display.getDisplay(browser).setCurrent(this);
    }

    protected void paint(Graphics g) {
        // Centres the image assuming a 97x128 logo.
        int left = getWidth() - 97;
        int top = getHeight() - 128;
        // Halving the spare space centres the image: on a 176x208 screen, left = 79/2 = 39 and top
        // = 80/2 = 40; negative space is clamped so the image starts at the corner.
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        g.drawImage(logoImage, left/2, top/2, Graphics.TOP|Graphics.LEFT);
    }

    public void keyReleased(int keyCode) {
        synchronized (showLogoMonitor) {
            if (done)
                return;
            done = true;
        }
        // Cancelling the timer stops a still-pending ShowLogoTask from firing after a key has
        // already started the browser.
        logoTimer.cancel();
        browser.openStore();
        browser.setLocale();
        browser.showMap();
    }

    static class ShowLogoTask extends TimerTask {
        private final ShowLogoCanvas canvas;
        
        ShowLogoTask(ShowLogoCanvas canvas) { 
            this.canvas = canvas;
        }

        public void run() { 
            synchronized (canvas.showLogoMonitor) { 
                if (canvas.done)
                    return;            
                canvas.done = true;
            }
            canvas.logoTimer.cancel();
            canvas.browser.openStore();
            canvas.browser.setLocale();
            canvas.browser.showMap(); 
        }
    }
}
