package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

public class HourMediumTextFormatter extends AbstractTextFormatter {


    /**
     * The trailing h sits outside the braces and is literal. The date part is two-digit day, short
     * month, two-digit year and 24-hour hour.
     */
    private MessageFormat temp = new MessageFormat("{0,date,dd-MMM-yy HH}h");

    public HourMediumTextFormatter(int minWidth, int prefferedWidth) {
        super(minWidth, prefferedWidth);
    }


    public String getText(Date date) {
        // The calendar round trip gives back the same instant, so the text depends only on date
        // and temp.
        calendar.setTime(date);

        Object[] arguments = new Object[1];
        arguments[0] = calendar.getTime();

        String result = temp.format(arguments);

        return result;
    }

    /**
     * Sets the new timezone for this text formater
     *
     * @param timeZone for this formatter
     */
    public void setTimeZone(TimeZone timeZone) {
        super.setTimeZone(timeZone);
        // Rebuilt with the same pattern and the JVM default locale at this call, then given this zone.
        temp = new MessageFormat("{0,date,dd-MMM-yy HH}h");
        ((DateFormat) temp.getFormats()[0]).setTimeZone(timeZone);
    }


    public String getSample() {
        return "1,2,3, ...";
    }

}
