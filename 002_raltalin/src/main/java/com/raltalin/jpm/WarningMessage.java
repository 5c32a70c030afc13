/*
 * Callback for reporting a warning with a title, message and format parameters.
 */
package com.raltalin.jpm;

public interface WarningMessage {
	public void warningMessage(final String errorTitle, final String errorMessage, final Object[] params);
}
