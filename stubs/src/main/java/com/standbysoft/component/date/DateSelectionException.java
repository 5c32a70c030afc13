// Stand-in for the date selection exception of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date;

/**
 * Thrown when a date selection model is asked for a state it cannot reach.
 */
public class DateSelectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public DateSelectionException(String message) {
		super(message);
	}
}
