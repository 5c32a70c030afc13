/*
 * A Date subclass that formats itself, and parses text, as day-month-year plus hours, minutes and
 * seconds through one shared static formatter.
 */
package com.raltalin.util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatedDate extends Date implements Serializable {

	DateFormat dateFormat = new SimpleDateFormat(
			"dd-MM-yyyy");
	
	private final static DateFormat df = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");

	public FormatedDate(Date date) {
		// Copies only the millisecond value, so later changes to the argument don't reach this
		// object.
		setTime(date.getTime());
	}
	
	public FormatedDate() {
			setTime(System.currentTimeMillis());
	}

	@Override
	public String toString() {
		String result = df.format(this);
		
		return result;
	}
	
	public static FormatedDate parseDate(String source) throws ParseException {
		// Text like "05-03-2021 10:15:30" matches the pattern; non-matching text throws
		// ParseException.
		Date date = df.parse(source);
		return new FormatedDate(date);
	}
	
}
