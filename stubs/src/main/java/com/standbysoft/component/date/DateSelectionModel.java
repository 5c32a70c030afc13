// Stand-in for the date selection model of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date;

import com.standbysoft.component.date.event.DateSelectionListener;

import java.util.Date;
import java.util.TimeZone;

/**
 * Holds the dates selected in a month view or date picker. Dates are compared by day in the
 * model's time zone.
 */
public interface DateSelectionModel {

	enum SelectionMode { SINGLE, SINGLE_INTERVAL, MULTIPLE_INTERVAL }

	SelectionMode getSelectionMode();

	void setSelectionMode(SelectionMode mode);

	/** The selected dates in ascending order. */
	Date[] getSelectedDates();

	/** The first selected date, or null when nothing is selected. */
	Date getFirstSelectedDate();

	boolean isSelectionEmpty();

	/** True when a selected date falls on the same day as date. */
	boolean isDateSelected(Date date);

	/** Replaces the selection by date; null clears it. */
	void setSelectedDate(Date date);

	/** Adds every day from first to last (inclusive) to the selection. */
	void addSelectionInterval(Date first, Date last);

	/** Removes the day of date from the selection. */
	void removeSelectedDate(Date date);

	void clearSelection();

	boolean isEmptySelectionAllowed();

	void setEmptySelectionAllowed(boolean allowed) throws DateSelectionException;

	/** True when date may be selected (inside the allowed minimum and maximum). */
	boolean isDateAllowed(Date date);

	TimeZone getTimeZone();

	void setTimeZone(TimeZone timeZone);

	void addDateSelectionListener(DateSelectionListener listener);

	void removeDateSelectionListener(DateSelectionListener listener);
}
