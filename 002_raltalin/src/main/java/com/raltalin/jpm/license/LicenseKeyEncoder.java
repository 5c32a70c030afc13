/*
 * Encrypts bytes with a DES cipher set up in encrypt mode. Output from encodeKey decodes back
 * through a LicenseKeyDecoder built on the same key. Failures are rethrown as KeyException
 * carrying the original message, without logging.
 */
package com.raltalin.jpm.license;

import com.raltalin.jpm.key.KeyEncoder;
import com.raltalin.jpm.key.KeyException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class LicenseKeyEncoder implements KeyEncoder {
	private Cipher ecipher;
	
	public LicenseKeyEncoder(SecretKey key) throws KeyException {
		try {
			ecipher = Cipher.getInstance("DES");
			ecipher.init(Cipher.ENCRYPT_MODE, key);
		} catch(NoSuchPaddingException e) {
			throw new KeyException(e.getMessage());
		} catch(NoSuchAlgorithmException e) {
			throw new KeyException(e.getMessage());
		} catch(InvalidKeyException e) {
			throw new KeyException(e.getMessage());
		}
	}

	public byte[] encodeKey(byte[] keyBytes) throws KeyException {
		byte[] encrypted;
		
		try {
			// Padding rounds the output up to whole 8-byte blocks, so 20 input bytes become 24.
			encrypted = ecipher.doFinal(keyBytes);
		} catch(BadPaddingException e) {
			throw new KeyException(e.getMessage());
		} catch(IllegalBlockSizeException e) {
			throw new KeyException(e.getMessage());
		}
		
		return encrypted;
	}
}
