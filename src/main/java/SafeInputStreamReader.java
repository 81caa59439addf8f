import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Decodes a byte stream in a fixed encoding. Each read takes up to 1024 bytes but decodes only
 * through the last newline, so a multi-byte char is not split there, and carries the rest to the
 * next call. Decoded chars that do not fit the caller's buffer are kept and served before any more
 * bytes are read.
 */
public class SafeInputStreamReader extends Reader {
    static final int BUF_SIZE = 1024;
    byte[] buf = new byte[BUF_SIZE];
    char[] chars;
    int charsPos;
    int bufPos;
    String encoding;
    private java.io.InputStream stream;

    public SafeInputStreamReader(InputStream stream,String enc) throws UnsupportedEncodingException { 
	// Decodes nothing; it only makes an unknown encoding throw here instead of on the first read.
	new String(new byte[0], enc);
	encoding = enc;
	this.stream = stream;
    }

    public int read(char[] cbuf, int off, int len) throws IOException { 
	if (chars != null) { 
	    int tail = chars.length - charsPos;
	    // A pending tail is returned on its own, even if shorter than len, and then dropped.
	    if (tail <= len) { 
		System.arraycopy(chars, charsPos, cbuf, off, tail);
		chars = null;
		return tail;
	    } else { 
		System.arraycopy(chars, charsPos, cbuf, off, len);
		charsPos += len;
		return len;
	    }
	} else { 
	    int rc = stream.read(buf, bufPos, BUF_SIZE - bufPos);
	    if (rc > 0) { 
		bufPos += rc;
	    } else if (bufPos == 0) { 
		return -1;
	    }
	    int i = bufPos;
	    while (--i >= 0 && buf[i] != '\n');
	    // With no newline in the buffer, all of it is decoded, as for a full 1024-byte stretch
	    // without a line break.
	    if (i < 0) { 
		i = bufPos;
	    } else { 
		i += 1;
	    }
	    String s = new String(buf, 0, i, encoding);
	    // The bytes after the newline move to the front for the next call.
	    bufPos -= i;
	    System.arraycopy(buf, i, buf, 0, bufPos);
	    char[] cb = s.toCharArray();
	    if (cb.length <= len) { 
		System.arraycopy(cb, 0, cbuf, off, cb.length);
		return cb.length;
	    } else { 
		System.arraycopy(cb, 0, cbuf, off, len);
		charsPos = len;
		chars = cb;
		return len;
	    }
	}
    }

    public void close() throws IOException {
	stream.close();
    }
}
