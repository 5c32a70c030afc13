package com.raltalin.jpm.common.gwt.exception;

import java.io.Serializable;

/**
 * Exception when exceeded the number of something.
 */
public class LimitsException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No-argument form leaves the message null. Pass a message naming the limit that was exceeded.
	 */
	public LimitsException() {
	} // constructor

	public LimitsException(String message) {
		super(message);
	} // constructor
}
