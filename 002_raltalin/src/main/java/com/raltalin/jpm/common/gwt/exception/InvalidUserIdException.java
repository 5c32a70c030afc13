package com.raltalin.jpm.common.gwt.exception;

/**
 * Exception when user id is invalid.
 */
public class InvalidUserIdException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps the underlying failure as the cause. The message is taken from it.
	 */
	public InvalidUserIdException(Throwable e) {
		super(e);
	} // constructor
}
