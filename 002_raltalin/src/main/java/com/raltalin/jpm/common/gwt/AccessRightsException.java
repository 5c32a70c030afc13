/*
 * Checked exception that can be built with or without a message and adds no fields.
 */
package com.raltalin.jpm.common.gwt;

import java.io.Serializable;

public class AccessRightsException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	public AccessRightsException() {
		super();
	}

	public AccessRightsException(String message) {
		super(message);
	}
}
