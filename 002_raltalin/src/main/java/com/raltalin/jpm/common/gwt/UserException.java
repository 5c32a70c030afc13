package com.raltalin.jpm.common.gwt;

import java.io.Serializable;

/**
 * Checked exception with an optional message and no extra state.
 */
public class UserException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	public UserException() {
		super();
	}

	public UserException(String message) {
		super(message);
	}
}
