/*
 * Builds the set of two-level time scales offered by the Gantt time axis, from minutes/seconds up
 * to years/quarter-style months. Each entry pairs a ScaleCombination key with a
 * TimeScaleRendererCombination made of a finer renderer at index 0 and a coarser one at index 1.
 * The finer renderer carries the localized display name, and the text formatters are attached
 * mostly to the coarser level. The two seconds-based entries are included only when the UI setting
 * for showing seconds is on.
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
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MinuteMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthMediumTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.MonthShortTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekLongTextFormatter;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.WeekShortTextFormatter;

import java.util.TreeMap;

public class GanttScaleManager extends TimeScaleManager
{

	public GanttScaleManager()
	{
		super();
	}

	/**
	 * Delegates to the base TimeScaleManager constructor that takes another manager.
	 */
	public GanttScaleManager(TimeScaleManager timeScaleManager)
	{
		super(timeScaleManager);
	}

	/**
	 * Every call creates new renderer and formatter instances, so no two combinations share a
	 * renderer object. The TreeMap keeps entries in ScaleCombination order, not in the order they
	 * are put here.
	 */
	@Override
	protected TreeMap<ScaleCombination, TimeScaleRendererCombination> createScaleCombinationList()
	{
		TreeMap<ScaleCombination, TimeScaleRendererCombination> combinations = new TreeMap<ScaleCombination, TimeScaleRendererCombination>();

		TimeScaleRenderer[] timeScales;

		MinuteScaleRenderer minuteFrames;
		SecondScaleRenderer secondFrames;
		// The show-seconds setting is read while the map is built, so a later change has no effect
		// on a map that has already been returned.
		UIManager uimanager = UIManager.getInstance();

		// MINUTE

		minuteFrames = new MinuteScaleRenderer();
		minuteFrames.setTextFormatter(new MinuteMediumTextFormatter(170, 120));
		secondFrames = new SecondScaleRenderer();
		secondFrames.setName(I18nTexts.I18N_ACTIONS.getString("minutes/seconds"));
		// Slot 0 holds the finer unit, the one that gets the name, and slot 1 the coarser unit.
		// This order is the same for every combination below.
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = secondFrames;
		timeScales[1] = minuteFrames;
		
		// Option to hide seconds
		if (uimanager.isShowSecondsTimescale())
			combinations.put(ScaleCombination.MINUTES_SECONDS, new TimeScaleRendererCombination(timeScales));

		minuteFrames = new MinuteScaleRenderer();
		minuteFrames.setTextFormatter(new MinuteMediumTextFormatter(170, 120));
		// The seconds renderer gets its own name key, which is how this entry is told apart from
		// the plain minutes/seconds one above.
		secondFrames = new SecondScaleRenderer(15);
		secondFrames.setName(I18nTexts.I18N_ACTIONS.getString("minutes/15seconds"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = secondFrames;
		timeScales[1] = minuteFrames;

		// Option to hide seconds
		if (uimanager.isShowSecondsTimescale())
			combinations.put(ScaleCombination.MINUTES_15SECONDS, new TimeScaleRendererCombination(timeScales));

		// From here on the combinations are added unconditionally.
		HourScaleRenderer hourFrames = new HourScaleRenderer();
		hourFrames.setTextFormatter(new HourLongTextFormatter(170, 120));
		minuteFrames = new MinuteScaleRenderer();
		minuteFrames.setName(I18nTexts.I18N_ACTIONS.getString("hours/minutes"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = minuteFrames;
		timeScales[1] = hourFrames;
		combinations.put(ScaleCombination.HOURS_MINUTES, new TimeScaleRendererCombination(timeScales));

		hourFrames = new HourScaleRenderer();
		// Each formatter gets two integer arguments, and these vary from entry to entry; they are
		// set per combination, not shared.
		hourFrames.setTextFormatter(new HourMediumTextFormatter(95, 80));
		minuteFrames = new MinuteScaleRenderer(15);
		minuteFrames.setName(I18nTexts.I18N_ACTIONS.getString("hours/15minutes"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = minuteFrames;
		timeScales[1] = hourFrames;
		combinations.put(ScaleCombination.HOURS_15MIN, new TimeScaleRendererCombination(timeScales));

		hourFrames = new HourScaleRenderer();
		DayScaleRenderer dayFrames = new DayScaleRenderer();
		dayFrames.setTextFormatter(new DayLongTextFormatter(200, 185));
		hourFrames.setName(I18nTexts.I18N_ACTIONS.getString("days/hours"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = hourFrames;
		timeScales[1] = dayFrames;
		combinations.put(ScaleCombination.DAYS_HOURS, new TimeScaleRendererCombination(timeScales));

		hourFrames = new HourScaleRenderer(6);
		dayFrames = new DayScaleRenderer();
		dayFrames.setTextFormatter(new DayMediumTextFormatter(70, 120));
		hourFrames.setName(I18nTexts.I18N_ACTIONS.getString("days/6hours"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = hourFrames;
		timeScales[1] = dayFrames;
		combinations.put(ScaleCombination.DAYS_6HOURS, new TimeScaleRendererCombination(timeScales));

		// For weeks/days, only the week level gets a formatter; the day renderer gets only a name.
		WeekScaleRenderer weekFrames = new WeekScaleRenderer();
		weekFrames.setTextFormatter(new WeekLongTextFormatter(165, 120));
		dayFrames = new DayScaleRenderer();
		dayFrames.setName(I18nTexts.I18N_ACTIONS.getString("weeks/days"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = dayFrames;
		timeScales[1] = weekFrames;
		combinations.put(ScaleCombination.WEEKS_DAYS, new TimeScaleRendererCombination(timeScales));

		MonthScaleRenderer monthFrames = new MonthScaleRenderer();
		monthFrames.setTextFormatter(new MonthLongTextFormatter(105, 20));
		dayFrames = new DayScaleRenderer(3);
		dayFrames.setName(I18nTexts.I18N_ACTIONS.getString("months/3days"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = dayFrames;
		timeScales[1] = monthFrames;
		combinations.put(ScaleCombination.MONTHS_3DAYS, new TimeScaleRendererCombination(timeScales));

		// For months/weeks, both levels get formatters, unlike the neighbouring entries.
		monthFrames = new MonthScaleRenderer();
		monthFrames.setTextFormatter(new MonthLongTextFormatter(105, 20));
		weekFrames = new WeekScaleRenderer();
		weekFrames.setTextFormatter(new WeekShortTextFormatter(27, 35));
		weekFrames.setName(I18nTexts.I18N_ACTIONS.getString("months/weeks"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = weekFrames;
		timeScales[1] = monthFrames;
		combinations.put(ScaleCombination.MONTHS_WEEKS, new TimeScaleRendererCombination(timeScales));

		// The three year-based entries set no formatter on the year renderer; only the month level
		// gets one.
		YearScaleRenderer yearFrames = new YearScaleRenderer();
		monthFrames = new MonthScaleRenderer();
		monthFrames.setTextFormatter(new MonthMediumTextFormatter(60, 75));
		monthFrames.setName(I18nTexts.I18N_ACTIONS.getString("years/months"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = monthFrames;
		timeScales[1] = yearFrames;
		combinations.put(ScaleCombination.YEARS_MONTHS, new TimeScaleRendererCombination(timeScales));

		yearFrames = new YearScaleRenderer();
		monthFrames = new MonthScaleRenderer();
		monthFrames.setTextFormatter(new MonthShortTextFormatter(25, 35));
		monthFrames.setName(I18nTexts.I18N_ACTIONS.getString("years/monthsShort"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = monthFrames;
		timeScales[1] = yearFrames;
		combinations.put(ScaleCombination.YEARS_MONTHS_SHORT, new TimeScaleRendererCombination(timeScales));

		yearFrames = new YearScaleRenderer();
		// This entry differs from years/monthsShort only in the month renderer's constructor
		// argument and its name key.
		monthFrames = new MonthScaleRenderer(3);
		monthFrames.setTextFormatter(new MonthShortTextFormatter(25, 35));
		monthFrames.setName(I18nTexts.I18N_ACTIONS.getString("years/3months"));
		timeScales = new TimeScaleRenderer[2];
		timeScales[0] = monthFrames;
		timeScales[1] = yearFrames;
		combinations.put(ScaleCombination.YEARS_3MONTHS, new TimeScaleRendererCombination(timeScales));

		// The caller receives the populated map; no entry is ever removed or replaced here,
		// because each put uses a different key.
		return combinations;
	}

}
