import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class CyrillicWinReader extends Reader {

    private InputStream stream;

    public CyrillicWinReader(InputStream stream) { 
	this.stream = stream;
    }

    public int read(char cbuf[],int off,int len) throws IOException { 
	byte[] buf = new byte[len];
	int rc = stream.read(buf, 0, len);
	for (int i = 0; i < rc; i++) { 
	    byte b = buf[i];
	    // Maps the high bytes of the Windows Cyrillic code page to Unicode. For example, 0xC0
	    // gives 0x400 | (0x40 - 0x30) = U+0410. At end of stream rc is -1, so the loop is skipped
	    // and -1 is returned.
	    cbuf[off++] = (char)(b < 0 
				 ? (b == (byte)0xA8 ? 0x401 : // YO
				    b == (byte)0xB8 ? 0x451 : // yo
				    0x400    | (b & 0x7f) - 0x30)
				 : b);
	}
        return rc;
    }
   
    public void close() throws IOException { 
	stream.close();
    }
}
