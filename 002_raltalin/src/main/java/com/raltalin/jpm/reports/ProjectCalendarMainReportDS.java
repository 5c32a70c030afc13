/*
 * Supplies the main calendar report with seven rows, one per weekday. next moves an index from -1
 * through 0..6, and getFieldValue answers header fields the same way on every row and per-row
 * fields from that index. A weekday's working periods appear as H:MM ranges joined by commas, or
 * as a localized non-working text when none of its periods are working.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.Utils;
import com.raltalin.util.WeekDays;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectCalendarMainReportDS implements JRRewindableDataSource {

	/**
	 * Starts at -1 so that the first next() moves to row 0.
	 */
	private int index = -1;
	private DateFormat dateFormat;
	private CalendarManager calendar;

	public ProjectCalendarMainReportDS(CalendarManager calendar) {
		this.calendar = calendar;
		this.dateFormat = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
	}

	/**
	 * Unknown field names return null.
	 */
	public Object getFieldValue(JRField field) throws JRException {
		Object value = null;
		// LOGO
		String fieldName = field.getName();
		if (fieldName.equals("LOGO")) value = Utils.loadLogo();
		// REPORT_DATE
		else if (fieldName.equals("REPORT_DATE")) value = dateFormat.format(new Date());
		// CALENDAR_NAME
		else if (fieldName.equals("CALENDAR_NAME")) value = calendar.getName();
		// SEO_VALUE
		else if (fieldName.equals("APP_SEO_NAME")) value = "RationalPlan Project Management Software";
		// WEBSITE_VALUE
		else if (fieldName.equals("APP_WEBSITE")) value = "www.RationalPlan.com";
		else {
			// WEEK_DAY
			String weekDay = WeekDays.indexToName.get(index);
			if (fieldName.equals("WEEK_DAY")) value = weekDay;
			// WEEK_PERIOD
			else if (fieldName.equals("WEEK_PERIOD")) {
				// Periods are milliseconds from midnight. A start of 30600000 gives hour 30600000
				// / 3600000 = 8 and minutes (1800000) / 60000 = 30, so "8:30". Hours are not
				// zero-padded and minutes are. An end of 86400000 prints 0:00 because of % 24.
				PeriodInDay[] periods = calendar.getDayPattern(WeekDays.indexToDay.get(index)).getPeriodsInDay();
				StringBuffer periodBuf = new StringBuffer();
				for (int i = 0; i < periods.length; i++) {
					if (periods[i].isWorking()) {
						long startPeriod = periods[i].getStartPeriod();
						long endPeriod = periods[i].getEndPeriod();
						Format formatter = new DecimalFormat("00");
						String startMinutes = formatter.format((Long) ((startPeriod % 3600000) / 60000));
						String endMinutes = formatter.format((Long) ((endPeriod % 3600000) / 60000));
						periodBuf.append(((startPeriod / 3600000) % 24) + ":" + startMinutes);
						periodBuf.append("-");
						periodBuf.append(((endPeriod / 3600000) % 24) + ":" + endMinutes);
						periodBuf.append(", ");
					}
				}
				// Drops the trailing ", " after the last range.
				if (periodBuf.length() != 0) value = periodBuf.toString().substring(0, periodBuf.length() - 2);
				else value = I18nTexts.I18N_REPORTS.getString("projectCalendar.nonWorkingDay");

			}
		}

		return value;
	}

	/**
	 * Gives exactly seven rows, for indices 0 through 6.
	 */
	public boolean next() throws JRException {
		index++;
		return index < 7;
	}

	public void moveFirst() throws JRException {
	}

}
