/*
 * Labels a date with its full month name, day and year, followed by "w" and the two-digit week of
 * year. Both parts are formatted from the same argument.
 */
package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

public class WeekLongTextFormatter extends AbstractTextFormatter {
	/**
	 * Both elements read argument 0, so the pattern creates two separate DateFormat instances. The
	 * week number follows the week rules of the locale.
	 */
	private MessageFormat temp = new MessageFormat(
			"{0,date,MMMM dd, yyyy} - w{0,date,ww}");

	public WeekLongTextFormatter(int minWidth, int prefferedWidth) {
		super(minWidth, prefferedWidth);
	}

	public String getText(Date date) {
		calendar.setTime(date);

		Object[] arguments = new Object[1];
		arguments[0] = calendar.getTime();

		String result = temp.format(arguments);
		return result;
	}

	public void setTimeZone(TimeZone timeZone) {
		super.setTimeZone(timeZone);
		// Rebuilt with the same pattern and the JVM default locale, then given the requested zone.
		temp = new MessageFormat("{0,date,MMMM dd, yyyy} - w{0,date,ww}");
		// Every DateFormat gets the zone; setting only the first would leave the week number in
		// the old zone near week boundaries.
		for (Format format : temp.getFormats()) {
			if (format instanceof DateFormat) {
				((DateFormat) format).setTimeZone(timeZone);
			}
		}

	}

	public String getSample() {
		return "1,2,3, ...";
	}

}
