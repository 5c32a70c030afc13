/*
 * Produces the boundaries of a seconds scale whose units are multiplier seconds long. The first
 * boundary is the frame start, inner boundaries fall on whole multiples of multiplier seconds, and
 * the last boundary is the frame end. The extended variant replaces the first and last boundaries
 * with the enclosing multiples. Labels show the second within the minute.
 */
package com.raltalin.jpm.ui.treetablechart.time.renderer;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.SecondShortTextFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * the seconds scale renderer
 */
public class SecondScaleRenderer extends AbstractTimeScaleRenderer {

    /**
     * the constructor
     */
    public SecondScaleRenderer() {
        this(1);
    }

    /**
     * the constructor
     * 
     * @param multiplyer
     *            multiplyer
     */
    public SecondScaleRenderer(int multiplyer) {
        super(multiplyer);
        currentTextFormatter = new SecondShortTextFormatter(23, 30);
        friendlyName = multiplyer + " " + I18nTexts.I18N_RP.getString("scale.seconds");
    }

    public long getApproximateUnitDuration() {
        // For example, a multiplier of 5 gives 5000 ms, which render uses to widen the frame on
        // each side.
        return 1000L * multiplier;
    }

    /**
     * Example with multiplier 5, start 10:00:07.500 and end 10:00:21: leftMultiple is 10:00:05,
     * the inner boundaries are 10, 15 and 20, and rightMultiple is 10:00:25. This gives [07.5, 10,
     * 15, 20, 21], or [05, 10, 15, 20, 25] when extended.
     */
    protected List<Date> getTimeUnits(TimeFrame timeFrame, boolean extended) {
        List<Date> scale = new LinkedList<Date>();
        /*
         * the first unit starts at the start of the time frame
         */
        Date currentDate = timeFrame.getStartDate();
        scale.add(currentDate);
        calendar.setTime(currentDate);
        calendar.set(Calendar.MILLISECOND, 0);
        int seconds = calendar.get(Calendar.SECOND);
        /*
         * go to the last multiple of the multiplier
         */
        int truncSeconds = seconds / multiplier;
        int firstMultiple = truncSeconds * multiplier;
        calendar.set(Calendar.SECOND, firstMultiple);
        Date leftMultiple = calendar.getTime();
        calendar.add(Calendar.SECOND, multiplier);
        currentDate = calendar.getTime();
        while (currentDate.before(timeFrame.getEndDate())) {
            scale.add(currentDate);
            /*
             * go to the first second of the next interval
             */
            calendar.setTime(currentDate);
            // Rebuilding from whole fields and clearing milliseconds keeps each step on an exact
            // second.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)); 
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.SECOND, multiplier);
            currentDate = calendar.getTime();
        }
        // This is the first multiple not before the end; if the loop never ran, it is leftMultiple
        // plus one unit.
        Date rightMultiple = currentDate;
        
        // Start and end are both added, so the list holds at least two entries.
        scale.add(timeFrame.getEndDate());
        
        if (extended) {
            scale.set(0, leftMultiple);
            scale.set(scale.size() - 1, rightMultiple);
        }
        
        return scale;
    }

    public String getText(Date date) {
        calendar.setTime(date);
        // Returns the second of the minute in the calendar's zone, for example "7" for 10:00:07.
        int current = calendar.get(Calendar.SECOND);
        String sCurrent = Integer.toString(current);
        return sCurrent;
    }
}
