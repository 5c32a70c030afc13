/*
 * Builds the table of time-scale pairs that the sheet view offers. Each ScaleCombination key maps
 * to a TimeScaleRendererCombination that holds a finer renderer followed by a coarser one. The two
 * constructors only forward to TimeScaleManager, and createScaleCombinationList overrides the
 * superclass method to supply the entries. Every renderer except the year ones gets a text
 * formatter, and the finer renderer of each pair carries a localized name from
 * I18nTexts.I18N_ACTIONS. The two seconds-based pairs are added only when UIManager reports that
 * the seconds timescale is shown.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.common.gwt.time.ScaleCombination;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.time.renderer.DayScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.HourScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.MinuteScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.MonthScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.SecondScaleRenderer;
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
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MinuteMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MinuteShortTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthShortTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekShortTextFormatter;

import java.util.TreeMap;

public class SheetScaleManager extends TimeScaleManager {

    public SheetScaleManager() {
        super();
    }

    /**
     * A copy constructor. Constructs a SheetScaleManager and initializes it with
     * all the properties of the parameter.
     * 
     * @param timeScaleManager other TimeScaleManager to copy
     */
    public SheetScaleManager(TimeScaleManager timeScaleManager) {
        // All copying is done by the TimeScaleManager copy constructor, because this subclass adds
        // no fields of its own.
        super(timeScaleManager);
    }

    /**
     * Builds a new map on every call, so renderers are never shared between calls. The TreeMap is
     * created without a comparator, so its entries are ordered by the natural ordering of
     * ScaleCombination, not by the order of the put calls below.
     */
    @Override
    protected TreeMap<ScaleCombination,TimeScaleRendererCombination> createScaleCombinationList() {
        TreeMap<ScaleCombination,TimeScaleRendererCombination> combinations;
        TimeScaleRenderer scaleR1;
        TimeScaleRenderer scaleR2;
        TimeScaleRendererCombination list;
        combinations = new TreeMap<ScaleCombination,TimeScaleRendererCombination>();
        // The UIManager instance is fetched once and read twice, at the two seconds checks. The
        // seconds setting therefore counts only at the moment this method runs; a later change
        // needs a new call to take effect.
        UIManager uimanager = UIManager.getInstance();
        // Minutes/seconds
        scaleR1 = new MinuteScaleRenderer();
        ((MinuteScaleRenderer) scaleR1).setTextFormatter(new MinuteMediumTextFormatter(170, 120));

        // The seconds renderer is given no text formatter here, unlike the minute renderer it is
        // paired with.
        scaleR2 = new SecondScaleRenderer();
        // The name is set only on the finer renderer of the pair, and the key is looked up in the
        // I18N_ACTIONS bundle.
        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("minutes/seconds"));//$NON-NLS-1$
        // The finer renderer goes first in the array and the coarser one second, and the same
        // order is kept in every combination below.
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] {
                scaleR2, scaleR1 });
        // The renderers above are always built, but the pair is stored only when the seconds
        // timescale is enabled. Otherwise the MINUTES_SECONDS key is absent from the returned map.
        if (uimanager.isShowSecondsTimescale()) {
            combinations.put(ScaleCombination.MINUTES_SECONDS, list);
        }

        // Minutes/15seconds

        scaleR1 = new MinuteScaleRenderer();
        ((MinuteScaleRenderer) scaleR1).setTextFormatter(new MinuteMediumTextFormatter(170, 120));

        // The argument 15 goes with the MINUTES_15SECONDS key; the plain minute/second pair above
        // uses the no-argument constructor.
        scaleR2 = new SecondScaleRenderer(15);
        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("minutes/15seconds"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] {
                scaleR2, scaleR1 });
        // The same seconds check as above, so the two seconds pairs are always both present or
        // both absent.
        if (uimanager.isShowSecondsTimescale()) {
            combinations.put(ScaleCombination.MINUTES_15SECONDS, list);
        }

        // Hours/Minutes
        scaleR1 = new HourScaleRenderer();
        ((HourScaleRenderer) scaleR1).setTextFormatter(new HourLongTextFormatter(170, 120));

        scaleR2 = new MinuteScaleRenderer();
        ((MinuteScaleRenderer) scaleR2).setTextFormatter(new MinuteShortTextFormatter(46, 60));
        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("hours/minutes"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR2, scaleR1 });
        // From here on every combination is stored without any condition.
        combinations.put(ScaleCombination.HOURS_MINUTES, list);

        // Hours/15minutes

        scaleR1 = new HourScaleRenderer();
        ((HourScaleRenderer) scaleR1).setTextFormatter(new HourMediumTextFormatter(95, 80));

        // The argument 15 goes with the HOURS_15MIN key, and this pair keeps the same short minute
        // formatter as the hours/minutes pair.
        scaleR2 = new MinuteScaleRenderer(15);
        ((MinuteScaleRenderer) scaleR2).setTextFormatter(new MinuteShortTextFormatter(46, 60));
        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("hours/15minutes"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR2, scaleR1 });
        combinations.put(ScaleCombination.HOURS_15MIN, list);

        // Days/Hours

        scaleR1 = new HourScaleRenderer();
        ((HourScaleRenderer) scaleR1).setTextFormatter(new HourShortTextFormatter(36, 50));

        scaleR2 = new DayScaleRenderer();
        ((DayScaleRenderer) scaleR2).setTextFormatter(new DayLongTextFormatter(200, 185));

        // In this pair the roles are swapped: scaleR1 is the hour renderer, so it takes the name
        // and the first array slot. This keeps the finer unit first.
        scaleR1.setName(I18nTexts.I18N_ACTIONS.getString("days/hours"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR1, scaleR2 });
        combinations.put(ScaleCombination.DAYS_HOURS, list);

        // Days/6Hours

        scaleR1 = new HourScaleRenderer(6);
        ((HourScaleRenderer) scaleR1).setTextFormatter(new HourShortTextFormatter(36, 50));

        scaleR2 = new DayScaleRenderer();
        ((DayScaleRenderer) scaleR2).setTextFormatter(new DayMediumTextFormatter(70, 120));

        // As in the days/hours pair, the finer unit here is scaleR1, now an HourScaleRenderer(6),
        // so it is named and placed first.
        scaleR1.setName(I18nTexts.I18N_ACTIONS.getString("days/6hours"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR1, scaleR2 });
        combinations.put(ScaleCombination.DAYS_6HOURS, list);

        // Weeks/Days

        scaleR1 = new WeekScaleRenderer();
        ((WeekScaleRenderer) scaleR1).setTextFormatter(new WeekLongTextFormatter(165, 120));

        scaleR2 = new DayScaleRenderer();
        ((DayScaleRenderer) scaleR2).setTextFormatter(new DayShortTextFormatter(44, 50));

        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("weeks/days"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR2, scaleR1 });
        combinations.put(ScaleCombination.WEEKS_DAYS, list);

        // Months/3Days

        scaleR1 = new MonthScaleRenderer();
        ((MonthScaleRenderer) scaleR1).setTextFormatter(new MonthLongTextFormatter(105, 20));

        // The argument 3 goes with the MONTHS_3DAYS key; its coarser partner is a
        // MonthScaleRenderer with the long month formatter.
        scaleR2 = new DayScaleRenderer(3);
        ((DayScaleRenderer) scaleR2).setTextFormatter(new DayShortTextFormatter(44, 50));

        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("months/3days"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR2, scaleR1 });
        combinations.put(ScaleCombination.MONTHS_3DAYS, list);

        // Months/Weeks

        scaleR1 = new MonthScaleRenderer();
        ((MonthScaleRenderer) scaleR1).setTextFormatter(new MonthLongTextFormatter(105, 20));

        scaleR2 = new WeekScaleRenderer();
        ((WeekScaleRenderer) scaleR2).setTextFormatter(new WeekShortTextFormatter(54, 70));

        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("months/weeks"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR2, scaleR1 });
        combinations.put(ScaleCombination.MONTHS_WEEKS, list);

        // Years/months

        scaleR1 = new YearScaleRenderer();

        // The YearScaleRenderer above is given no text formatter, so the year renderers keep
        // whatever formatting they have by default.
        scaleR2 = new MonthScaleRenderer();
        ((MonthScaleRenderer) scaleR2).setTextFormatter(new MonthMediumTextFormatter(60, 75));

        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("years/months"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR2, scaleR1 });
        combinations.put(ScaleCombination.YEARS_MONTHS, list);

        // Years/months_short

        scaleR1 = new YearScaleRenderer();

        // This uses the same renderer classes as the years/months pair and differs only in the
        // short month formatter and the YEARS_MONTHS_SHORT key.
        scaleR2 = new MonthScaleRenderer();
        ((MonthScaleRenderer) scaleR2).setTextFormatter(new MonthShortTextFormatter(25, 75));

        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("years/monthsShort"));//$NON-NLS-1$
        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR2, scaleR1 });
        combinations.put(ScaleCombination.YEARS_MONTHS_SHORT, list);

        // Years/3months
        scaleR1 = new YearScaleRenderer();

        // The argument 3 goes with the YEARS_3MONTHS key, and this pair reuses the short month
        // formatter.
        scaleR2 = new MonthScaleRenderer(3);
        ((MonthScaleRenderer) scaleR2).setTextFormatter(new MonthShortTextFormatter(25, 75));

        scaleR2.setName(I18nTexts.I18N_ACTIONS.getString("years/3months"));//$NON-NLS-1$

        list = new TimeScaleRendererCombination(new TimeScaleRenderer[] { scaleR2, scaleR1 });
        combinations.put(ScaleCombination.YEARS_3MONTHS, list);

        // The map holds twelve entries when the seconds timescale is shown and ten when it is not.
        return combinations;
    }

}
