/*
 * Feeds a JasperReports sub-report with one row per special day of a calendar, taken from the
 * calendar's special pattern list when the source is built. next() advances the index through that
 * list, and getFieldValue() formats the current day's date and its working periods.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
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

    private int index = -1;
    /**
     * Long date style of the JVM's default locale, unlike the application pattern used by the
     * calendar's main report.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG);
    /**
     * Kept as returned by the calendar; an empty list gives a report with no rows.
     */
    private List<CalendarManager.SpecialDay> specialDays;

    public ProjectCalendarSpecialDaysDS(CalendarManager calendar) {
        this.specialDays = calendar.getSpecialPatternList();
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();

        if (fieldName.equals("SPECIAL_DAY")) {
            // Valid only after next() has returned true; before that the index is -1.
            CalendarManager.SpecialDay day = specialDays.get(index);
            day.getDate();
            return dateFormat.format(day.getDate().getTime());
        }

        if (fieldName.equals("SPECIAL_PERIOD")) {
            CalendarManager.SpecialDay day = specialDays.get(index);
            DayWorkingPattern pattern = day.getDayPattern();
            // Same rendering as the weekly periods: millisecond bounds become hour:minute with
            // padded minutes, for example 61200000 becomes "17:00", and non-working periods are
            // left out.
            PeriodInDay[] periods = pattern.getPeriodsInDay();
            StringBuffer work = new StringBuffer();

            for (int i = 0; i < periods.length; i++) {
                if (periods[i].isWorking()) {
                    long start = periods[i].getStartPeriod();
                    long end = periods[i].getEndPeriod();
                    Format format = new DecimalFormat("00");
                    String startMinutes = format.format((start % 3600000L) / 60000L);
                    String endMinutes = format.format((end % 3600000L) / 60000L);
                    work.append((start / 3600000L) % 24 + ":" + startMinutes);
                    work.append("-");
                    work.append((end / 3600000L) % 24 + ":" + endMinutes);
                    work.append(", ");
                }
            }
            // Drop the trailing ", " after the last range; a day with no working period shows the
            // localized non-working-day text.
            if (work.length() != 0) {
                return work.toString().substring(0, work.length() - 2);
            } else {
                return I18nTexts.I18N_REPORTS.getString("projectCalendar.nonWorkingDay");
            }
        }

        return null;
    }

    @Override
    public boolean next() throws JRException {
        index++;
        // One row per special day.
        return (index < specialDays.size());
    }

    @Override
    public void moveFirst() throws JRException {
    }
}
