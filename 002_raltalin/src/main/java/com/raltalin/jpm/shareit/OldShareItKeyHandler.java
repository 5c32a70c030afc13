package com.raltalin.jpm.shareit;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.Configuration;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.key.KeyDecoder;
import com.raltalin.jpm.key.SNManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Handles a DES encrypted serial key. The decrypted key looks like this:
 * 
 * byte 0 = The major version of MOOS that the key can unlock. 
 * byte 1 = The length of the code that follows
 * next bytes = The code, checked to assure that another application is not being used
 * 				to generate serial keys.
 * remaining bytes = The registered user, stored in the configuration
 * 
 */
public class OldShareItKeyHandler {
	
	/**
	 * {@inheritDoc}
	 */
	public boolean handle(String key) {
		byte[] byteKey = null;
		try {
			// ISO-8859-1 maps each char from U+0000 to U+00FF to exactly one byte, so binary key
			// data carried in a String comes back byte for byte.
			byteKey = key.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			LOGGER.severe("Unsupported Encoding Exception for the serial");
			// Dump an exception into a string
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream stream = new PrintStream(baos);
			e.printStackTrace(stream);
			stream.flush();
			LOGGER.severe("Exception: " + baos.toString());
			return false;
		}
		
		return handle(byteKey);
    }
	
	/**
	 * {@inheritDoc}
	 */
    public boolean handle(byte[] key) {        
        try {
            SNManager manager = SNManager.getInstance();
            
            //Decode key
            KeyDecoder decoder = new ShareItKeyDecoder(generateKey());
            key = decoder.decodeKey(key);
            if (key.length <= 0){
            	LOGGER.warning("The serial is empty");
                return false;
            }
            
            byte appVersion = key[0];
            LOGGER.info("Major version: " + appVersion);
            // A signed byte, so a length above 127 reads negative and the array allocation throws.
            // A one-byte key fails on this read instead; both end as false through the catch
            // below.
            byte lengthLength = key[1];
            LOGGER.info("Secrete code length: " + lengthLength);
            
            byte[] tempByte = new byte[lengthLength];
            byte[] tempSerial = new byte[key.length - lengthLength - 2];
            System.arraycopy(key, 2, tempByte, 0, lengthLength);
            System.arraycopy(key, 2 + lengthLength, tempSerial, 0, key.length - lengthLength - 2);
            
            //Check: Code names match
            byte[] code = manager.getCode();
            // Only an exact byte-for-byte match passes; this runs before the configuration is
            // touched, so a rejected key never sets the user.
            if (!Arrays.equals(tempByte,code)) {
            	//application code names do not match
                return false;
            }
           
            String value = new String(tempSerial, "UTF-8");
            Configuration.getInstance().setValue(ConfigurationSetting.KEY_USER, value);
        }
        catch (Exception e) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Uses the same string and parity spreading as P300361647, so it yields the same DES key that
     * program encrypts with.
     */
    public static SecretKey generateKey() {
    	try {   
    		byte[] saltBytes = "MOOSProjectViewer".getBytes("UTF-8");
    		return new SecretKeySpec(addParity(saltBytes), "DES");
    	} catch (UnsupportedEncodingException e) {
    		LOGGER.severe("Unable to generate secrete key");
    		// Dump an exception into a string
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream stream = new PrintStream(baos);
			e.printStackTrace(stream);
			stream.flush();
			LOGGER.severe("Exception: " + baos.toString());
			return null;
		}
    }
    
    /**
     * Spreads the 56 bits of the first 7 input bytes over 8 bytes, adding a parity bit
     * after every 7 bits.
     */
    private static byte[] addParity(byte[] in) {
        byte[] result = new byte[8];
        int b, p = 0;

        // Each output byte holds 7 data bits in bits 1 to 7 and a parity bit in bit 0. For input
        // 00 00 00 00 00 00 01 the result is 01 01 01 01 01 01 01 02. Input shorter than 7 bytes
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0, k = 1; i < 7 * 8; i++, k++) {
            b = ((in[6 - i / 8] & (1 << (i % 8)))>0?1:0); 
              
            if (b != 0) {
                result[7 - k / 8] |= (1 << (k % 8)) & 0xff;
                p++;
            }

            // After every 7 data bits, bit 0 is set when they hold an even number of ones, so
            // every byte ends with an odd count.
            if ((i + 1) % 7 == 0) {
                p %= 2;
                if (p == 0)
                    result[7 - k / 8] |= 1;
                k++;  // skip the parity bit
                p = 0;
            }
        }

        return result;
    }
}
