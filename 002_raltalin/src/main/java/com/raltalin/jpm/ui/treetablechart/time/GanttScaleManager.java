/*
 * Builds the fixed set of paired time scales for a Gantt chart: ten combinations, ordered from
 * minutes under hours up to three-month steps under years. In each pairing the finer renderer
 * comes first in its array and the coarser one second, and the localized label is set on the finer
 * one. Text formatters are attached to some renderers to choose their label style, and the rest
 * are left unset here. The whole list is rebuilt on each call to createScaleCombinationList, so
 * every caller gets fresh renderer objects.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.ui.treetablechart.time.renderer.DayScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.HourScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.MinuteScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.MonthScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRendererCombination;
import com.raltalin.jpm.ui.treetablechart.time.renderer.WeekScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.YearScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.DayLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.DayMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthShortTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekShortTextFormatter;

import java.util.Vector;

/**
 * Differs from TimeScaleManager only in the constructors and the scale list it supplies below.
 */
public class GanttScaleManager extends TimeScaleManager
{

    /**
     * Passes an existing manager to the superclass constructor, which decides what is taken from
     * it.
     */
    public GanttScaleManager(TimeScaleManager scaleManager)
    {
        super(scaleManager);
    }

    /**
     * Does nothing beyond the implicit no-argument superclass constructor.
     */
    public GanttScaleManager()
    {

    }

    /**
     * Returns the combinations in the order they are added below, so index 0 is the finest pairing
     * (minutes under hours) and the last is the coarsest (three-month steps under years).
     */
    protected TimeScaleRendererCombination[] createScaleCombinationList()
    {
        // A raw Vector collects the combinations while they are built, and is converted to a typed
        // array at the end.
        Vector v = new Vector();

        HourScaleRenderer topHourScale = new HourScaleRenderer();
        topHourScale.setTextFormatter(new HourLongTextFormatter(170, 120));

        MinuteScaleRenderer bottomMinuteScale = new MinuteScaleRenderer();
        bottomMinuteScale.setName(Common.I18N_ACTIONS.getString("hours/minutes"));


        // Element 0 is the finer minute scale and element 1 the coarser hour scale. Every later
        // array keeps this finer-then-coarser order.
        TimeScaleRenderer[] g1 = new TimeScaleRenderer[]
                {
                bottomMinuteScale,
                topHourScale
        };
        v.add(new TimeScaleRendererCombination(g1));

        HourScaleRenderer topHourScale6 = new HourScaleRenderer();
        topHourScale6.setTextFormatter(new HourMediumTextFormatter(95, 80));

        // The argument 15 pairs with the "hours/15minutes" label key, so this second combination
        // steps minutes more coarsely than the first one.
        MinuteScaleRenderer bottomMinuteScale6 = new MinuteScaleRenderer(15);
        bottomMinuteScale6.setName(Common.I18N_ACTIONS.getString("hours/15minutes"));
        TimeScaleRenderer[] g6 = new TimeScaleRenderer[]
                {
                bottomMinuteScale6,
                topHourScale6
        };
        v.add(new TimeScaleRendererCombination(g6));

        HourScaleRenderer topHourScale3 = new HourScaleRenderer();

        DayScaleRenderer bottomDayScale3 = new DayScaleRenderer();
        bottomDayScale3.setTextFormatter(new DayLongTextFormatter(200, 185));

        // Here the hour renderer is the finer scale, so the label goes on it rather than on the
        // day renderer. This keeps the pattern that the name sits on element 0 of the array.
        topHourScale3.setName(Common.I18N_ACTIONS.getString("days/hours"));

        TimeScaleRenderer[] g3 = new TimeScaleRenderer[]
                {
                topHourScale3,
                bottomDayScale3
        };
        v.add(new TimeScaleRendererCombination(g3));

        // The step 6 pairs with the "days/6hours" label key. Its day partner uses the medium day
        // formatter instead of the long one used in the previous pairing.
        HourScaleRenderer topHourScaleG1 = new HourScaleRenderer(6);

        DayScaleRenderer bottomDayScaleG1 = new DayScaleRenderer();
        bottomDayScaleG1.setTextFormatter(new DayMediumTextFormatter(70, 120));

        topHourScaleG1.setName(Common.I18N_ACTIONS.getString("days/6hours"));
        TimeScaleRenderer[] g9 = new TimeScaleRenderer[]
                {
                topHourScaleG1,
                bottomDayScaleG1
        };
        v.add(new TimeScaleRendererCombination(g9));


        WeekScaleRenderer topWeekScale2 = new WeekScaleRenderer();
        topWeekScale2.setTextFormatter(new WeekLongTextFormatter(165, 120));

        DayScaleRenderer bottomDayScale2 = new DayScaleRenderer();
        bottomDayScale2.setName(Common.I18N_ACTIONS.getString("weeks/days"));

        TimeScaleRenderer[] g2 = new TimeScaleRenderer[]
                {
                bottomDayScale2,
                topWeekScale2
        };
        v.add(new TimeScaleRendererCombination(g2));

        MonthScaleRenderer topMonthScaleG2 = new MonthScaleRenderer();
        topMonthScaleG2.setTextFormatter(new MonthLongTextFormatter(105, 20));

        // Three-day steps under months place this pairing between weeks/days and months/weeks in
        // the ordering.
        DayScaleRenderer bottomDayScaleG2 = new DayScaleRenderer(3);
        bottomDayScaleG2.setName(Common.I18N_ACTIONS.getString("months/3days"));
        TimeScaleRenderer[] g8 = new TimeScaleRenderer[]
                {
                bottomDayScaleG2,
                topMonthScaleG2
        };
        v.add(new TimeScaleRendererCombination(g8));

        MonthScaleRenderer topMonthScale1 = new MonthScaleRenderer();
        topMonthScale1.setTextFormatter(new MonthLongTextFormatter(105, 20));

        WeekScaleRenderer bottomWeekScale1 = new WeekScaleRenderer();
        bottomWeekScale1.setTextFormatter(new WeekShortTextFormatter(27, 35));

        bottomWeekScale1.setName(Common.I18N_ACTIONS.getString("months/weeks"));
        TimeScaleRenderer[] g4 = new TimeScaleRenderer[]
                {
                bottomWeekScale1,
                topMonthScale1
        };
        v.add(new TimeScaleRendererCombination(g4));

        YearScaleRenderer topYearScale = new YearScaleRenderer();

        MonthScaleRenderer bottomMonthScale = new MonthScaleRenderer();
        bottomMonthScale.setTextFormatter(new MonthMediumTextFormatter(60, 75));

        bottomMonthScale.setName(Common.I18N_ACTIONS.getString("years/months"));

        TimeScaleRenderer[] g5 = new TimeScaleRenderer[]
                {
                bottomMonthScale,
                topYearScale
        };
        v.add(new TimeScaleRendererCombination(g5));


        YearScaleRenderer topYearScaleG5 = new YearScaleRenderer();

        MonthScaleRenderer bottomMonthScaleG5 = new MonthScaleRenderer();
        // Same year/month pairing as the one before it, differing only in using the short month
        // formatter and its own label key.
        bottomMonthScaleG5.setTextFormatter(new MonthShortTextFormatter(25, 35));

        bottomMonthScaleG5.setName(Common.I18N_ACTIONS.getString("years/monthsShort"));
        TimeScaleRenderer[] g7 = new TimeScaleRenderer[]
                {
                bottomMonthScaleG5,
                topYearScaleG5
        };
        v.add(new TimeScaleRendererCombination(g7));

        YearScaleRenderer topYearScale4 = new YearScaleRenderer();

        // The step 3 groups months to match the "years/3months" key, making this the coarsest
        // combination and the last one added.
        MonthScaleRenderer bottomMonthScale4 = new MonthScaleRenderer(3);
        bottomMonthScale4.setTextFormatter(new MonthShortTextFormatter(25, 35));

        bottomMonthScale4.setName(Common.I18N_ACTIONS.getString("years/3months"));
        TimeScaleRenderer[] g4a = new TimeScaleRenderer[]
                {
                bottomMonthScale4,
                topYearScale4
        };
        v.add(new TimeScaleRendererCombination(g4a));


        // The array is sized to exactly v.size(), so toArray fills and returns this same array
        // rather than allocating a new one.
        TimeScaleRendererCombination[] all = new
                TimeScaleRendererCombination[
                v.size()];
        v.toArray(all);
        return all;
    }


}
