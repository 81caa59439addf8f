/*
 * Drives the first start on a phone with no record stores: the app asks for a password, refuses
 * empty and wrong ones with alerts, and only after changePassword has written its record does a
 * new start show the logo and then the map. records() counts the records of the store that holds
 * the password.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class ActivationTest {
    @Before
    public void newPhone() {
        Emulator.clearStores();
    }

    /**
     * Opens the store without creating it and closes it in finally, so the count reads the store
     * as the app left it.
     */
    static int records() throws Exception {
        RecordStore store = RecordStore.openRecordStore(MapBrowser.PSTORE_NAME, false);
        try {
            return store.getNumRecords();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void emptyAndWrongPasswordsAreRefusedAndWriteNoRecord() throws Exception {
        MapBrowser browser = new MapBrowser();
        browser.startApp();
        SetPasswordForm form = Emulator.next(browser, null, SetPasswordForm.class);

        // Enter with the answer field still empty gives the empty-password alert.
        Emulator.choose(form, MapBrowser.ENTER_CMD);
        Alert alert = Emulator.next(browser, form, Alert.class);
        assertEquals(MapBrowser.EMPTY_PASSWORD, alert.getString());

        form.answer.setString("guess");
        Emulator.choose(form, MapBrowser.ENTER_CMD);
        // The second alert is awaited from the first, since that alert is the screen showing.
        alert = Emulator.next(browser, alert, Alert.class);
        assertEquals(MapBrowser.ERROR, alert.getString());
        assertEquals(0, records());
    }

    @Test
    public void afterChangePasswordTheNextStartPassesTheDeviceCheck() throws Exception {
        MapBrowser first = new MapBrowser();
        first.startApp();
        Emulator.next(first, null, SetPasswordForm.class);
        // What the form hands on once its check passes: the platform, which for a platform of no
        // listed vendor is also the device identifier.
        String platform = System.getProperty("microedition.platform");
        first.changePassword(platform, platform);
        assertEquals(1, records());

        MapBrowser browser = new MapBrowser();
        browser.startApp();
        ShowLogoCanvas logo = Emulator.next(browser, null, ShowLogoCanvas.class);
        // Reads the MIDlet's own destroyed field: the check on the second start must not end the
        // app.
        assertFalse((Boolean) Emulator.field(MIDlet.class, "destroyed", browser));
        // The 97x128 logo stands in the middle of the 176x176 screen: rows above it keep the ground.
        Image screen = Image.createImage(176, 176);
        Graphics g = screen.getGraphics();
        g.fillRect(0, 0, 176, 176);
        logo.paint(g);
        int[] column = new int[176];
        screen.getRGB(column, 0, 1, 88, 0, 1, 176);
        assertEquals(0, column[23] & 0xFFFFFF);
        assertEquals(0xFFFFFF, column[24] & 0xFFFFFF);
        assertEquals(0xFFFFFF, column[151] & 0xFFFFFF);
        assertEquals(0, column[152] & 0xFFFFFF);
        // Any key release leaves the logo for the map, which then holds the four shipped indices.
        logo.keyReleased(0);
        Emulator.next(browser, logo, BrowserCanvas.class);
        assertEquals(4, browser.indices.size());
    }
}
