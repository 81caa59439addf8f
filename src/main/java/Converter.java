/**
 * Writes an int into four bytes, most significant first, at a given offset, and reads it back.
 */
public class Converter { 
    static void packInt(byte[] arr, int offs, int x) { 
	arr[offs] = (byte)(x >> 24);
	arr[offs+1] = (byte)(x >> 16);
	arr[offs+2] = (byte)(x >> 8);
	arr[offs+3] = (byte)x;
    }

    static int unpackInt(byte[] arr, int offs) {
	return (arr[offs] << 24) | ((arr[offs+1] & 0xff) << 16) | 
	    ((arr[offs+2] & 0xff) << 8) | (arr[offs+3] & 0xff);	
    }
}
