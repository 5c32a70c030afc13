package com.raltalin.jpm.key;

/**
 * Encodes a serial key or other license information, to be read back in
 * by the KeyDecoder.
 *
 */
public interface KeyEncoder {
	
	/**
	 * Encodes given byte array of key data.
	 * 
	 * @param data unencoded key data.
	 * @return byte array of encoded key data.
	 * @throws KeyException if encoding was not successful.
	 */
	public byte[] encodeKey(byte[] data) throws KeyException;
}
