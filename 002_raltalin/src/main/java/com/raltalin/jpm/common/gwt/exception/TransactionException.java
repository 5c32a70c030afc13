package com.raltalin.jpm.common.gwt.exception;

import java.io.Serializable;

/**
 * Exception when user transaction is invalid.
 */
public class TransactionException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument form leaves the message null. Pass a message stating why the transaction failed.
	 */
	public TransactionException() {
	} // constructor

	public TransactionException(String message) {
		super(message);
	} // constructor
}
