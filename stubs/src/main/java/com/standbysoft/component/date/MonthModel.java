// Stand-in for the month model of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The month (year and month number) that a month component shows, in a time zone.
 */
public class MonthModel {

	private int year;
	private int month;
	private TimeZone timeZone = TimeZone.getDefault();

	public MonthModel() {
		Calendar c = Calendar.getInstance(timeZone);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
	}

	public int getYear() {
		return year;
	}

	/** The shown month, Calendar.JANUARY based. */
	public int getMonth() {
		return month;
	}

	public void setMonth(int year, int month) {
		Calendar c = Calendar.getInstance(timeZone);
		c.clear();
		c.set(year, month, 1);
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH);
	}

	/** Shows the month that holds date. */
	public void setDate(Date date) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(date);
		setMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/** True when date falls on the current day in the model's time zone. */
	public boolean isToday(Date date) {
		Calendar now = Calendar.getInstance(timeZone);
		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(date);
		return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
}
