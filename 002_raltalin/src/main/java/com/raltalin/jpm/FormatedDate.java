/*
 * Date subclass whose toString and parseDate share one static day-month-year hour-minute-second
 * formatter.
 */
package com.raltalin.jpm;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class FormatedDate extends Date implements Serializable {
	DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	private static final DateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");

	public FormatedDate(Date date) {
		// Copies only the millisecond value, so later changes to date don't affect this object; a
		// null date throws NullPointerException.
		setTime(date.getTime());
	}

	public FormatedDate() {
		setTime(System.currentTimeMillis());
	}

	@Override
	public String toString() {
		return df.format(this);
	}

	public static FormatedDate parseDate(String value) throws ParseException {
		Date date = df.parse(value);

		// Wrapping the parsed Date gives it the formatted toString.
		return new FormatedDate(date);
	}
}
