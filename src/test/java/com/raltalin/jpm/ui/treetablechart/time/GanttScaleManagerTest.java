/*
 * Checks which dates the Gantt time-scale renderers produce for a time frame at chosen zoom
 * levels. It also checks that zooming in from the default level moves to days over six-hour units,
 * and that hour labels follow the zone set on their formatter. Every date is built in UTC and
 * every renderer combination is switched to UTC before use, so the results do not depend on the
 * machine's zone.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import static org.junit.Assert.assertEquals;

import com.raltalin.jpm.common.gwt.time.ScaleCombination;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRendererCombination;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.HourMediumTextFormatter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dates the Gantt time scale shows at a zoom level.
 */
public class GanttScaleManagerTest {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	@BeforeClass
	public static void loadTexts() {
		I18nTexts.initI18N();
	}

	/**
	 * month is 1-based here and shifted to Calendar's 0-based month. clear() zeroes the remaining
	 * fields, such as milliseconds.
	 */
	private static Date date(int year, int month, int day, int hour) {
		Calendar calendar = Calendar.getInstance(UTC);
		calendar.clear();
		calendar.set(year, month - 1, day, hour, 0, 0);
		return calendar.getTime();
	}

	/**
	 * Sets UTC on the combination the manager returns for scale, so its renderers cut units in
	 * UTC.
	 */
	private static TimeScaleRendererCombination level(GanttScaleManager manager, ScaleCombination scale) {
		TimeScaleRendererCombination combination = manager.getScaleCombination(scale);
		combination.setTimeZone(UTC);
		return combination;
	}

	@Test
	public void weeksDaysLevelCutsTheFrameIntoDaysAndWeeks() {
		GanttScaleManager manager = new GanttScaleManager();
		// the Gantt chart opens on weeks over days
		assertEquals(manager.getScaleCombination(ScaleCombination.WEEKS_DAYS), manager.getCurrentScaleCombination());
		TimeScaleRendererCombination weeksDays = level(manager, ScaleCombination.WEEKS_DAYS);
		TimeFrame frame = new TimeFrame(date(2024, 1, 3, 10), date(2024, 1, 6, 0));

		// The plain units begin at the frame's own start, 10:00 on the first day, then step to
		// each following midnight up to the frame end.
		assertEquals(Arrays.asList(date(2024, 1, 3, 10), date(2024, 1, 4, 0), date(2024, 1, 5, 0), date(2024, 1, 6, 0)),
			weeksDays.getBottomRenderer().getTimeUnits(frame));
		// the extended units start on the whole day the frame starts in
		assertEquals(Arrays.asList(date(2024, 1, 3, 0), date(2024, 1, 4, 0), date(2024, 1, 5, 0), date(2024, 1, 6, 0)),
			weeksDays.getBottomRenderer().getExtendedTimeUnits(frame));

		// The next renderer up gets a frame of about 17 days. The loop checks that each unit
		// starts at midnight on the calendar's first day of the week.
		List<Date> weeks = weeksDays.getNextBottomRenderer().getExtendedTimeUnits(new TimeFrame(date(2024, 1, 3, 10), date(2024, 1, 20, 0)));
		Calendar calendar = Calendar.getInstance(UTC);
		for (Date week : weeks) {
			calendar.setTime(week);
			assertEquals(calendar.getFirstDayOfWeek(), calendar.get(Calendar.DAY_OF_WEEK));
			assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
		}
		assertEquals(4, weeks.size());
		// Neighbouring weeks lie 7 * 24 * 3600 * 1000 = 604800000 ms apart.
		assertEquals(7L * 24 * 3600 * 1000, weeks.get(2).getTime() - weeks.get(1).getTime());
	}

	@Test
	public void quarterLevelAlignsOnQuarters() {
		TimeScaleRendererCombination quarters = level(new GanttScaleManager(), ScaleCombination.YEARS_3MONTHS);
		TimeFrame frame = new TimeFrame(date(2023, 2, 10, 0), date(2023, 8, 1, 0));

		// The plain units run from the frame start in month 2, to the quarter starts in months 4
		// and 7, to the frame end in month 8. The extended units widen this to whole quarters,
		// months 1 to 10, and the year renderer gives the start of the frame's year and of the
		// next one.
		assertEquals(Arrays.asList(date(2023, 2, 10, 0), date(2023, 4, 1, 0), date(2023, 7, 1, 0), date(2023, 8, 1, 0)),
			quarters.getBottomRenderer().getTimeUnits(frame));
		assertEquals(Arrays.asList(date(2023, 1, 1, 0), date(2023, 4, 1, 0), date(2023, 7, 1, 0), date(2023, 10, 1, 0)),
			quarters.getBottomRenderer().getExtendedTimeUnits(frame));
		assertEquals(Arrays.asList(date(2023, 1, 1, 0), date(2024, 1, 1, 0)),
			quarters.getNextBottomRenderer().getExtendedTimeUnits(frame));
	}

	@Test
	public void zoomInMovesToSixHourUnits() {
		GanttScaleManager manager = new GanttScaleManager();
		// A single zoomIn from the default weeks-over-days level.
		manager.zoomIn();
		assertEquals(manager.getScaleCombination(ScaleCombination.DAYS_6HOURS), manager.getCurrentScaleCombination());
		assertEquals(6L * 3600 * 1000, manager.getCurrentScaleCombination().getApproximateUnitDuration());
		// Pixel duration is the 6-hour unit in milliseconds divided by the bottom unit width. For
		// example, 21600000 ms over 30 pixels gives 720000 ms per pixel, allowed to differ by up
		// to 1.
		assertEquals(6.0 * 3600 * 1000 / manager.getCurrentBottomUnitSize(), manager.getPixelDuration(), 1.0);
	}

	@Test
	public void hourLabelsAreShownInTheSetZone() {
		// a zone other than the JVM default, so a label in the default zone would differ
		TimeZone zone = TimeZone.getTimeZone(TimeZone.getDefault().getRawOffset() == 5 * 3600000 ? "GMT+09:00" : "GMT+05:00");
		HourMediumTextFormatter formatter = new HourMediumTextFormatter(10, 20);
		formatter.setTimeZone(zone);
		// The expected label uses the same pattern and zone, with "h" appended.
		SimpleDateFormat expected = new SimpleDateFormat("dd-MMM-yy HH");
		expected.setTimeZone(zone);
		Date date = date(2024, 1, 3, 22);
		assertEquals(expected.format(date) + "h", formatter.getText(date));
	}
}
