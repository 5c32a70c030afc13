/*
 * Checks what a resource's assignments cost and how they are counted. A single one-day task is
 * rebuilt before each test. Human resources cost their standard rate, a cost resource its units,
 * and a material resource its units per period; filtering and overallocation are checked too. Each
 * test creates its resource with a fresh id and assigns it through assign, which reschedules, so
 * that work and dates exist before the asserts.
 */
package com.raltalin.jpm.core;

import static com.raltalin.jpm.core.TaskSchedulingTest.HOUR;
import static com.raltalin.jpm.core.TaskSchedulingTest.addTask;
import static com.raltalin.jpm.core.TaskSchedulingTest.company;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A resource's assignments and what they cost.
 */
public class ResourceCostTest {

    private Company company;
    private Task task;

    @BeforeClass
    public static void bundles() {
        I18nTexts.initI18N();
    }

    @Before
    public void oneDayTask() {
        company = company();
        task = addTask(company, 8 * HOUR);
    }

    /**
     * Creates the assignment with a fresh id and attaches it with assignIt. It then reschedules
     * from the root, so that the assignment's work follows from the task's 8 hours and the units.
     */
    private Assignment assign(Resource resource, double units) throws Exception {
        Assignment assignment = new Assignment(company.getIdGenerator().getNewId(), task, resource, units);
        assignment.assignIt();
        TaskPlanner.rescheduleTree(company.getRootTask());
        return assignment;
    }

    private HumanResource person(double rate) {
        HumanResource person = new HumanResource(company.getIdGenerator().getNewId());
        company.addResource(person);
        person.setName("Ann");
        person.setStandardRate(rate);
        return person;
    }

    @Test
    public void humanResourceCostsItsWorkAtItsStandardRate() throws Exception {
        HumanResource person = person(50);
        Assignment assignment = assign(person, 1.0);

        assertEquals(Arrays.asList(assignment), person.getAssignments());
        assertEquals(8 * HOUR, assignment.getWork());
        // 8 hours of work at rate 50 cost 8 × 50 = 400, for the resource and for its task alike.
        assertEquals(400.0, person.getCost(false), 0.001);
        assertEquals(400.0, task.getCost(), 0.001);
    }

    @Test
    public void standardRateIsTheDefaultRateOfTheAssignments() throws Exception {
        HumanResource person = person(50);
        Assignment assignment = assign(person, 1.0);
        // The rate is changed after assigning, and the assignment's cost follows it: 8 × 60 = 480.
        person.setStandardRate(60);

        assertEquals(60.0, person.getDefaultRate().getStandardRate(), 0.001);
        assertEquals(480.0, person.getCost(assignment), 0.001);
    }

    @Test
    public void filteredTaskLeavesTheFilteredAssignments() throws Exception {
        HumanResource person = person(50);
        Assignment assignment = assign(person, 1.0);
        // Once the task is filtered, the count taken with true drops to 0, while index 0 taken
        // with false still reaches the assignment.
        task.setFilter(true);

        assertEquals(0, person.getAssignmentNumber(true));
        assertSame(assignment, person.getAssignmentAt(0, false));
    }

    /** Resource sheet, Overallocated: a person at 100% on a day's task, with 50% max units, is 4h over. */
    @Test
    public void overallocationCountsTheWholeDay() throws Exception {
        HumanResource person = person(50);
        person.setMaxUnits(0.5);
        assign(person, 1.0);

        // Max units of 0.5 allow 0.5 × 8 = 4 of the 8 hours worked at 1.0, so 8 - 4 = 4 hours are
        // over.
        assertEquals(4 * HOUR, person.getOverallocatedWork(false));
    }

    @Test
    public void costResourceCostsItsUnits() throws Exception {
        CostResource travel = new CostResource(company.getIdGenerator().getNewId());
        company.addResource(travel);
        travel.setName("travel");
        // For a cost resource the units are an amount of money: 250 units cost 250, on the
        // resource and on the task.
        assign(travel, 250);

        assertEquals(250.0, travel.getCost(false), 0.001);
        assertEquals(250.0, task.getCost(), 0.001);
    }

    @Test
    public void materialAssignmentHasItsUnitsPerPeriodOnceAssigned() throws Exception {
        MaterialResource steel = new MaterialResource(company.getIdGenerator().getNewId());
        company.addResource(steel);
        steel.setName("steel");
        Assignment assignment = assign(steel, 3);

        // as the resource sheet reads a material assignment's units in a period
        assignment.computeIntervalUnits(task.getStartDate(), task.getEndDate(), task.getCompletionDate());
        // computeIntervalUnits is run over the task's whole span, start to end, before reading;
        // the 3 units per period come back unchanged.
        assertEquals(3.0, steel.getIntervalUnits(assignment), 0.001);
    }
}
