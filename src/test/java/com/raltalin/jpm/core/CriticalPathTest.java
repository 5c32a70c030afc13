package com.raltalin.jpm.core;

import static com.raltalin.jpm.core.TaskSchedulingTest.HOUR;
import static com.raltalin.jpm.core.TaskSchedulingTest.addTask;
import static com.raltalin.jpm.core.TaskSchedulingTest.company;
import static com.raltalin.jpm.core.TaskSchedulingTest.date;
import static com.raltalin.jpm.core.TaskSchedulingTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalin.jpm.i18n.I18nTexts;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Company.computeCriticalPath: a chain of linked tasks that sets the project end is critical, a
 * task with slack is not.
 */
public class CriticalPathTest {

    private Company company;
    private Task first, second, parallel;

    @BeforeClass
    public static void bundles() {
        I18nTexts.initI18N();
    }

    /** first (1 day) then second (2 days), and parallel (1 day) beside them. */
    private void plan() throws Exception {
        company = company();
        first = addTask(company, 8 * HOUR);
        second = addTask(company, 16 * HOUR);
        parallel = addTask(company, 8 * HOUR);
        link(company, first, second);
    }

    private void compute() {
        // The path is computed from scheduled dates, so the tree is rescheduled first.
        TaskPlanner.rescheduleTree(company.getRootTask());
        company.computeCriticalPath();
    }

    @Test
    public void chainSettingTheProjectEndIsCriticalAndTaskWithSlackIsNot() throws Exception {
        plan();
        compute();

        assertTrue(first.isCritical());
        assertTrue(second.isCritical());
        assertFalse(parallel.isCritical());
        // parallel may end as late as the project, two working days later
        assertEquals(date(9, 17), parallel.getCriticalDateForEndDate());
        // Slack is in milliseconds of working time: 16 hours, the second task's two working days.
        assertEquals(16 * HOUR, parallel.slack);
    }

    /** View > Tracking Gantt and the Gantt's button switch the path on after changes made while it was hidden. */
    @Test
    public void switchingThePathOnComputesItAgain() throws Exception {
        plan();
        compute();
        // At 40 hours parallel outlasts the 24 hours of the chain. computeCriticalPath is not
        // called again here.
        parallel.changeDuration(40 * HOUR);
        TaskPlanner.rescheduleTree(company.getRootTask());

        // Switching the path on has to recompute it alone, or the flags would still describe the
        // older plan.
        company.setShowCriticalPath(true);

        assertTrue(parallel.isCritical());
        assertFalse(first.isCritical());
    }

    @Test
    public void deadlineTakesTheSlackAway() throws Exception {
        plan();
        // parallel is planned on the 7th from 08:00 to 17:00, so a deadline at its end leaves it
        // no slack.
        parallel.setDeadlineDate(date(7, 17));
        compute();

        assertTrue(parallel.isCritical());
        assertEquals(0, parallel.slack);
    }

    @Test
    public void finishedTaskIsNeverCritical() throws Exception {
        plan();
        compute();
        // A complete task loses its critical flag while its successor keeps one.
        first.changeCompletion(100);
        compute();

        assertFalse(first.isCritical());
        assertTrue(second.isCritical());
    }
}
