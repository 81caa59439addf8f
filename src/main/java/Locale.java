import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Loads a translation table from a bundled resource named after the language code and answers
 * lookups, falling back to the key itself. Building one also makes it the global current locale,
 * which other screens read for every label, so it must be built before any screen asks for text.
 */
public class Locale { 
    public static final String SUPPORTED_LANGUAGES[] = { "Russian" ,"English" };
    public static final String SUPPORTED_LOCALES[] = { "ru", "en" };
    public static Locale current;
    private Hashtable hash;
    private String language;

    /**
     * Reads chars up to a newline, dropping NUL and carriage returns so CRLF files parse like LF
     * ones; returns null only when the stream is already at its end, so a final newline yields no
     * extra empty line.
     */
    private String readLine(Reader in) throws IOException { 
	int ch = in.read();
	if (ch < 0) { 
	    return null;
	}
	StringBuffer buf = new StringBuffer();
	while (ch != '\n' && ch >= 0) { 
	    if (ch != 0 && ch != '\r') { 
		buf.append((char)ch);
	    }
	    ch = in.read();
	}
	return buf.toString();
    }

    public Locale(String lang) { 
	language = lang;
	current = this;
	try { 
	    InputStream in = getClass().getResourceAsStream("/locale." + lang);
	    if (in != null) { 
		Reader reader;
		// Russian uses a dedicated reader; other languages try the app's encoding and fall back to
		// the platform default when it is unsupported.
		if (lang.equals("ru")) {
		    reader = new CyrillicWinReader(in);
		} else { 
		    try { 
			reader = new SafeInputStreamReader(in, MapBrowser.ENCODING);
		    } catch (UnsupportedEncodingException err) { 
			reader = new InputStreamReader(in);
		    }
		}
		hash = new Hashtable();
		String line;
		while ((line = readLine(reader)) != null) { 
		    int separator = line.indexOf(':');
		    // Each line is "key: value", split at the first colon. A line without a colon, a blank
		    // one among them, is passed over.
		    if (separator < 0) { 
			continue;
		    }
		    String key = line.substring(0, separator).trim();
		    // A backslash in the value stands for a line break, so "One\Two" becomes two lines.
		    String value = line.substring(separator+1).trim().replace('\\','\n');
		    hash.put(key, value);
		}
		reader.close();
	    }
	} catch (IOException x) { 
	    // it's OK
	}
    }
    
    /**
     * If the file was missing or unreadable the table is null, and every key comes back unchanged,
     * so the keys double as default texts.
     */
    public String getResource(String key) { 
	if (hash != null) { 
	    String translation = (String)hash.get(key);
	    if (translation != null) { 
		return translation;
	    }
	}
	return key;
    }

    public String getLanguage() { 
	return language;
    }
}
