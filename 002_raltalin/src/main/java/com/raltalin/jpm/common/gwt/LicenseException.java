/*
 * Checked exception that can be built with or without a message and adds no fields of its own.
 */
package com.raltalin.jpm.common.gwt;

import java.io.Serializable;

public class LicenseException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	public LicenseException() {
		super();
	}

	public LicenseException(String message) {
		super(message);
	}
}
