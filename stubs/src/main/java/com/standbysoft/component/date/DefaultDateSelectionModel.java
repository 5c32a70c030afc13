// Stand-in for the default date selection model of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

/**
 * Keeps the selected dates as given (time of day included) and compares them by day.
 */
public class DefaultDateSelectionModel implements DateSelectionModel {

	private final TreeSet<Date> selection = new TreeSet<Date>();
	private final EventListenerList listeners = new EventListenerList();
	private SelectionMode selectionMode = SelectionMode.MULTIPLE_INTERVAL;
	private boolean emptySelectionAllowed = true;
	private Date minimumAllowed;
	private Date maximumAllowed;
	private TimeZone timeZone = TimeZone.getDefault();

	public SelectionMode getSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(SelectionMode mode) {
		selectionMode = mode;
		if (mode == SelectionMode.SINGLE && selection.size() > 1) {
			Date first = selection.first();
			selection.clear();
			selection.add(first);
			fireDateSelectionChanged();
		}
	}

	public Date[] getSelectedDates() {
		return selection.toArray(new Date[selection.size()]);
	}

	public Date getFirstSelectedDate() {
		return selection.isEmpty() ? null : selection.first();
	}

	public boolean isSelectionEmpty() {
		return selection.isEmpty();
	}

	public boolean isDateSelected(Date date) {
		if (date == null)
			return false;
		long day = dayStart(date);
		for (Date d : selection)
			if (dayStart(d) == day)
				return true;
		return false;
	}

	public void setSelectedDate(Date date) {
		if (date == null) {
			clearSelection();
			return;
		}
		if (!isDateAllowed(date) || (selection.size() == 1 && selection.first().equals(date)))
			return;
		selection.clear();
		selection.add(new Date(date.getTime()));
		fireDateSelectionChanged();
	}

	public void addSelectionInterval(Date first, Date last) {
		if (first.after(last)) {
			Date d = first;
			first = last;
			last = d;
		}
		if (selectionMode == SelectionMode.SINGLE) {
			setSelectedDate(first);
			return;
		}
		if (selectionMode == SelectionMode.SINGLE_INTERVAL)
			selection.clear();
		Calendar c = calendar();
		c.setTimeInMillis(dayStart(first));
		long end = dayStart(last);
		while (c.getTimeInMillis() <= end) {
			if (isDateAllowed(c.getTime()) && !isDateSelected(c.getTime()))
				selection.add(c.getTime());
			c.add(Calendar.DATE, 1);
		}
		fireDateSelectionChanged();
	}

	public void removeSelectedDate(Date date) {
		long day = dayStart(date);
		boolean changed = false;
		for (Iterator<Date> it = selection.iterator(); it.hasNext();) {
			Date d = it.next();
			if (dayStart(d) == day && (selection.size() > 1 || emptySelectionAllowed)) {
				it.remove();
				changed = true;
			}
		}
		if (changed)
			fireDateSelectionChanged();
	}

	/**
	 * Clears the selection; a model that does not allow an empty selection keeps it.
	 */
	public void clearSelection() {
		if (selection.isEmpty() || !emptySelectionAllowed)
			return;
		selection.clear();
		fireDateSelectionChanged();
	}

	public boolean isEmptySelectionAllowed() {
		return emptySelectionAllowed;
	}

	/**
	 * @throws DateSelectionException when an empty selection is forbidden while nothing is selected
	 */
	public void setEmptySelectionAllowed(boolean allowed) throws DateSelectionException {
		if (!allowed && selection.isEmpty())
			throw new DateSelectionException("The selection is empty");
		emptySelectionAllowed = allowed;
	}

	public Date getMinimumAllowed() {
		return minimumAllowed;
	}

	/** Days before date can no longer be selected; null removes the limit. */
	public void setMinimumAllowed(Date date) {
		minimumAllowed = date;
	}

	public Date getMaximumAllowed() {
		return maximumAllowed;
	}

	/** Days after date can no longer be selected; null removes the limit. */
	public void setMaximumAllowed(Date date) {
		maximumAllowed = date;
	}

	public boolean isDateAllowed(Date date) {
		long day = dayStart(date);
		return (minimumAllowed == null || day >= dayStart(minimumAllowed))
				&& (maximumAllowed == null || day <= dayStart(maximumAllowed));
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public void addDateSelectionListener(DateSelectionListener listener) {
		listeners.add(DateSelectionListener.class, listener);
	}

	public void removeDateSelectionListener(DateSelectionListener listener) {
		listeners.remove(DateSelectionListener.class, listener);
	}

	protected void fireDateSelectionChanged() {
		DateSelectionEvent event = new DateSelectionEvent(this, getFirstSelectedDate(),
				selection.isEmpty() ? null : selection.last());
		DateSelectionListener[] ls = listeners.getListeners(DateSelectionListener.class);
		for (int i = ls.length - 1; i >= 0; i--)
			ls[i].dateSelectionChanged(event);
	}

	private Calendar calendar() {
		return Calendar.getInstance(timeZone);
	}

	private long dayStart(Date date) {
		Calendar c = calendar();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
