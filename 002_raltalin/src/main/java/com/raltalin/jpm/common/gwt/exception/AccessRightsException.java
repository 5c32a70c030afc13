package com.raltalin.jpm.common.gwt.exception;

import java.io.Serializable;

/**
 * Exception when user can't access a feature or object.
 */
public class AccessRightsException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument form leaves the message null. Use the message form when the reason should reach
	 * the caller.
	 */
	public AccessRightsException() {
	} // constructor

	public AccessRightsException(String message) {
		super(message);
	} // constructor
}
