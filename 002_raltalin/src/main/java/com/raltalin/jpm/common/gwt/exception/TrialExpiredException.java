package com.raltalin.jpm.common.gwt.exception;

import java.io.Serializable;

/**
 * Exception when the trial period has expired.
 */
public class TrialExpiredException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument form leaves the message null. Pass a message to explain the expiry to the user.
	 */
	public TrialExpiredException() {
	} // constructor

	public TrialExpiredException(String message) {
		super(message);
	} // constructor
}
