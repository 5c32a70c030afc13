/*
 * Checked exception that carries an optional message; Serializable is declared beside Exception,
 * which already implements it.
 */
package com.raltalin.jpm.common.gwt.exception;

import java.io.Serializable;

public class IncompleteUserDataException extends Exception implements Serializable {
	private static final long serialVersionUID = 1L;

	public IncompleteUserDataException() {
		super();
	}

	public IncompleteUserDataException(String s) {
		super(s);
	}

}
