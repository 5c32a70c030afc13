/*
 * Checks how TaskPlanner.rescheduleTree places tasks on the calendars, and holds the static
 * helpers that CriticalPathTest and ResourceCostTest import. A test builds a company with
 * company(), adds tasks with addTask and chains them with link. It then reschedules from the root
 * and compares the results with dates made by date(). A working day holds 8 hours, so 8 * HOUR is
 * one day and 16 * HOUR two.
 */
package com.raltalin.jpm.core;

import static org.junit.Assert.assertEquals;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.core.constraint.ALAP;
import com.raltalin.jpm.core.remoteClient.ClientIdGenerator;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scheduling of linked tasks on the company calendar (08:00-12:00, 13:00-17:00, Monday to Friday)
 * and on other calendars.
 */
public class TaskSchedulingTest {

    /** The company's time zone, far from the usual default one of the JVM. */
    static final TimeZone ZONE = TimeZone.getTimeZone("Pacific/Kiritimati");
    /**
     * One hour in milliseconds, the unit of the task durations passed to changeDuration.
     */
    static final long HOUR = 3600000L;

    @BeforeClass
    public static void bundles() {
        I18nTexts.initI18N();
    }

    /** A loaded company whose current project starts on Monday 7 January 2030, 08:00. */
    static Company company() {
        // Built in ZONE, so the company's calendar days line up with the dates that date() builds.
        Company company = new Company(ZONE);
        // Set first, because every task, dependency and resource created later asks this generator
        // for its id.
        company.setIdGenerator(new ClientIdGenerator());
        company.setLoaded(true);
        company.getCurrentTask().setProjectStartDate(date(7, 8));
        return company;
    }

    static Task addTask(Company company, long duration) {
        Task task = new Task(company.getIdGenerator().getNewId());
        company.getCurrentTask().addChild(task, false);
        task.setName("task " + task.getUniqueId());
        task.changeDuration(duration);
        return task;
    }

    static void link(Company company, Task predecessor, Task successor) throws Exception {
        Dependency dependency = new Dependency(company.getIdGenerator().getNewId(),
                Dependency.DEPENDENCY_FINISH_TO_START);
        dependency.setPredecessor(predecessor);
        dependency.setSuccessor(successor);
        Task.addDependency(dependency, false);
    }

    /** A date in January 2030, in the company's time zone. */
    static Date date(int day, int hour) {
        GregorianCalendar calendar = new GregorianCalendar(ZONE);
        // clear() zeroes minutes, seconds and milliseconds, so the built dates fall exactly on the
        // hour, as the planner's results do.
        calendar.clear();
        calendar.set(2030, Calendar.JANUARY, day, hour, 0);
        return calendar.getTime();
    }

    @Test
    public void successorStartsAtThePredecessorsEndOnWorkingTime() throws Exception {
        Company company = company();
        Task first = addTask(company, 8 * HOUR);
        Task second = addTask(company, 16 * HOUR);
        link(company, first, second);
        TaskPlanner.rescheduleTree(company.getRootTask());

        assertEquals(date(7, 8), first.getStartDate());
        // From 08:00, the 8 hours are 4 before the lunch hour and 4 after it, which ends at 17:00.
        assertEquals(date(7, 17), first.getEndDate());
        // the night is not working time: the successor starts the next morning
        assertEquals(date(8, 8), second.getStartDate());
        assertEquals(date(9, 17), second.getEndDate());
        assertEquals(date(9, 17), company.getCurrentTask().getEndDate());
    }

    @Test
    public void taskOnTheFullTimeCalendarWorksThroughTheNight() throws Exception {
        Company company = company();
        Task first = addTask(company, 8 * HOUR);
        Task second = addTask(company, 16 * HOUR);
        link(company, first, second);
        second.setCalendar(CalendarManager.createFullTimeCalendarInstance());
        TaskPlanner.rescheduleTree(company.getRootTask());

        // On the full-time calendar the successor starts at its predecessor's 17:00 end and runs
        // straight on: 17 + 16 = 33 hours, that is 09:00 the next day.
        assertEquals(date(7, 17), second.getStartDate());
        assertEquals(date(8, 9), second.getEndDate());
    }

    @Test
    public void nonWorkingDayOfTheCompanyCalendarIsSkipped() throws Exception {
        Company company = company();
        Task first = addTask(company, 8 * HOUR);
        Task second = addTask(company, 16 * HOUR);
        link(company, first, second);
        CalendarManager calendar = company.getCalendarManager();
        GregorianCalendar holiday = new GregorianCalendar(ZONE);
        // Midnight of the second day, taken in ZONE so that setDayPattern marks that day and not a
        // neighbouring one.
        holiday.setTime(date(8, 0));
        calendar.setDayPattern(holiday, calendar.getNonWorkingPattern());
        TaskPlanner.rescheduleTree(company.getRootTask());

        // With the second day off, the successor's two days of work move to the third and fourth
        // days.
        assertEquals(date(9, 8), second.getStartDate());
        assertEquals(date(10, 17), second.getEndDate());
    }

    /** Settings > Calendar: deleting Tuesday's afternoon in a new company's own calendar. */
    @Test
    public void changedWeekDayOfTheCompanyCalendarReschedulesItsTasks() throws Exception {
        Company company = company();
        Task first = addTask(company, 8 * HOUR);
        Task second = addTask(company, 16 * HOUR);
        link(company, first, second);
        TaskPlanner.rescheduleTree(company.getRootTask());
        CalendarManager calendar = company.getCalendarManager();
        // Cloned, so the edited pattern is a separate object that is handed back through
        // setDayPattern.
        DayWorkingPattern tuesday = (DayWorkingPattern) calendar.getDayPattern(Calendar.TUESDAY).clone();
        tuesday.removeAlternance(tuesday.getPeriodInDayAt(3));
        calendar.setDayPattern(Calendar.TUESDAY, tuesday);
        calendar.fireCalendarChanged();
        TaskPlanner.rescheduleTree(company.getRootTask());

        // The second day is a Tuesday, now down to its 4 morning hours. The successor's 16 hours
        // are 4 on Tuesday, 8 on Wednesday and 4 on Thursday morning, so it ends at 12:00.
        assertEquals(date(10, 12), second.getEndDate());
    }

    /** Edit > Copy clones the selected tasks; a plain task has no client of its own. */
    @Test
    public void copyOfAPlainTaskKeepsItsNameAndDuration() throws Exception {
        Company company = company();
        Task task = addTask(company, 16 * HOUR);

        // cloneTasks takes the list, the generator for the copies' ids, and the false flag; the
        // copy is the first element of the returned list.
        Task copy = Task.cloneTasks(Collections.singletonList(task), company.getIdGenerator(), false).get(0);

        assertEquals(task.getName(), copy.getName());
        assertEquals(16 * HOUR, copy.getDuration());
    }

    @Test
    public void asLateAsPossibleTaskWithoutPredecessorIsScheduled() throws Exception {
        Company company = company();
        Task task = addTask(company, 8 * HOUR);
        // as an MS Project file's task with the "as late as possible" constraint opens
        task.setConstraint(new ALAP());
        TaskPlanner.rescheduleTree(company.getRootTask());

        // With no predecessor, the as-late-as-possible task still sits at the project start, a
        // full day from 08:00 to 17:00.
        assertEquals(date(7, 8), task.getStartDate());
        assertEquals(date(7, 17), task.getEndDate());
    }
}
