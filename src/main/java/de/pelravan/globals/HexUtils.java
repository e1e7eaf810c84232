/*
 * Converts between byte arrays, hex strings and single hex digits, and packs a Long into bytes
 * lowest byte first. The encoding methods emit two lowercase digits per byte. Decoding goes
 * through charToByte, which accepts either case and maps any other character to 0. The methods
 * share only the constant digit table and can be called in any order.
 */
package de.pelravan.globals;

public class HexUtils 
{
	final static String 				HEXES = "0123456789abcdef";
	
    /**
     * Encodes length bytes starting at offset as lowercase hex, with a leading zero below 16, so
     * byte 10 gives "0a" and byte -1, masked to 255, gives "ff".
     */
    public static String getString(final byte[] bytes, final int offset, final int length)
    {
    	StringBuffer buffer = new StringBuffer();
    	
    	for (int i=0 ; i<length ; i++)
    	{
    		int val = bytes[i+offset] & 0xFF;
    		String strVal = Integer.toHexString(val);
    		if (strVal.length() == 1)
    		{
    			buffer.append("0"+strVal);
    		}
    		else
    		{
        		buffer.append(strVal);
    		}
    	}
    	return buffer.toString();
    }
    
    public static String getString(final byte[] bytes)
    {
    	return getString(bytes, 0, bytes.length);
    }
    
	/**
	 * Adds each digit times 16 to the power of its distance from the end, so "0x1f" becomes "1f"
	 * and then 1*16 + 15 = 31; only a lowercase "0x" prefix is removed.
	 */
	public static int getInt(String hex)
	{
	    int	retVal = 0;
	
	    if ( hex.startsWith("0x") )
		hex = hex.substring(2);
	    for (int i=0 ; i < hex.length(); i++)
	    	retVal += (charToByte(hex.charAt(i)) << (hex.length() - 1 - i)*4);
	    return retVal;
	}
	
	/**
	 * Characters outside 0-9, a-f and A-F fall through to 0, so they decode like '0' rather than
	 * failing.
	 */
	public static byte charToByte(char c)
	{
	    switch (c)
	    {
	    	case '0':
	    		return 0x0;
	    	case '1':
	    		return 0x1;
	    	case '2':
	    		return 0x2;
	    	case '3':
	    		return 0x3;
	    	case '4':
	    		return 0x4;
	    	case '5':
	    		return 0x5;
	    	case '6':
	    		return 0x6;
	    	case '7':
	    		return 0x7;
	    	case '8':
	    		return 0x8;
	    	case '9':
	    		return 0x9;
	    	case 'a':
	    		return 0xa;
	    	case 'A':
	    		return 0xa;
	    	case 'b':
	    		return 0xb;
	    	case 'B':
	    		return 0xb;
	    	case 'c':
	    		return 0xc;
	    	case 'C':
	    		return 0xc;
	    	case 'd':
	    		return 0xd;
	    	case 'D':
	    		return 0xd;
	    	case 'e':
	    		return 0xe;
	    	case 'E':
	    		return 0xe;
	    	case 'f':
	    		return 0xf;
	    	case 'F':
	    		return 0xf;
	    }
		return 0x0;
	}
	
	/**
	 * Splits the byte into high and low nibble and maps each to an ASCII digit from 0x30 or a
	 * lowercase letter from 0x61, so 0x3C yields '3' and 'c'.
	 */
	public static char[] byteToChar(byte b)
	{
		char[] a = new char[2];
		byte v1 = (byte)((b & 0xF0) >> 4);
		byte v2 = (byte)(b & 0xF);
		
		if (v1 < 10) a[0] = (char)(0x30 + v1); else a[0] = (char)(0x61 + v1 - 10);
		if (v2 < 10) a[1] = (char)(0x30 + v2); else a[1] = (char)(0x61 + v2 - 10);
		
		return a;
	}

	
	public static byte[] getBytes(String hexString, int len)
	{
		byte[] array = new byte[len]; 
		return getBytes(hexString, array);
	}

	/**
	 * Fills at most half the trimmed, prefix-stripped length and at most a.length bytes, so
	 * "0x1A2" writes only 0x1A; an odd trailing digit is dropped and untouched entries keep their
	 * values.
	 */
	public static byte[] getBytes(String hexString, byte[] a)
	{
		hexString = hexString.trim();
		
		if (hexString.startsWith("0x"))
		{
			hexString = hexString.substring(2);
		}	

		// two hex characters per byte
		for (int i=0; i < Math.floor(hexString.length() / 2) && i < a.length ; i++)
		{
	        a[i] = (byte)(charToByte(hexString.charAt(i*2)) << 4);
            a[i] |= charToByte(hexString.charAt(i*2+1));
		}
		
		return a;
	}

	public static byte[] getBytes(Long val, int len)
	{
		byte[] array = new byte[len]; 
		return getBytes(val, array);
	}	
	
	/**
	 * Writes the eight bytes of val lowest first, so 0x0102 gives a[0]=0x02 and a[1]=0x01; a must
	 * have at least eight entries, and entries past the eighth are left unchanged.
	 */
	public static byte[] getBytes(Long val, byte[] a)
	{
		for (int i=0; i < 8; i++)
		{
			a[i] = (byte)(((val & (0xFFL <<  (8*i))) >> (8*i)));
		}
		return a;
	}


	public static String bytesToHex(byte[] in) 
	{
	    final StringBuilder builder = new StringBuilder();
	    for(byte b : in) 
	    {
	        String hexString = Integer.toString(b & 0x0000FF, 16);
	        if( hexString.length() == 1 )
	        	builder.append("0");
	        builder.append(hexString);
	    }
	    return builder.toString();
	}
	
	/**
	 * Expects exactly two digits per byte and no "0x" prefix; input of odd length yields null
	 * instead of an array.
	 */
	public static byte[] hexToBytes(String hex) 
	{
		if( hex.length() % 2 != 0 )
			return null;
	
		byte[] bytes = new byte[hex.length() / 2];
			
		int index = 0;
		for(int i = 0; i < bytes.length; i++) 
		{
			int high = charToByte( hex.charAt( index++ ) ) << 4;
			int low = charToByte( hex.charAt( index++ ) );
			bytes[i] = (byte) (high | low);
		}
		return bytes;
	}	
	
	/**
     * Returns a hex representation of the byte array.
     * @param bytes the byte array
     * @return hex representation of the byte array
     */
    public static String getHex(final byte[] bytes) 
    {
        if(bytes == null) {
            return null;
        } else {
            final StringBuilder hex = new StringBuilder(2 * bytes.length);
            for (final byte b : bytes) {
                // Each nibble indexes HEXES directly, which produces the same text as bytesToHex.
                hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
            }
            return hex.toString();
        }
    }	
}
