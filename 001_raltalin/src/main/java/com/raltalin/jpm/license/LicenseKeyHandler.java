/*
 * Base for key handlers. handle(String) turns text into bytes for the subclass's handle(byte[]).
 * getCode supplies the expected code bytes, and generateKey runs those bytes through addParity to
 * build an 8-byte DES key.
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

	public static final String SINGLE_PRODUCT_ID = "single";
	public static final String MULTI_PRODUCT_ID = "multi";
    
    protected static final String RESOURCE_PRODUCT_ID = "resource";
    protected static final String STAKEHOLDER_PRODUCT_ID = "stakeholder";
    protected static final String SERVER_ID = "server";
    protected static final String SERVER_MINIMAL_ID = "serverSmall";
    
	/**
	  * @see com.raltalin.jpm.key.KeyHandler#handle(java.lang.String)
	  */
	@Override
	public License handle(String serialNumber) {
		byte[] serial = null;
		try {
			// ISO-8859-1 maps each character up to 255 to one byte of the same value, so the byte
			// key matches the string character for character.
			serial = serialNumber.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			LOGGER.severe("Unsupported Encoding Exception for the serial");
			// The stack trace is printed into memory so it can be logged as one string.
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bas);
			uee.printStackTrace(ps);
			ps.flush();
			LOGGER.severe("Exception: "+bas.toString());
			return null;
		}
		return handle(serial);
	}

    protected final byte[] getCode() {
       try {
            return "LICENSE_CODE_PLACEHOLDER".getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            LOGGER.logException("Error:", uee);
        }
        return null;
    }

	/**
	  * @see com.raltalin.jpm.key.KeyHandler#handle(byte[])
	  */
	@Override
	public abstract License handle(byte[] serialNumber);

	public static SecretKey generateKey() {
		try {
			byte[] keyBytes = "LICENSE_CODE_PLACEHOLDER".getBytes("UTF-8");
			SecretKey key = new SecretKeySpec(addParity(keyBytes), "DES");
			return key;
		} catch (UnsupportedEncodingException uee) {
			LOGGER.severe("Unable to generate secrete key");
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bas);
			uee.printStackTrace(ps);
			ps.flush();
			LOGGER.severe("Exception: "+bas.toString());
			return null;
		}
	}
	
	/**
	 * Uses only in[0] to in[6]; later bytes are ignored, and a shorter array throws. The 56 bits
	 * are read from the low bit of in[6] up to the high bit of in[0]. Seven at a time, they fill
	 * bits 1–7 of result[7], then result[6], and so on down to result[0].
	 */
	protected static byte[] addParity(byte[] in) {

		byte[] result = new byte[8]; // Store the returned key bytes
		int resultIx = 1; // Keep track of the bit number of result
		int bitCount = 0; // Hold the number of '1' bits

		for (int i = 0; i < 56; i++) {
			boolean bit = (in[6 - (i / 8)] & (1 << (i % 8))) > 0;

			if (bit) {
				result[7 - (resultIx / 8)] |= ((1 << (resultIx % 8)) & 0xff);
				bitCount++;
			}

			if ((i + 1) % 7 == 0) {
				// an even count of '1' bits gets a parity bit so the byte has odd parity
				if ((bitCount % 2) == 0) {
					// For example, a group whose 1s land in bits 1 and 3 gives 0x0A with two 1s.
					// Setting bit 0 makes it 0x0B with three.
					result[7 - (resultIx / 8)] |= 1;
				}

				resultIx++;
				bitCount = 0;
			}

			resultIx++;
		}

		return result;
	}
}
