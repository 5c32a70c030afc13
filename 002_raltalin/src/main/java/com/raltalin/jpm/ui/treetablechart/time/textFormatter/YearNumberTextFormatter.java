/*
 * Labels a date with its year number, taken from the inherited calendar.
 */
package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.util.Calendar;
import java.util.Date;

public class YearNumberTextFormatter extends AbstractTextFormatter {

    public YearNumberTextFormatter(int minWidth, int prefferedWidth) {
        super(minWidth, prefferedWidth);
    }

    public String getText(Date date) {
        calendar.setTime(date);
        // The YEAR field is converted with Integer.toString, so there is no grouping separator or
        // padding, and the result depends on the calendar's zone.
        int current = calendar.get(Calendar.YEAR);
        String sCurrent = Integer.toString(current);

        return sCurrent;
    }

    public String getSample(){
        return "2006,2007,2008, ...";
    }


}
