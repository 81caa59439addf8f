import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class CyrillicWinReader extends Reader {

    private InputStream stream;
    /**
     * The code page's bytes 0x80-0xBF in order: punctuation, signs and the letters beyond the main
     * alphabet. 0x98 has no character.
     */
    private static final String HIGH = 
	"\u0402\u0403\u201A\u0453\u201E\u2026\u2020\u2021\u20AC\u2030\u0409\u2039\u040A\u040C\u040B\u040F" +
	"\u0452\u2018\u2019\u201C\u201D\u2022\u2013\u2014\uFFFD\u2122\u0459\u203A\u045A\u045C\u045B\u045F" +
	"\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB\u00AC\u00AD\u00AE\u0407" +
	"\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";

    public CyrillicWinReader(InputStream stream) { 
	this.stream = stream;
    }

    public int read(char cbuf[],int off,int len) throws IOException { 
	byte[] buf = new byte[len];
	int rc = stream.read(buf, 0, len);
	for (int i = 0; i < rc; i++) { 
	    byte b = buf[i];
	    // Maps the high bytes of the Windows Cyrillic code page to Unicode: 0x80-0xBF through
	    // HIGH, the alphabet by offset. For example, 0xC0 gives 0x400 | (0x40 - 0x30) = U+0410.
	    // At end of stream rc is -1, so the loop is skipped and -1 is returned.
	    cbuf[off++] = (char)(b < 0 
				 ? (b == (byte)0xA8 ? 0x401 : // YO
				    b == (byte)0xB8 ? 0x451 : // yo
				    b < (byte)0xC0 ? HIGH.charAt(b & 0x3f) :
				    0x400    | (b & 0x7f) - 0x30)
				 : b);
	}
        return rc;
    }
   
    public void close() throws IOException { 
	stream.close();
    }
}
