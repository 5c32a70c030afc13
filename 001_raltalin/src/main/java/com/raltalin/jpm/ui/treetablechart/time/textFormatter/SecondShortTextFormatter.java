package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import com.raltalin.jpm.core.Task;

import java.util.Calendar;
import java.util.Date;

/**
 * The formatter for short seconds
 */
public class SecondShortTextFormatter extends AbstractTextFormatter {


    /**
     * The constructor
     * 
     * @param minWidth
     *            the minimal formatter width
     * @param prefferedWidth
     *            the preffered formatter width
     */
    public SecondShortTextFormatter(int minWidth, int prefferedWidth) {
        super(minWidth, prefferedWidth);
    }

    /**
     * Shows only the second of the minute, 0 to 59, in the calendar's time zone.
     */
    public String getText(Date date) {
        calendar.setTime(date);
        int current = calendar.get(Calendar.SECOND);
        String sCurrent = Integer.toString(current);
        return sCurrent;
    }

    /**
     * A sample label of the kind this formatter produces.
     */
    public String getSample() {
        return "1,2,3, ...";
    }

	@Override
	public String getText(Date date, Task contextProject) {
		return getText(date);
	}

}
