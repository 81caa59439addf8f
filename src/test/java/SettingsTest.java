/*
 * Covers the settings and text screens: the form shows and saves the flag choices and the locale,
 * a new MapBrowser that opens the store reads what was saved, choosing Russian rebuilds the canvas
 * with relabelled commands, Locale reads labels from its resource files, and Help and About show
 * their texts in HelpForm.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class SettingsTest extends Emulator {
    boolean[] shownFlags(SettingsForm form) {
        // The settings choice is read as three flags.
        boolean[] flags = new boolean[3];
        form.choice.getSelectedFlags(flags);
        return flags;
    }

    @Test
    public void saveKeepsTheFlagsForTheNextStartAndTheFormShowsThemAgain() {
        choose(canvas, MapBrowser.SETTINGS_CMD);
        SettingsForm form = next(browser, canvas, SettingsForm.class);
        // A new phone shows the first flag off and the other two on; saving only the first gives
        // flags equal to FAST_SCROLL.
        assertArrayEquals(new boolean[] {false, true, true}, shownFlags(form));
        form.choice.setSelectedFlags(new boolean[] {true, false, false});
        choose(form, MapBrowser.SAVE_CMD);
        next(browser, form, BrowserCanvas.class);

        // openStore alone, without startApp, reads the saved settings.
        MapBrowser reopened = new MapBrowser();
        reopened.openStore();
        assertEquals(Settings.FAST_SCROLL, reopened.settings.flags);
        choose(canvas, MapBrowser.SETTINGS_CMD);
        // The form opened again from the running app shows the saved flags.
        form = next(browser, canvas, SettingsForm.class);
        assertArrayEquals(new boolean[] {true, false, false}, shownFlags(form));
    }

    @Test
    public void russianRelabelsTheCommandsFromLocaleRu() {
        choose(canvas, MapBrowser.SETTINGS_CMD);
        SettingsForm form = next(browser, canvas, SettingsForm.class);
        // Entry 0 of the locale choice is Russian, as the labels below show.
        form.locale.setSelectedIndex(0, true);
        choose(form, MapBrowser.SAVE_CMD);
        BrowserCanvas russian = next(browser, form, BrowserCanvas.class);
        // Saving a new locale puts a new canvas in browser.canvas; the command labels change on
        // the shared commands, and the four indices are loaded again.
        assertNotSame(canvas, russian);
        assertSame(browser.canvas, russian);
        assertEquals("Выход", MapBrowser.QUIT_CMD.getLabel());
        assertEquals("Улицы", MapBrowser.INDEX_CMD.getLabel());
        assertEquals(4, browser.indices.size());

        MapBrowser reopened = new MapBrowser();
        reopened.openStore();
        assertEquals("ru", reopened.settings.locale);
    }

    @Test
    public void localeRuReadsCyrillicLabels() {
        Locale ru = new Locale("ru");
        // getResource looks up a key in the locale's file; HelpText spans several lines.
        assertEquals("Следующий", ru.getResource("Next"));
        assertEquals("Достопримечательности", ru.getResource("Sights"));
        assertTrue(ru.getResource("HelpText").contains("\n"));
        // locale.xx has a blank line and a line without a colon before its last key.
        assertEquals("Zurueck", new Locale("xx").getResource("Back"));
    }

    @Test
    public void helpAndAboutShowTheirTexts() {
        choose(canvas, MapBrowser.HELP_CMD);
        // Help opens over the canvas and Back returns to it; About reuses HelpForm with its own
        // title and text.
        HelpForm help = next(browser, canvas, HelpForm.class);
        assertEquals("Help", help.getTitle());
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Keys 2 4 6 8 and the arrows move the frame"));
        choose(help, MapBrowser.BACK_CMD);
        next(browser, help, BrowserCanvas.class);

        choose(canvas, MapBrowser.ABOUT_CMD);
        HelpForm about = next(browser, canvas, HelpForm.class);
        assertEquals("About", about.getTitle());
        assertTrue(((StringItem) about.get(0)).getText().startsWith("City map in two zoom levels"));
    }
}
