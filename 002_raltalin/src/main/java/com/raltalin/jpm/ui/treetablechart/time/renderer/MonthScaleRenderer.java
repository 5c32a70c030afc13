package com.raltalin.jpm.ui.treetablechart.time.renderer;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthShortTextFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Produces time scale layer with month units. Units
 * are multiplied by multiplier.
 */
public class MonthScaleRenderer extends AbstractTimeScaleRenderer {

    /**
     * Creates the scale renderer with default setting (multiplier = 1)
     */
    public MonthScaleRenderer() {
        this(1);
    }

    /**
     * Creates a new instance of <code>MonthScaleRenderer</code> with selected
     * multiplier. Default names and TextFormatters are also set.
     */
    public MonthScaleRenderer(int multiplier) {
        super(multiplier);
        currentTextFormatter = new MonthShortTextFormatter(25, 35);
        friendlyName = multiplier + " " + I18nTexts.I18N_RP.getString("scale.months");
    }

    public long getApproximateUnitDuration() {
        // Months are counted as 30 days, e.g. 2,592,000,000 ms for 1. Real months differ, which is
        // why the value is approximate.
        return 30L * 24 * 3600 * 1000 * multiplier;
    }

    /**
     * Returns the month unit boundaries of the time frame: the exact frame start, every
     * boundary strictly before the end, then the exact end. When extended, the first and last
     * entries are replaced by the surrounding whole multiples.
     */
    protected List<Date> getTimeUnits(TimeFrame timeFrame, boolean extended) {
        List<Date> scale = new LinkedList<Date>();
        Date currentDate = timeFrame.getStartDate();
        scale.add(currentDate);
        calendar.setTime(currentDate);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // go to the last multiple of the multiplier within the year, e.g. the quarter start for 3
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / multiplier * multiplier);
        // Months count from 0, so with multiplier 3, May (4) goes to April (3). With multiplier 6,
        // May goes to January (0).
        Date leftMultiple = calendar.getTime();
        calendar.add(Calendar.MONTH, multiplier);
        currentDate = calendar.getTime();
        // Boundaries at or after the end are left out; the exact end is added after the loop.
        while (currentDate.before(timeFrame.getEndDate())) {
            scale.add(currentDate);
            calendar.add(Calendar.MONTH, multiplier);
            currentDate = calendar.getTime();
        }
        // The first boundary at or after the end; this becomes the right edge when extended.
        Date rightMultiple = currentDate;
        scale.add(timeFrame.getEndDate());

        if (extended) {
            scale.set(0, leftMultiple);
            scale.set(scale.size() - 1, rightMultiple);
        }
        return scale;
    }
}
