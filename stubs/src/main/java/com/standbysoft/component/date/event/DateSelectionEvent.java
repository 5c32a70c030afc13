// Stand-in for the date selection event of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date.event;

import java.util.Date;
import java.util.EventObject;

/**
 * Tells that the selection of a date selection model changed.
 */
public class DateSelectionEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Date firstDate;
	private final Date lastDate;

	public DateSelectionEvent(Object source, Date firstDate, Date lastDate) {
		super(source);
		this.firstDate = firstDate;
		this.lastDate = lastDate;
	}

	/** The first selected date after the change, or null when the selection is empty. */
	public Date getFirstDate() {
		return firstDate;
	}

	/** The last selected date after the change, or null when the selection is empty. */
	public Date getLastDate() {
		return lastDate;
	}
}
