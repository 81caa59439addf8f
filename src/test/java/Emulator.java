import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The MIDP host for the tests: MicroEmulator without a display, set up as its Headless runner
 * does, with the record stores in memory. Its subclasses start each test on the map of a new phone.
 */
abstract class Emulator {
    MapBrowser browser;
    BrowserCanvas canvas;

    @Before
    public void startMap() {
        // The store is cleared before start(), so openStore finds no saved position or settings.
        clearStores();
        browser = start();
        canvas = browser.canvas;
    }

    static {
        // The emulator's window derives the locale from Java's; in-process nothing sets it.
        System.setProperty("microedition.locale", "en-US");
        // Headless keeps its emulator in a private field; "--rms memory" keeps the record stores
        // in memory.
        try {
            Field emulator = Headless.class.getDeclaredField("emulator");
            emulator.setAccessible(true);
            ((Common) emulator.get(new Headless())).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        } catch (ReflectiveOperationException x) {
            // A failed set-up makes every test class that uses Emulator fail when it is loaded.
            throw new ExceptionInInitializerError(x);
        }
    }

    /** A new phone: no record store left by an earlier test. */
    static void clearStores() {
        MIDletBridge.getRecordStoreManager().deleteStores();
    }

    /** The start behind the activation check, as ShowLogoCanvas makes it. */
    static MapBrowser start() {
        MapBrowser browser = new MapBrowser();
        Displayable before = Display.getDisplay(browser).getCurrent();
        browser.openStore();
        browser.setLocale();
        browser.showMap();
        next(browser, before, BrowserCanvas.class);
        return browser;
    }

    /** Waits for the screen that setCurrent shows a moment later: one of the type, other than from. */
    static <T extends Displayable> T next(MapBrowser browser, Displayable from, Class<T> type) {
        // setCurrent may take effect later, so the display is polled every 20 ms for up to 5
        // seconds.
        long end = System.currentTimeMillis() + 5000;
        Displayable current = Display.getDisplay(browser).getCurrent();
        while ((current == from || !type.isInstance(current)) && System.currentTimeMillis() < end) {
            sleep(20);
            current = Display.getDisplay(browser).getCurrent();
        }
        // After 5 seconds without the screen, the test fails and names what is showing.
        assertTrue("expected " + type.getSimpleName() + ", showing " + current, current != from && type.isInstance(current));
        return type.cast(current);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException x) {
            throw new RuntimeException(x);
        }
    }

    /** Chooses a command on a screen, as the phone's soft keys do. */
    static void choose(Displayable screen, Command command) {
        ((CommandListener) screen).commandAction(command, screen);
    }

    /** Selects the list's item with that text and chooses Select. */
    static void select(List list, String item) {
        // Only the first item with that text is chosen; if none matches, the test fails.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                choose(list, MapBrowser.SELECT_CMD);
                return;
            }
        }
        throw new AssertionError(item + " is not listed");
    }

    static boolean offers(Displayable screen, Command command) {
        // getCommands is not public in the emulator's Displayable, so it is called by reflection;
        // it returns a Vector.
        return ((Vector<?>) invoke(Displayable.class, "getCommands", screen)).contains(command);
    }

    /** The screen that the shown alert returns to. */
    static Displayable underAlert() {
        // A null target works only because nextDisplayable is a static field of the emulator's
        // Alert.
        return (Displayable) field(Alert.class, "nextDisplayable", null);
    }

    /**
     * getDeclaredField finds only fields declared in type itself, so type must be the declaring
     * class. Pass a null target for static fields.
     */
    static Object field(Class<?> type, String name, Object target) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Only methods without parameters, declared in type itself, can be called this way.
     */
    static Object invoke(Class<?> type, String name, Object target) {
        try {
            Method method = type.getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException x) {
            throw new RuntimeException(x);
        }
    }
}
