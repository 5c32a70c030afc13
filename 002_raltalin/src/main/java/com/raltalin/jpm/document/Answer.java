package com.raltalin.jpm.document;

/**
 * The user's answer when asked whether a changed document should be saved.
 */
public enum Answer {
	/**
	 * Three answers, so callers can tell declining to save apart from cancelling.
	 */
	YES, NO, CANCEL
}
