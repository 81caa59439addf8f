import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * MIDlet entry point holding the state every screen shares: the record store, persisted settings,
 * the map canvas, the loaded indices, and the commands that screens compare by identity. On start
 * it opens a separate store and either asks for a password when that store is empty, or compares
 * its last record with platform and device values before showing the logo screen. openStore reads
 * or creates the settings record, setLocale builds localized commands and then loads the index
 * XML, and destroyApp saves the map position before closing the store. Commands are static and
 * rebuilt by setLocale, so screens built earlier keep the old instances.
 */
public class MapBrowser extends MIDlet {
    TextBox mainMenu;
    Record question;
    Vector content;

    public static final String ERROR = "Error";
    public static final String SET_PASSWORD = "Set password";
    public static final String QUESTION = "Question";
    public static final String ANSWER = "Password";
    public static final String CONFIRM = "Confirm";
    public static final String EMPTY_PASSWORD = "Empty password is not allowed";
    public static final String DONT_MATCH = "Passwords do not match";
    public static final String ENTER = "Enter";

    static final String EXIT = "Exit";
    static final String BACK = "Back";
    static final String ONLY_DIGITS = "1234";
    static final String ANY_CHARACTER = "abcd";
    static final String PSTORE_NAME = "msstbilisi";

    /**
     * These defaults are replaced in setLocale; listeners compare commands with ==, so a screen
     * must add them after setLocale for its handlers to match.
     */
    static Command QUIT_CMD = new Command(EXIT, Command.EXIT, 2);
    static Command BACK_CMD = new Command(BACK, Command.BACK, 2);
    static Command SEARCH_CMD;
    static Command SELECT_CMD;
    static Command MAP_CMD;
    static Command INDEX_CMD;
    static Command ZOOM_IN_CMD;
    static Command ZOOM_OUT_CMD;
    static Command SETTINGS_CMD;
    static Command HELP_CMD;
    static Command ABOUT_CMD;
    static Command ALL_CMD;
    static Command NEXT_CMD;
    static Command INFO_CMD;
    static Command CLEAN_CMD;
    static Command SAVE_CMD;
    static final Command ENTER_CMD = new Command(ENTER, Command.OK, 1);
    
    static final String STORE_NAME = "MAPBROWSER";
    static final String INDEX_FILE = "/index";
    static final String ENCODING = "UTF-8";

    RecordStore store;
    Settings settings;
    BrowserCanvas canvas;
    Vector indices;
    int levels = 2;
    int zoom = 10;

    public MapBrowser() {
	content = new Vector();
    }

    public void openStore() {
        try {
	    // Creates the store when absent; record 1 holds the packed settings.
	    store = RecordStore.openRecordStore(STORE_NAME, true);
	    settings = new Settings();
	    try { 	
		byte[] record = store.getRecord(1);
		// A record whose length differs from the current packed layout is treated as stale and
		// overwritten with defaults.
		if (record.length == settings.pack().length) { 
		    settings = new Settings(record);
		} else { 
		    record = settings.pack();
		    store.setRecord(1, record, 0, record.length);
		}
	    } catch (InvalidRecordIDException x) { 
		byte[] record = settings.pack();
		store.addRecord(record, 0, record.length);
	    }
	} catch (Exception x) { 
	    System.out.println("Failed to load settings: " + x);
	    settings = new Settings();
	}
    }

    private void closeStore() { 
	if (store != null) { 
            try {
                store.closeRecordStore();
		store = null;
            } catch (Exception x) { 
                // Ignore
            }
        }

    }

    /**
     * Any failure, including openStore never having set store, drops the save silently.
     */
    void saveSettings() { 
	try { 
	    byte[] record = settings.pack();
	    store.setRecord(1, record, 0, record.length);
	} catch (Exception x) { 
	    // ignore
	}
    }

    /**
     * Building the Locale also sets Locale.current, which loadIndex then reads to pick a
     * language-specific index file.
     */
    void setLocale() { 
	Locale loc = new Locale(settings.locale);
	QUIT_CMD = new Command(loc.getResource("Quit"), Command.CANCEL, 3);
	BACK_CMD = new Command(loc.getResource(BACK), Command.BACK, 3); 
	SEARCH_CMD = new Command(loc.getResource("Search"), Command.SCREEN, 3);
	SELECT_CMD = new Command(loc.getResource("Select"), Command.SCREEN, 1);
	MAP_CMD = new Command(loc.getResource("Map"), Command.SCREEN, 1);
	INDEX_CMD = new Command(loc.getResource("Streets"), Command.SCREEN, 1); 
	ZOOM_IN_CMD = new Command(loc.getResource("Zoom In"), Command.SCREEN, 2);
	ZOOM_OUT_CMD = new Command(loc.getResource("Zoom Out"), Command.SCREEN, 2);
	SETTINGS_CMD = new Command(loc.getResource("Settings"), Command.SCREEN, 7);
	HELP_CMD = new Command(loc.getResource("Help"), Command.HELP, 8);
	ABOUT_CMD = new Command(loc.getResource("About"), Command.SCREEN, 9);
	ALL_CMD = new Command(loc.getResource("Select All"), Command.SCREEN, 2);
	NEXT_CMD = new Command(loc.getResource("Next"), Command.SCREEN, 4);
	INFO_CMD = new Command(loc.getResource("Info"), Command.SCREEN, 5);
	CLEAN_CMD = new Command(loc.getResource("Clean"), Command.SCREEN, 6);
	SAVE_CMD = new Command(loc.getResource("Save"), Command.SCREEN, 1);

	loadIndex();
    }

    void loadIndex() { 
        // Prefers a language-specific file such as /index-ru.xml, then the generic /index.xml.
        InputStream in = getClass().getResourceAsStream(INDEX_FILE + "-" + Locale.current.getLanguage() + ".xml");
        if (in == null) { 
            in = getClass().getResourceAsStream(INDEX_FILE + ".xml");
        }
        XMLParser parser;
	if ("ru".equals(Locale.current.getLanguage())) {
	    parser = new XMLParser(new CyrillicWinReader(in));
	} else { 
	    try { 
		parser = new XMLParser(new SafeInputStreamReader(in, ENCODING));
	    } catch (UnsupportedEncodingException err) { 
		parser = new XMLParser(new InputStreamReader(in));
	    }
	}
        indices = new Vector();
        // Only city elements are accepted at the top level, and only index elements inside them.
        // Each index is parsed by an IndexBuilder into a new Index appended to indices in document
        // order. Anything else throws XMLException.
        parser.parse(new XMLBuilder() {
		public XMLBuilder addElement(String tagName) {
		    if (tagName.equals("city")) {
			return new XMLBuilder() { 
				public XMLBuilder addElement(String tagName) {
				    if (tagName.equals("index")) {
					Index index = new Index();
					indices.addElement(index);
					return new IndexBuilder(index);
				    } else { 
					throw new XMLException("<index> element expected");
				    }
				}
			    };
		    } else { 
			throw new XMLException("<city> element expected");
		    }
		}
	    });
	try { 
	    in.close();
	} catch (IOException x) { 
	    // ignore
	}
    }

    void rememberPosition() { 
	settings.x = canvas.x;
	settings.y = canvas.y;
	// ZOOM_IN marks the unscaled zoom level
	if (canvas.scale == 1) { 
	    settings.flags |= Settings.ZOOM_IN;
	} else { 
	    settings.flags &= ~Settings.ZOOM_IN;
	}
	saveSettings();
    }
    
    protected void destroyApp(boolean unconditional) {
	// The canvas exists only after showMap, so quitting before the map was shown skips saving the
	// position.
	if (canvas != null) { 
	    rememberPosition();
	}
	closeStore();
    }
    
    protected void pauseApp() {
    }

    void showMap() { 
	canvas = new BrowserCanvas(this);
    }
    
    void changePassword(String question, String password) { 
	boolean isDigitsOnly = true;
	// Scans from the end; the first non-digit ends the scan.
	for (int i = password.length(); --i >= 0;) { 
	    if (!Character.isDigit(password.charAt(i))) { 
		isDigitsOnly = false;
		break;
	    }
	}
	this.question = new Record(question, 
				   isDigitsOnly ? ONLY_DIGITS : password);
	try { 
	    int n = content.size();
	    int[] rid = new int[n];
	    // Each record is added again under a new id, which replaces rec.rid.
	    for (int i = 0; i < n; i++) { 
		Record rec = (Record)content.elementAt(i);
		byte[] pack = rec.pack();
		rid[i] = rec.rid;
		rec.rid = store.addRecord(pack, 0, pack.length);
	    }
	    byte[] pack = this.question.pack();
	    // The question record is added last, which is why startApp reads the record just below the
	    // next free id.
	    store.addRecord(pack, 0, pack.length);
	    new ShowLogoCanvas(this);
	} catch (Exception x) { 
	    criticalError(x);
	}
    }
    
    void criticalError(Exception x) { 
	error(x.toString());
    }
	
    void error(String msg) { 
	// With no timeout, the alert stays until the user dismisses it.
	Alert a = new Alert(ERROR, msg, null, AlertType.ERROR);
	a.setTimeout(Alert.FOREVER);
	Display.getDisplay(this).setCurrent(a);
    }
    
    protected void startApp() {
	try { 
	    try { 
		// Opened without create, so a first run lands in the RecordStoreNotFoundException branch
		// below.
		store = RecordStore.openRecordStore(PSTORE_NAME, false);
		store.getNumRecords();
		int id = store.getNextRecordID();
		if (store.getNumRecords() == 0) { 
		    new SetPasswordForm(this, null);
		} else { 
		    byte[] pack = null;
		    // Reads the most recently added record, the one just below the next free id.
		    pack = store.getRecord(id - 1);
		    content.addElement(new Record(id, pack));
		    Record rec = (Record)content.elementAt(0);
		    // Builds a device value from the platform name: for three platform prefixes it tries
		    // vendor-specific identity properties in turn, and otherwise uses the trimmed platform
		    // string.
		    String platform = System.getProperty("microedition.platform");
		    String imei="";
		    try { 
			// The prefix checks take five characters, so shorter platform names use the platform
			// string itself.
			if (platform.length() >4) {
			    if (platform.toLowerCase().substring(0,5).equals("sonye")) {
				imei = System.getProperty("com.sonyericsson.imei");
				try { 
				    // length() throws NullPointerException when the property is missing
				    if (imei.length() == 0) {
					String dummy = "1";
				    }
				} catch(NullPointerException x) { 
				    imei = System.getProperty("com.sonyericsson.IMEI");   
				}
				try { 
				    if (imei.length() == 0) {
					String dummy = "1";
				    }
				} catch(NullPointerException x) { 
				    imei = platform.trim();
				}
			    } 		
			    else if (platform.toLowerCase().substring(0,5).equals("sieme")) {
				imei = System.getProperty("com.siemens.IMEI");
				try { 
				    if (imei.length() == 0) {
					String dummy = "1";
				    }
				} catch(NullPointerException x) { 
				    imei = System.getProperty("com.siemens.mp.IMEI");
				}
				try { 
				    if (imei.length() == 0) {
					String dummy = "1";
				    }
				} catch(NullPointerException x) { 
				    imei = platform.trim();
				}
				
			    }
			    else if (platform.toLowerCase().substring(0,5).equals("motor")) {
				imei = System.getProperty("IMEI");
				try { 
				    if (imei.length() == 0) {
					String dummy = "1";
				    }
				} catch(NullPointerException x) { 
				    imei = System.getProperty("device.imei"); 
				}
				try { 
				    if (imei.length() == 0) {
					String dummy = "1";
				    }
				} catch(NullPointerException x) { 
				    imei = System.getProperty("phone.imei");
				}
				try { 
				    if (imei.length() == 0) {
					String dummy = "1";
				    }
				} catch(NullPointerException x) { 
				    imei = platform.trim();
				}
				
			    }
			    else {
				imei = platform.trim(); 
			    }
			    
			}
			else {
			    imei = platform.trim(); 
			}
			
		    }
		    catch  (NullPointerException x) { 
			imei =  "motorola";
			platform = "motorola";
		    }
		    String key=rec.key;
		    String value=rec.value;
		    // The key must equal the platform name and the value must equal the device value; a
		    // mismatch in either calls quit.
		    if (!key.equals(platform)) { 
			quit();
		    }
		    if (!value.equals(imei)) { 
			quit();
		    }
		    new ShowLogoCanvas(this);
		}
		
	    } catch (RecordStoreNotFoundException x) { 
		// First run: create the store and go straight to setting a password.
		store = RecordStore.openRecordStore(PSTORE_NAME, true);
		new SetPasswordForm(this, null);
	    }
	} catch (Exception x) { 
	    criticalError(x);
	}
    }
    
    
	
    void quit() { 
	// destroyApp saves the position and closes the store before the platform is told the MIDlet
	// has ended.
	destroyApp(true);
	notifyDestroyed();
    }
}
