/*
 * Labels a date with a week number, "w" followed by at least two digits, such as "w05" for the
 * fifth week.
 */
package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

public class WeekShortTextFormatter extends AbstractTextFormatter {


    private MessageFormat temp = new MessageFormat("w{0,date,ww}");

    public WeekShortTextFormatter(int minWidth, int prefferedWidth) {
        super(minWidth, prefferedWidth);
    }


    public String getText(Date date) {
        calendar.setTime(date);


        Object[] arguments = new Object[1];
        // Only the instant reaches the format, so the zone comes from temp's DateFormat: the
        // default zone until setTimeZone replaces it.
        arguments[0] = calendar.getTime();

        String result = temp.format(arguments);
        return result;
    }

    /**
     * The pattern has one date element, so index 0 covers it; the week numbering follows the
     * locale's rules.
     */
    public void setTimeZone(TimeZone timeZone) {
        super.setTimeZone(timeZone);
        // Rebuilt with the same pattern, taking the JVM default locale at this call and the given zone.
        temp = new MessageFormat("w{0,date,ww}");
        ((DateFormat) temp.getFormats()[0]).setTimeZone(timeZone);

    }

    public String getSample(){
        return "1,2,3, ...";
    }

}
