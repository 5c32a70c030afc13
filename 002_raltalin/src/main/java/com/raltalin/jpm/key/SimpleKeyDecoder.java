package com.raltalin.jpm.key;

/**
 * Returns the serial key data unchanged. No decryption is done.
 */
public class SimpleKeyDecoder implements KeyDecoder {

	/**
	 * {@inheritDoc}
	 */
	public byte[] decodeKey(byte[] data) {
		// Returns the same array instance, so later changes to it affect the caller's input.
		return data;
	}
}
