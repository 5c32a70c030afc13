/*
 * Labels a date with its day of month as plain unpadded text, taken from the inherited calendar.
 */
package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.util.Calendar;
import java.util.Date;

public class DayShortTextFormatter extends AbstractTextFormatter {

    public DayShortTextFormatter(int minWidth, int prefferedWidth) {
        super(minWidth, prefferedWidth);
    }

    public String getText(Date date) {
        calendar.setTime(date);
        // The value depends on the calendar's time zone; the seventh gives "7", not "07".
        int current = calendar.get(Calendar.DAY_OF_MONTH);
        String sCurrent = Integer.toString(current);

        return sCurrent;



    }


    public String getSample() {
        return "1,2,3, ...";
    }

}
