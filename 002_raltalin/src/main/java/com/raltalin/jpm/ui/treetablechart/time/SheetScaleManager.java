/*
 * Builds the fixed, ordered set of two-level time scales that a sheet view can choose from, from
 * minutes under hours up to three-month steps under years. Each entry pairs a finer lower renderer
 * with a coarser upper one, and each renderer gets its own text formatter. The entry is labelled
 * with a localized string that is set on its finer renderer. The entries are gathered in a Vector
 * from finest to coarsest, then copied into an array for the base TimeScaleManager. The two
 * constructors only forward to the base class.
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
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.DayShortTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourShortTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MinuteShortTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthShortTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekShortTextFormatter;

import java.util.Vector;

public class SheetScaleManager extends TimeScaleManager {

    public SheetScaleManager() {
    }

    /**
     * Passes the given manager straight to the base constructor; this class neither keeps nor
     * reads it.
     */
    public SheetScaleManager(TimeScaleManager timeScaleManager) {
        super(timeScaleManager);
    }

    /**
     * Returns ten combinations in the same order on every call, each built from renderer and
     * formatter objects created anew here, so no instance is shared with an earlier result.
     */
    @Override
    protected TimeScaleRendererCombination[] createScaleCombinationList() {
        Vector scaleCombinationList = new Vector();

        // Every block below follows one layout: the finer renderer goes first in the array and the
        // coarser second, and the label for the whole combination is set on that first renderer.
        HourScaleRenderer hourScaleRenderer = new HourScaleRenderer();
        hourScaleRenderer.setTextFormatter(new HourLongTextFormatter(170, 120));
        MinuteScaleRenderer minuteScaleRenderer = new MinuteScaleRenderer();
        minuteScaleRenderer.setTextFormatter(new MinuteShortTextFormatter(46, 60));
        minuteScaleRenderer.setName(Common.I18N_ACTIONS.getString("hours/minutes"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{minuteScaleRenderer, hourScaleRenderer}));

        // This is the same hours-over-minutes pairing as the first entry, but the minute renderer
        // is built with 15, matching its "hours/15minutes" label key, and the hour row uses the
        // medium formatter instead of the long one.
        hourScaleRenderer = new HourScaleRenderer();
        hourScaleRenderer.setTextFormatter(new HourMediumTextFormatter(95, 80));
        minuteScaleRenderer = new MinuteScaleRenderer(15);
        minuteScaleRenderer.setTextFormatter(new MinuteShortTextFormatter(46, 60));
        minuteScaleRenderer.setName(Common.I18N_ACTIONS.getString("hours/15minutes"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{minuteScaleRenderer, hourScaleRenderer}));

        // From here on, hours are the finer row and days the upper row, so the label now goes on
        // the hour renderer, because it is first in the array.
        hourScaleRenderer = new HourScaleRenderer();
        hourScaleRenderer.setTextFormatter(new HourShortTextFormatter(36, 50));
        DayScaleRenderer dayScaleRenderer = new DayScaleRenderer();
        dayScaleRenderer.setTextFormatter(new DayLongTextFormatter(200, 185));
        hourScaleRenderer.setName(Common.I18N_ACTIONS.getString("days/hours"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{hourScaleRenderer, dayScaleRenderer}));

        // The 6 passed to the hour renderer lines up with the "days/6hours" key, and the day row
        // switches to the medium formatter.
        hourScaleRenderer = new HourScaleRenderer(6);
        hourScaleRenderer.setTextFormatter(new HourShortTextFormatter(36, 50));
        dayScaleRenderer = new DayScaleRenderer();
        dayScaleRenderer.setTextFormatter(new DayMediumTextFormatter(70, 120));
        hourScaleRenderer.setName(Common.I18N_ACTIONS.getString("days/6hours"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{hourScaleRenderer, dayScaleRenderer}));

        // Weeks over days: the day renderer is first in the array and carries the label, while the
        // week row uses the long formatter.
        WeekScaleRenderer weekScaleRenderer = new WeekScaleRenderer();
        weekScaleRenderer.setTextFormatter(new WeekLongTextFormatter(165, 120));
        dayScaleRenderer = new DayScaleRenderer();
        dayScaleRenderer.setTextFormatter(new DayShortTextFormatter(44, 50));
        dayScaleRenderer.setName(Common.I18N_ACTIONS.getString("weeks/days"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{dayScaleRenderer, weekScaleRenderer}));

        MonthScaleRenderer monthScaleRenderer = new MonthScaleRenderer();
        monthScaleRenderer.setTextFormatter(new MonthLongTextFormatter(105, 20));
        // The 3 given to the day renderer matches the "months/3days" key. This is the only entry
        // whose day row is built with a count.
        dayScaleRenderer = new DayScaleRenderer(3);
        dayScaleRenderer.setTextFormatter(new DayShortTextFormatter(44, 50));
        dayScaleRenderer.setName(Common.I18N_ACTIONS.getString("months/3days"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{dayScaleRenderer, monthScaleRenderer}));

        monthScaleRenderer = new MonthScaleRenderer();
        monthScaleRenderer.setTextFormatter(new MonthLongTextFormatter(105, 20));
        weekScaleRenderer = new WeekScaleRenderer();
        weekScaleRenderer.setTextFormatter(new WeekShortTextFormatter(54, 70));
        weekScaleRenderer.setName(Common.I18N_ACTIONS.getString("months/weeks"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{weekScaleRenderer, monthScaleRenderer}));

        // The three year renderers in the last three entries get no text formatter, unlike every
        // other renderer built here.
        YearScaleRenderer yearScaleRenderer = new YearScaleRenderer();
        monthScaleRenderer = new MonthScaleRenderer();
        monthScaleRenderer.setTextFormatter(new MonthMediumTextFormatter(60, 75));
        monthScaleRenderer.setName(Common.I18N_ACTIONS.getString("years/months"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{monthScaleRenderer, yearScaleRenderer}));

        yearScaleRenderer = new YearScaleRenderer();
        monthScaleRenderer = new MonthScaleRenderer();
        monthScaleRenderer.setTextFormatter(new MonthShortTextFormatter(25, 75));
        monthScaleRenderer.setName(Common.I18N_ACTIONS.getString("years/monthsShort"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{monthScaleRenderer, yearScaleRenderer}));

        yearScaleRenderer = new YearScaleRenderer();
        // The monthly renderer built with 3 pairs with the "years/3months" key, which makes this
        // the coarsest and last entry in the list.
        monthScaleRenderer = new MonthScaleRenderer(3);
        monthScaleRenderer.setTextFormatter(new MonthShortTextFormatter(25, 75));
        monthScaleRenderer.setName(Common.I18N_ACTIONS.getString("years/3months"));
        scaleCombinationList.add(new TimeScaleRendererCombination(new TimeScaleRenderer[]{monthScaleRenderer, yearScaleRenderer}));

        // The array is sized from the Vector, so toArray fills it in place in list order and keeps
        // the finest-to-coarsest sequence built above.
        TimeScaleRendererCombination[] scaleCombinations = new TimeScaleRendererCombination[scaleCombinationList.size()];
        scaleCombinationList.toArray(scaleCombinations);
        return scaleCombinations;
    }
}
