/*
 * Edits display options and language. Checkboxes mirror the FAST_SCROLL, AUTO_ZOOM and BLINKING
 * bits of the browser's settings, and an exclusive list picks one supported locale. On Save the
 * flags are rebuilt from the checkboxes. A changed language reloads the locale and index and
 * redisplays the map; otherwise settings are saved and the canvas is shown again.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsForm extends Form implements CommandListener {
    BrowserCanvas canvas;
    ChoiceGroup choice;
    ChoiceGroup locale;
    boolean[] selected;

    SettingsForm(BrowserCanvas canvas) { 
        super(Locale.current.getResource("Settings"));
        this.canvas = canvas;
        int flags = canvas.browser.settings.flags;

        choice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String[] { 
            Locale.current.getResource("Fast Scroll"), 
            Locale.current.getResource("Auto zoom"),
            Locale.current.getResource("Blinking") },
            null);
        // Index order 0 fast scroll, 1 auto zoom, 2 blinking must match the choice strings;
        // commandAction refills this same array with getSelectedFlags.
        selected = new boolean[3];
        selected[0] = (flags & Settings.FAST_SCROLL) != 0;
        selected[1] = (flags & Settings.AUTO_ZOOM) != 0;
        selected[2] = (flags & Settings.BLINKING) != 0;
        choice.setSelectedFlags(selected);

        locale = new ChoiceGroup(Locale.current.getResource("Locale"), ChoiceGroup.EXCLUSIVE, 
                                 Locale.SUPPORTED_LANGUAGES, null);
        for (int i = 0; i < Locale.SUPPORTED_LOCALES.length; i++)
 {
            // If the current language matches no supported code, no entry is selected explicitly
            // here.
            if (Locale.SUPPORTED_LOCALES[i].equals(Locale.current.getLanguage()))
 {
                locale.setSelectedIndex(i, true);
                break;
            }
        }
        
        append(choice);
        append(locale);
        addCommand(MapBrowser.SAVE_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }

    public void commandAction(Command c, Displayable s) { 
        if (c == MapBrowser.SAVE_CMD) { 
            choice.getSelectedFlags(selected);
            // Starting from zero means any bit without a checkbox, such as ZOOM_IN, is cleared on
            // save; fast scroll plus blinking gives 1|8 = 9.
            int flags = 0;
            if (selected[0]) { 
                flags |= Settings.FAST_SCROLL;
            }
            if (selected[1]) { 
                flags |= Settings.AUTO_ZOOM;
            }
            if (selected[2]) { 
                flags |= Settings.BLINKING;
            }
            MapBrowser mb = canvas.browser;                
            mb.settings.flags = flags;
            String lang = Locale.SUPPORTED_LOCALES[locale.getSelectedIndex()];
            // The early return skips showing the canvas, leaving showMap to decide the screen
            // after the new locale and index are loaded.
            if (!lang.equals(mb.settings.locale)) {
                mb.settings.locale = lang;
                mb.setLocale();
                mb.loadIndex();
                mb.rememberPosition();
                mb.showMap();
                return;
            }
            canvas.browser.saveSettings();
        }
        Display.getDisplay(canvas.browser).setCurrent(canvas);
    }
}
