/*
 * Labels a date with its minute of the hour, read from the inherited calendar.
 */
package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.util.Calendar;
import java.util.Date;

public class MinuteShortTextFormatter extends AbstractTextFormatter {
    public MinuteShortTextFormatter(int minWidth, int prefferedWidth) {
        super(minWidth, prefferedWidth);
    }

    public String getText(Date date) {
        calendar.setTime(date);
        // MINUTE runs from 0 to 59 with no padding, so 9:05 gives "5".
        int current = calendar.get(Calendar.MINUTE);
        String sCurrent = Integer.toString(current);
        return sCurrent;
    }

    public String getSample() {
        return "1,2,3, ...";
    }


}
