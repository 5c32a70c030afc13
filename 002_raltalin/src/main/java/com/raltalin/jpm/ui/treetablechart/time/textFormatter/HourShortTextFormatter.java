/*
 * Labels a date with its hour of day, taken from the inherited calendar as unpadded text.
 */
package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.util.Calendar;
import java.util.Date;

public class HourShortTextFormatter extends AbstractTextFormatter {

    public HourShortTextFormatter(int minWidth, int prefferedWidth) {
        super(minWidth, prefferedWidth);
    }

    public String getText(Date date) {
        calendar.setTime(date);
        // HOUR_OF_DAY runs from 0 to 23, so 14:30 gives "14" and midnight gives "0".
        int current = calendar.get(Calendar.HOUR_OF_DAY);
        String sCurrent = Integer.toString(current);

        return sCurrent;
    }

    public String getSample() {
        return "1,2,3, ...";
    }


}
