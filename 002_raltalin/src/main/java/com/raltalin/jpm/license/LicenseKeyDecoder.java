/*
 * Decrypts license key bytes with a DES cipher that the constructor sets up once in decrypt mode.
 * Setup failures and decryption failures are both logged with full stack traces. They are then
 * rethrown as KeyException, which carries only the original message. decodeKey can be called
 * repeatedly, because doFinal returns the cipher to its initialised state after each call.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.key.KeyDecoder;
import com.raltalin.jpm.key.KeyException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class LicenseKeyDecoder implements KeyDecoder {
	/**
	 * Initialised only by the constructor and reused by every decodeKey call.
	 */
	private Cipher dcipher;
		
	public LicenseKeyDecoder(SecretKey key) throws KeyException {
		try {
			// A DES cipher requested without mode or padding gets the provider's defaults, and the
			// same defaults apply in LicenseKeyEncoder, which keeps the two compatible. A key that
			// DES rejects raises InvalidKeyException.
			dcipher = Cipher.getInstance("DES");
			dcipher.init(Cipher.DECRYPT_MODE, key);
		} catch(NoSuchPaddingException e) {
			// The stack trace is captured into a string so that it goes to the logger rather than
			// to standard error.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			
			LOGGER.getLogger().severe("Exception: " + baos.toString());
			
			throw new KeyException(e.getMessage());
		} catch(NoSuchAlgorithmException e) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			
			LOGGER.getLogger().severe("Exception: " + baos.toString());
			
			throw new KeyException(e.getMessage());
		} catch(InvalidKeyException e) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			
			LOGGER.getLogger().severe("Exception: " + baos.toString());
			throw new KeyException(e.getMessage());
		}
	}

	public byte[] decodeKey(byte[] keyBytes) throws KeyException {
		byte[] decoded;
		
		try {
			// Input whose length is not a multiple of the 8-byte block fails with
			// IllegalBlockSizeException; a wrong key or corrupted bytes generally fail the padding
			// check with BadPaddingException.
			decoded = dcipher.doFinal(keyBytes);
		} catch(BadPaddingException e) {
			LOGGER.getLogger().severe("Unable to decode key: " + e.getMessage());
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			
			LOGGER.getLogger().severe("Exception: " + baos.toString());
			
			throw new KeyException(e.getMessage());
		} catch(IllegalBlockSizeException e) {
			LOGGER.getLogger().severe("Unable to decode key: " + e.getMessage());
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			
			LOGGER.getLogger().severe("Exception: " + baos.toString());
			
			throw new KeyException(e.getMessage());
		}
		
		return decoded;
	}

}
