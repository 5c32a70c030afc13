package com.raltalin.jpm.common.gwt.exception;

import java.io.Serializable;

/**
 * Exception related to a user.
 */
public class UserException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument form leaves the message null. Prefer the message form to explain the failure.
	 */
	public UserException() {
	} // constructor

	public UserException(String message) {
		super(message);
	} // constructor
}
