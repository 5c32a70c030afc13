package com.raltalin.jpm.key;

/**
 * Places a digital plaintext serial key in a byte array. No encryption is
 * done.
 *  
 */
public class SimpleKeyEncoder implements KeyEncoder {
	
	/**
	 * {@inheritDoc}
	 */
	public byte[] encodeKey(byte[] data) {
		// Returns the same array instance, so later changes to it affect the caller's input.
		return data;
	}

}
