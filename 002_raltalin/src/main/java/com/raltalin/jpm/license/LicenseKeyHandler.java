/*
 * Shared base for the DES-based license handlers. handle(String) converts the serial to ISO-8859-1
 * bytes and passes them to the subclass's handle(byte[]). generateKey derives the DES key from
 * KeyHandler.COMPANY_NAME through addParity. getCode returns that same constant's UTF-8 bytes,
 * which subclasses compare with the code embedded in a decoded key. The product id constants name
 * the product kinds that subclasses test for.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.key.KeyHandler;
import com.raltalin.jpm.key.License;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public abstract class LicenseKeyHandler implements KeyHandler {

	protected static final String SINGLE_PRODUCT_ID = "single";
	protected static final String MULTI_PRODUCT_ID = "multi";
	protected static final String RESOURCE_PRODUCT_ID = "resource";
	protected static final String STAKEHOLDER_PRODUCT_ID = "stakeholder";
	protected static final String SERVER_ID = "server";
	protected static final String SERVER_MINIMAL_ID = "serverSmall";
	protected static final String MOOS_PRODUCT_ID = "moos";
	
	public License handle(String serial) {
		byte[] serialBytes = null;
		
		try {
			// ISO-8859-1 maps each char below 256 to exactly one byte, which preserves raw cipher
			// bytes held in a String; other characters become '?'.
			serialBytes = serial.getBytes("ISO-8859-1");
		} catch(UnsupportedEncodingException e) {
			LOGGER.getLogger().severe("Unsupported Encoding Exception for the serial");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			
			LOGGER.getLogger().severe("Exception: " + baos.toString());
			return null;
		}
		
		return handle(serialBytes);
	}
	
	protected final byte[] getCode() {
		try {
			// Returns null only if UTF-8 is unavailable, and every Java platform is required to
			// support UTF-8.
			return KeyHandler.COMPANY_NAME.getBytes("UTF-8");
		} catch(UnsupportedEncodingException e) {
			LOGGER.logException("Error:", e);
			return null;
		}
	}
	
	public abstract License handle(byte[] serialBytes);
	
	public static SecretKey generateKey() {
		SecretKeySpec secretKey = null;
		
		try {
			byte[] rawKey = COMPANY_NAME.getBytes("UTF-8");
			
			// addParity reads only the first seven bytes, so a shorter array throws
			// ArrayIndexOutOfBoundsException and a longer one has its tail ignored.
			byte[] buildedKey = addParity(rawKey);

			secretKey = new SecretKeySpec(buildedKey, "DES");
		} catch(UnsupportedEncodingException e) {
			LOGGER.getLogger().severe("Unable to generate secrete key");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			
			LOGGER.getLogger().severe("Exception: " + baos.toString());
			
			return null;
		}

		return secretKey;
	}
	
	/**
	 * Spreads the first 56 bits of the key over 8 bytes, setting the low bit
	 * of each byte so that every byte has odd parity (DES key format).
	 */
	protected static byte[] addParity(byte[] key) {
		byte parityKey[] = new byte[8];
		int j = 0;
		int oneBits = 0;
		
		for(int i = 0; i < 56; i++) {
			// Input bit i is bit i%8 of key[6 - i/8], so the first eight bits come from key[6],
			// lowest bit first, and the last eight come from key[0].
			boolean bit = ((key[6 - i/8] & (1 << (i % 8))) > 0);
			
			if(bit) {
				parityKey[7 - j/8] |= ((1 << (j % 8)) & 0xFF) ;
				oneBits++;
			}
			
			// Counts the ones in each group of seven input bits; j then advances an extra step so
			// that each output byte receives one group.
			if((i+1) % 7 == 0) {
				if(oneBits % 2 == 0) {
					parityKey[7 - j/8] |= (1 << 0);
				}
				j++;
				oneBits = 0;
			}
			j++;
		}
		
		return parityKey;
	}
}
