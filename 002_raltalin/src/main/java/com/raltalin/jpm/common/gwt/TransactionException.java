package com.raltalin.jpm.common.gwt;

import java.io.Serializable;

/**
 * Checked exception with an optional message and no further fields.
 */
public class TransactionException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;

	public TransactionException() {
		super();
	}

	public TransactionException(String message) {
		super(message);
	}
}
