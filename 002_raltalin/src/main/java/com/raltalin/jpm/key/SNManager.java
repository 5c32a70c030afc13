package com.raltalin.jpm.key;

import com.raltalin.jpm.Common;

import java.io.UnsupportedEncodingException;

 /**
  * Manager for MOOS serial keys. For the serial key, the first
  * byte is the <i>major</i> version of the application which has been permitted. The 
  * second byte is an 8-bit integer for length of the secret code. The secret code is 
  * known by the serial key generating application, and checked to assure that another
  * application is not trying to generate serials. Finally, the remainder of the bytes 
  * represent the user name.
  * 
  */

public class SNManager {

    private static SNManager instance;

    /**
     * Created on first call and reused afterwards; the private constructor leaves this as the only
     * way to get an instance.
     */
    public static final SNManager getInstance() {
        if (instance == null)
            instance = new SNManager();

        return instance;
    }
    
    private SNManager() {
    }

    /**
     * Must equal the code bytes inside a serial, which OldShareItKeyHandler compares with
     * Arrays.equals.
     */
    public final byte[] getCode() {
        try {   
    	    return "MOOS".getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            Common.logException("Error:", e);
		}
		// this should never happen
		return null;
    }

    /**
     * One byte, matching the key's length field; "MOOS" gives 4.
     */
    public final byte getCodeLength() {
    	return (byte) getCode().length;
    }
}
