package com.raltalin.jpm.common.gwt.exception;

/**
 * Exception when repository id is invalid.
 */
public class InvalidRepositoryIdException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps the underlying failure as the cause. The message is taken from it.
	 */
	public InvalidRepositoryIdException(Throwable e) {
		super(e);
	} // constructor
}
