package com.raltalin.jpm.key;

public interface KeyHandler {
	/**
	 * The secret code expected inside license keys
	 */
	String COMPANY_NAME = "AcmeWorks";
	
	/**
	 * Verifies a license key as entered by the end-user.
	 * 
	 * @param keyString		the license key
	 * 
	 * @return			the License, or null if the key is not valid
	 */
	public License handle(String keyString);
	
	/**
	 * Byte form of handle, with the same contract: null for an invalid key.
	 */
	public License handle(byte[] keyBytes);
}
