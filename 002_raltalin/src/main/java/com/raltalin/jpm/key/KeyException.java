/*
 * Checked exception that the key and license code uses to report a failure, carrying only a
 * message.
 */
package com.raltalin.jpm.key;

public class KeyException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyException(String message) {
		super(message);
	}
}
