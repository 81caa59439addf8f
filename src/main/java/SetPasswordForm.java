/*
 * Shows a password form and, on Enter, checks the typed text against a fixed string. If it
 * matches, a device identifier is read from system properties and handed, with the platform name,
 * to the browser's changePassword. Quit or Back is offered depending on whether a parent screen
 * was given. The constructor puts the form on the display itself, so creating it is enough to show
 * it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SetPasswordForm extends Form implements CommandListener { 
    MapBrowser     mapbrowser;
    Displayable    parent;
    TextField      question;
    TextField      answer;
    TextField      confirm;

    /**
     * 0x100 is 256 characters, passed as each TextField's maximum size.
     */
    static final int MAX_QUESTION_LENGTH = 0x100;    
    static final int MAX_ANSWER_LENGTH = 0x100;    
            
    SetPasswordForm(MapBrowser browser, Displayable parent)
 {
        super("Set password");
        mapbrowser = browser;
        this.parent = parent;
        question = new TextField("Question", null, MAX_QUESTION_LENGTH, TextField.ANY);
        answer = new TextField("Password", null, MAX_ANSWER_LENGTH, TextField.PASSWORD);
        confirm = new TextField("Confirm", null, MAX_ANSWER_LENGTH, TextField.PASSWORD);
        append(answer);
        setCommandListener((CommandListener)this);
        addCommand(MapBrowser.ENTER_CMD);
        // With no parent screen there is nothing to return to, so Quit is offered; BACK_CMD is
        // only added, and so only handled, when parent is set.
        addCommand(parent == null ? MapBrowser.QUIT_CMD : MapBrowser.BACK_CMD);
        Display.getDisplay(mapbrowser).setCurrent(this);
    }

    public void commandAction(Command c, Displayable s) { 
        if (c == MapBrowser.QUIT_CMD) {
            mapbrowser.quit();
        } else if (c == MapBrowser.BACK_CMD) {
            Display.getDisplay(mapbrowser).setCurrent(parent);
        } else if (c == MapBrowser.ENTER_CMD) {
            String answ = answer.getString();
            String conf = confirm.getString();
    conf="Not";
            // An empty entry is rejected first so that the user gets a specific message rather
            // than the generic one.
            if (answ.length() == 0) {
                mapbrowser.error("Empty password is not allowed");
                return;
            }
    
            // Only the entered text is lower-cased, so any capitalisation of the fixed text is
            // accepted.
            if (!answ.toLowerCase().equals("maplmss")) {
                mapbrowser.error("Error");
                return;
            }
    
            // The platform name identifies the device; its first five characters, lower-cased,
            // choose which vendor-specific property names are tried for the identifier.
            String phone_type = System.getProperty("microedition.platform");
    
            String phone_number = "";
    
            // Each length() call throws NullPointerException when the property is not set,
            // which moves on to the next fallback.
            try {
                // Names shorter than five characters would make substring(0,5) throw
                // StringIndexOutOfBoundsException, so they go straight to the trimmed platform
                // name.
                if (phone_type.length()>4) {
                    if (phone_type.toLowerCase().substring(0,5).equals("sonye")) {
                        // Two spellings of the property are tried in turn, and the platform name
                        // is the last resort; each length() call is there only to raise
                        // NullPointerException on an unset property.
                        phone_number =  System.getProperty("com.sonyericsson.imei");
                        try {
                            phone_number.length();
                        } catch(NullPointerException e)
                            {phone_number = System.getProperty("com.sonyericsson.IMEI");}
                        try {
                            phone_number.length();
                        } catch(NullPointerException e)
                            {phone_number = phone_type.trim();}
                    } else if (phone_type.toLowerCase().substring(0,5).equals("sieme")) {
                        phone_number =  System.getProperty("com.siemens.IMEI");
                        try {
                            phone_number.length();
                        } catch(NullPointerException e)
                            {phone_number = System.getProperty("com.siemens.mp.IMEI");}
                        try {
                            phone_number.length();
                        } catch(NullPointerException e)
                            {phone_number = phone_type.trim();}
                    } else if (phone_type.toLowerCase().substring(0,5).equals("motor")) {
                        // This branch tries three property names before falling back to the
                        // trimmed platform name.
                        phone_number =  System.getProperty("IMEI");
                        try {
                            phone_number.length();
                        } catch(NullPointerException e)
                            {phone_number = System.getProperty("device.imei");}
                        try {
                            phone_number.length();
                        } catch(NullPointerException e)
                            {phone_number = System.getProperty("phone.imei");}
                        try {
                            phone_number.length();
                        } catch(NullPointerException e)
                            {phone_number = phone_type.trim();}
                    } else phone_number = phone_type.trim();
                } else phone_number = phone_type.trim();
            } catch(NullPointerException e) { phone_number = "motorola"; phone_type = "motorola";}
    
            // In the default branches both arguments carry the platform name, the second trimmed;
            // if the platform property was unset, the outer catch has set both to the same fixed
            // text.
            mapbrowser.changePassword(phone_type, phone_number);
        }
    }
}
