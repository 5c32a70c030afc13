/*
 * Encrypts key data with DES through the standard javax.crypto Cipher. The constructor builds and
 * initializes one cipher in encrypt mode with the given SecretKey, and each encodeKey call runs
 * doFinal on the whole array. Checked crypto exceptions from either step are rethrown as
 * KeyException carrying only their message.
 */
package com.raltalin.jpm.shareit;

import com.raltalin.jpm.key.KeyEncoder;
import com.raltalin.jpm.key.KeyException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Encrypts a serial key using DES. 
 *  
 */
public class ShareItKeyEncoder implements KeyEncoder {

	
	/**
	 * Kept across calls: doFinal returns the cipher to its initialized state, so it can be reused.
	 */
	private Cipher ecipher;	
	
	public ShareItKeyEncoder(SecretKey key) throws KeyException{
		try {
			ecipher = Cipher.getInstance("DES");
			ecipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (NoSuchPaddingException e) {
			throw new KeyException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new KeyException(e.getMessage());
		} catch (InvalidKeyException e) {
			throw new KeyException(e.getMessage());
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public byte[] encodeKey(byte[] data) throws KeyException{
		try {
			return ecipher.doFinal(data);
		} catch (BadPaddingException e) {
			throw new KeyException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new KeyException(e.getMessage());
		}
	}

}
