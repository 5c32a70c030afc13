package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import com.raltalin.jpm.core.Task;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats a timestamp as day, short month name, two-digit year, hours and minutes, for example
 * "05-Mar-09 14:07".
 */
public class MinuteMediumTextFormatter extends AbstractTextFormatter {


    /**
     * MessageFormat is not thread safe, so a single instance must not be shared across threads.
     */
    private MessageFormat temp = new MessageFormat("{0,date,dd-MMM-yy HH:mm}");

    /**
     * The constructor
     * 
     * @param minWidth
     *            the minimal formatter width
     * @param prefferedWidth
     *            the preffered formatter width
     */
    public MinuteMediumTextFormatter(int minWidth, int prefferedWidth) {
        super(minWidth, prefferedWidth);
    }

    public String getText(Date date) {
        calendar.setTime(date);
        // The date goes through the calendar unchanged, so only the MessageFormat decides the
        // output.
        Object[] arguments = { calendar.getTime() };
        String result = temp.format(arguments);
        return result;
    }

    public void setTimeZone(TimeZone timezone) {
        super.setTimeZone(timezone);
        // A new MessageFormat is built on a time zone change. Its date format is given the new
        // zone.
        temp = new MessageFormat("{0,date,dd-MMM-yy HH:mm}");
        ((DateFormat) temp.getFormats()[0]).setTimeZone(timezone);
    }

    public String getSample() {
        return "1,2,3, ...";
    }

	@Override
	public String getText(Date date, Task contextProject) {
		return getText(date);
	}


}
