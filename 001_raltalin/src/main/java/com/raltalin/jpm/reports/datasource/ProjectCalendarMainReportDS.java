/*
 * Feeds a JasperReports report about one working calendar with seven rows, one per week day. The
 * engine calls next() to move the shared index from -1 through 0 to 6, then getFieldValue() for
 * each field. Header fields such as logo, report date and calendar name ignore the index, while
 * WEEK_DAY and WEEK_PERIOD read the day at that index and render its working periods as hour
 * ranges.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.Utils;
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
     * Row cursor; -1 means before the first row, so the first next() lands on week-day index 0.
     */
    private int index = -1;
    private DateFormat dateFormat;
    private CalendarManager calendar;

    public ProjectCalendarMainReportDS(CalendarManager calendar) {
        this.calendar = calendar;
        // Report dates use the application-wide pattern from Common, read once when the source is
        // built.
        this.dateFormat = new SimpleDateFormat(Common.getDateFormat());
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();

        if (fieldName.equals("LOGO")) {
            return Utils.loadLogo();
        }
        if (fieldName.equals("REPORT_DATE")) {
            return dateFormat.format(new Date());
        }
        if (fieldName.equals("CALENDAR_NAME")) {
            return calendar.getName();
        }
        if (fieldName.equals("APP_SEO_NAME")) {
            return Constants.getApplicationSeoName();
        }
        if (fieldName.equals("APP_WEBSITE")) {
            return Constants.getApplicationWebsite();
        }

        // Row fields start here; the header fields above return before the cursor is read.
        String day = WeekDays.indexToName.get(index);
        if (fieldName.equals("WEEK_DAY")) {
            return day;
        }
        if (fieldName.equals("WEEK_PERIOD")) {
            // Period bounds are milliseconds: hours are bound/3600000 modulo 24, minutes are the
            // remainder below an hour divided by 60000 and padded to two digits. A start of
            // 30600000 and an end of 45000000 give "8:30-12:30"; non-working periods are skipped.
            DayWorkingPattern pattern = calendar.getDayPattern(WeekDays.indexToDay.get(index));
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
            // Each range is followed by ", ", so the last two characters are cut; with no working
            // period the localized non-working-day text is returned.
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
        // True for indexes 0 to 6, false once the index reaches 7.
        index++;
        return (index < 7);
    }

    @Override
    public void moveFirst() throws JRException {
    }
}
