package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

public class MonthMediumTextFormatter extends AbstractTextFormatter {
    /**
     * MMMM is the full month name: the same field MonthLongTextFormatter shows, without the year.
     */
    private MessageFormat temp = new MessageFormat("{0,date,MMMM}");

    public MonthMediumTextFormatter(int minWidth, int prefferedWidth) {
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
        // Rebuilt with the same pattern, taking the JVM default locale at this call and the given zone.
        temp = new MessageFormat("{0,date,MMMM}");
        ((DateFormat) temp.getFormats()[0]).setTimeZone(timeZone);
    }

    public String getSample() {
        return "Jan,Jeb,Apr, ...";
    }

}
