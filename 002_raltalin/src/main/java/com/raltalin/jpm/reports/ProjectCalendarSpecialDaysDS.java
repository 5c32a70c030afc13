/*
 * Supplies the special-days subreport with one row per entry in the calendar's special pattern
 * list, in list order. Each row gives the day's date in the default locale's long style and its
 * working periods as H:MM ranges, or a localized non-working text when no period is working.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.i18n.I18nTexts;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectCalendarSpecialDaysDS implements JRRewindableDataSource {

	/**
	 * Starts at -1 so that the first next() selects list entry 0.
	 */
	private int index = -1;
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG);
	private List<CalendarManager.SpecialDay> specialDays;

	public ProjectCalendarSpecialDaysDS(CalendarManager calendar) {
		// The list is kept by reference, and its size is read again on each next() call.
		this.specialDays = calendar.getSpecialPatternList();
	}

	public Object getFieldValue(JRField field) throws JRException {
		Object value = null;
		// Special Days
		String fieldName = field.getName();
		if (fieldName.equals("SPECIAL_DAY")) {
			// Valid only after next() has returned true; reading a field before that throws
			// IndexOutOfBoundsException at get(-1).
			CalendarManager.SpecialDay specialDay = specialDays.get(index);
			specialDay.getDate();
			value = dateFormat.format(specialDay.getDate().getTime());
		} // PERIODS
		else if (fieldName.equals("SPECIAL_PERIOD")) {
			PeriodInDay[] periods = specialDays.get(index).getDayPattern().getPeriodsInDay();
			StringBuffer periodBuf = new StringBuffer();
			for (int i = 0; i < periods.length; i++) {
				if (periods[i].isWorking()) {
					// Milliseconds from midnight: 45000000 gives hour 12 and minutes 30, so
					// "12:30".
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
			// Removes the final ", " separator; an empty buffer means no working period.
			if (periodBuf.length() != 0) value = periodBuf.toString().substring(0, periodBuf.length() - 2);
			else value = I18nTexts.I18N_REPORTS.getString("projectCalendar.nonWorkingDay");
		}
		return value;
	}

	public boolean next() throws JRException {
		index++;
		// An empty special-days list yields no rows.
		return index < specialDays.size();
	}

	public void moveFirst() throws JRException {
	}

}
