package com.raltalin.jpm.ui.treetablechart.time.renderer;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourShortTextFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Produces time scale layer with hour units. Units
 * are multiplied by multiplier.
 *
 */
public class HourScaleRenderer extends AbstractTimeScaleRenderer {

    /**
     * Creates the scale renderer with default setting (multipliear = 1)
     */
    public HourScaleRenderer() {
        this(1);
    }
    /**
     * Creates a new instance of <code>HourScaleRenderer</code> with selected
     * multiplier. Default names and TextFormatters are also set.
     */
    public HourScaleRenderer(int multiplier) {
        super(multiplier);
        // Widths 18 and 25 are unscaled; the formatter multiplies them by the font scale.
        currentTextFormatter = new HourShortTextFormatter(18, 25);
        friendlyName = multiplier + " " + I18nTexts.I18N_RP.getString("scale.hours");
    }

    public long getApproximateUnitDuration() {
        // 1L keeps the product in long arithmetic. A multiplier of 3 gives 10,800,000 ms.
        return 1L * 3600 * 1000 * multiplier;
    }


    /**
     * Returns the hour unit boundaries of the time frame. When extended, the first and
     * last entries are replaced by the surrounding whole multiples.
     */
    protected List getTimeUnits(TimeFrame timeFrame, boolean extended) {
        // The list holds the exact frame start, then every boundary strictly before the end, then
        // the exact end. Boundaries fall on hours divisible by multiplier, counted from midnight
        // in the calendar's zone. With multiplier 3, 10:20 to 16:00 gives 10:20, 12:00, 15:00,
        // 16:00; the extended form gives 09:00, 12:00, 15:00, 18:00.
        Date currentDate = timeFrame.getStartDate();
        List hourScale = new LinkedList();
        int hours;
        int truncHours;
        int firstMultiple;
        Date rightMultiple;
        Date leftMultiple;

        hourScale.add(currentDate);
        calendar.setTime(currentDate);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        // A zero multiplier throws ArithmeticException here.
        truncHours = hours / multiplier;
        firstMultiple = truncHours * multiplier;
        calendar.set(Calendar.HOUR_OF_DAY, firstMultiple);
        leftMultiple = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, multiplier);
        currentDate = calendar.getTime();
        while (currentDate.before(timeFrame.getEndDate())) {
            hourScale.add(currentDate);
            calendar.setTime(currentDate);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Each boundary is the previous one plus multiplier hours. Past midnight the spacing
            // is kept and nothing is realigned to midnight: with multiplier 5, 20:00 is followed
            // by 01:00.
            calendar.add(Calendar.HOUR_OF_DAY, multiplier);
            currentDate = calendar.getTime();
        }

        // This is the first boundary not before the end. If the loop never ran, it is leftMultiple
        // plus one unit.
        rightMultiple = currentDate;
        hourScale.add(timeFrame.getEndDate());

        if (extended == true) {
            hourScale.set(0, leftMultiple);
            hourScale.set(hourScale.size() - 1, rightMultiple);
        }

        return hourScale;
    }

}
