package com.raltalin.jpm.common.gwt.exception;

import java.io.Serializable;

/**
 * Exception when user's session is invalid.
 */
public class SessionException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument form leaves the message null. Prefer the message form to explain the failure.
	 */
	public SessionException() {
	} // constructor

	public SessionException(String message) {
		super(message);
	} // constructor
}
