/**
 * Key/value pair stored as one byte array of big-endian 16-bit chars, with a zero char between key
 * and value; rid keeps the record id it was read from or last written to.
 */
public class Record { 
    String key;
    String value;
    int rid;

    byte[] pack() { 
	int klen = key.length();
	int vlen = value.length();
	// One extra char slot holds the separator, left zero by array creation; key "ab" and value "c"
	// give 8 bytes.
	byte[] record = new byte[(klen + vlen + 1)*2];
	char ch;
	for (int ri = 0, i = 0; i < klen; ri += 2, i++) { 
	    ch = key.charAt(i);
	    record[ri] = (byte)(ch >> 8);
	    record[ri+1] = (byte)ch;
	}
	for (int ri = (klen+1)*2, i = 0; i < vlen; ri += 2, i++) { 
	    ch = value.charAt(i);
	    record[ri] = (byte)(ch >> 8);
	    record[ri+1] = (byte)ch;
	}
	return record;
    }
    
    void unpack(byte[] record) { 
	char[] chars = new char[record.length / 2];
	int eow = -1;
	for (int i = 0; i < chars.length; i++) { 
	    // Masking the low byte stops sign extension into the high byte; the char cast drops any
	    // higher bits.
	    chars[i] = (char)(((record[i*2] << 8) | (record[i*2+1] & 0xFF)));
	    // The last zero char found is taken as the separator.
	    if (chars[i] == 0) { 
		eow = i;
	    }
	}
	// Records with no zero char, including empty ones, get fixed placeholder strings.
	if (eow < 0) { 
	    key = "***";
	    value = "???";
	} else { 
	    key = new String(chars, 0, eow);
	    value = new String(chars, eow+1, chars.length-eow-1);
	}
    }	

    Record(int rid, byte[] record) { 
	this.rid = rid;
	unpack(record);
    }

    Record(String key, String value) { 
	this.key = key;
	this.value = value;
    }
}
