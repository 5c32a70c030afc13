package com.raltalin.jpm.ui.treetablechart.time.renderer;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekShortTextFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Produces time scale layer with week units. Units
 * are multiplied by multiplier.
 */
public class WeekScaleRenderer extends AbstractTimeScaleRenderer {

    /**
     * Creates the scale renderer with default setting (multiplier = 1)
     */
    public WeekScaleRenderer() {
        this(1);
    }

    /**
     * Creates a new instance of <code>WeekScaleRenderer</code> with selected
     * multiplier. Default names and TextFormatters are also set.
     */
    public WeekScaleRenderer(int multiplier) {
        super(multiplier);
        currentTextFormatter = new WeekShortTextFormatter(27, 35);
        friendlyName = multiplier + " " + I18nTexts.I18N_RP.getString("scale.weeks");
    }

    public long getApproximateUnitDuration() {
        // Milliseconds in a week times the multiplier, e.g. 604,800,000 for 1.
        return 7L * 24 * 3600 * 1000 * multiplier;
    }

    /**
     * Returns the week unit boundaries of the time frame: the exact frame start, every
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
        // go back to the first day of the week
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7));
        // E.g. with Monday (2) as the first day, a Thursday (5) goes back (5 - 2 + 7) % 7 = 3 days
        // and a Sunday (1) goes back 6. The +7 keeps the remainder from going negative.
        Date leftMultiple = calendar.getTime();
        // Unlike the other scales, the start is aligned to the week start only, not to a multiple
        // of the multiplier.
        calendar.add(Calendar.DAY_OF_MONTH, 7 * multiplier);
        currentDate = calendar.getTime();
        // Boundaries at or after the end are left out; the exact end is added after the loop.
        while (currentDate.before(timeFrame.getEndDate())) {
            scale.add(currentDate);
            calendar.add(Calendar.DAY_OF_MONTH, 7 * multiplier);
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
