package com.raltalin.jpm.common.gwt.settings;

import java.io.Serializable;

/**
 * Configuration data sent by the server to the client at login.
 */
public class GWTSettings implements Serializable {

	/**
	 * Fixed id, so the serialized form stays readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
