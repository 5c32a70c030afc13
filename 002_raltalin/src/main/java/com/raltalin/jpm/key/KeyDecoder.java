package com.raltalin.jpm.key;

/**
 * Decodes the generated serial key.
 */
public interface KeyDecoder {
	
	/**
	 * Decodes the given byte array of encoded key data.
	 * 
	 * @param data encoded key data.
	 * @return byte array of decoded key data.
	 * @throws KeyException if decoding was not successful.
	 */
	public byte[] decodeKey(byte[] data) throws KeyException;
}
