/*
 * Each test builds a fresh UTC Company in project() and works on its current task; the class setup
 * runs once before any test, loading the message bundles and installing the logger. The undo tests
 * follow one pattern: change the model, hand the matching edit to the company's
 * ExtendedUndoManager, then check that undo and redo walk the states back and forth in reverse
 * order. The replay tests skip the undo manager and instead serialize edits and run them on the
 * company, checking what a failure reports and that a role-less user changes nothing. Dates come
 * from january(), so scheduled starts do not depend on the machine's time zone.
 */
package com.raltalin.jpm.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.TaskCalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.remoteClient.ClientIdGenerator;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.model.AssignmentTableModel;
import com.raltalin.jpm.undo.serial.SerialAssignmentAddEdit;
import com.raltalin.jpm.undo.serial.SerialClientMoveEdit;
import com.raltalin.jpm.undo.serial.SerialCompanyCalendarEdit;
import com.raltalin.jpm.undo.serial.SerialExtendedCompoundEdit;
import com.raltalin.jpm.undo.serial.SerialLinkDeleteEdit;
import com.raltalin.jpm.undo.serial.SerialResourceAdditionalFieldEdit;
import com.raltalin.jpm.undo.serial.SerialSettingsDurationUnitEdit;
import com.raltalin.jpm.undo.serial.SerialSettingsSlackUnitEdit;
import com.raltalin.jpm.undo.serial.SerialSettingsWorkUnitEdit;
import com.raltalin.jpm.undo.serial.SerialTaskIndentEdit;
import com.raltalin.jpm.undo.serial.SerialTaskOutdentEdit;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edits recorded on a project as the views record them, then undone and redone through the
 * document's undo manager; and a failed edit replayed on another copy of the project.
 */
public class UndoRedoEditsTest {

    /**
     * One hour in milliseconds, the unit changeDuration and getDuration use here: 8 * HOUR sets an
     * 8-hour duration.
     */
    private static final long HOUR = 3600000L;

    /**
     * Rebuilt by project() before every test, so no edit or undo history carries over from one
     * test to the next.
     */
    private Company company;
    private Task project;
    private ExtendedUndoManager undoManager;

    @BeforeClass
    public static void bundlesAndLog() {
        // Needed before any edit runs; editOnATaskGoneFromTheOtherCopyReportsWhy also reads its
        // expected reason through these bundles.
        I18nTexts.initI18N();
        // the edits log each action, as Main's logger does in the program
        new LOGGER() {
            public boolean setLogger() {
                logger = Logger.getLogger(UndoRedoEditsTest.class.getName());
                // Records below WARNING are dropped, so the per-action logging adds nothing to the
                // test output.
                logger.setLevel(Level.WARNING);
                return true;
            }
        }.setLogger();
    }

    @Before
    public void project() {
        // UTC matches the zone january() builds its dates in, so split dates and part starts land
        // on the intended hours.
        company = new Company(TimeZone.getTimeZone("UTC"));
        // Every element below takes its unique id from this generator.
        company.setIdGenerator(new ClientIdGenerator());
        company.setLoaded(true);
        project = company.getCurrentTask();
        // the manager the document's Edit > Undo and Redo work on
        undoManager = (ExtendedUndoManager) company.getUndoManager();
    }

    @Test
    public void insertDurationAndResourceDeleteAreUndoneAndRedone() throws Exception {
        // insert a task
        Task task = new Task(company.getIdGenerator().getNewId());
        // The edit is built with index 0 before the child is added there, so undo removes the task
        // from that same place.
        TaskInsertEdit insert = new TaskInsertEdit(project, task, 0, "insert");
        project.addChild(0, task);
        undoManager.addEdit(insert);
        // change its duration
        task.changeDuration(8 * HOUR);
        TaskDurationEdit duration = new TaskDurationEdit(task, 8 * HOUR, 16 * HOUR, "duration");
        task.changeDuration(16 * HOUR);
        undoManager.addEdit(duration);
        // delete a resource assigned to it
        HumanResource person = new HumanResource(company.getIdGenerator().getNewId());
        company.addResource(person);
        Assignment assignment = new Assignment(company.getIdGenerator().getNewId(), task, person, 1.0);
        // assignIt ties the assignment to both the task and the person, so deleting the person
        // also empties the task's assignments, as checked below.
        assignment.assignIt();
        // Built while the person is still at index 0 with the assignment attached, so undo can put
        // back both the resource and its assignment.
        ResourceDeleteEdit delete = new ResourceDeleteEdit(company, person, 0, "delete");
        company.removeResource(person);
        undoManager.addEdit(delete);
        assertEquals(0, company.getHumanResourcesNumber());
        assertTrue(task.getAssignments().isEmpty());

        // Undo pops the last edit first: the resource delete, then the duration change, then the
        // insert.
        undoManager.undo();
        assertEquals(person, company.getHumanResourceAt(0));
        assertEquals(1, task.getAssignments().size());
        assertEquals(1, person.getAssignments().size());
        undoManager.undo();
        assertEquals(8 * HOUR, task.getDuration());
        undoManager.undo();
        // A child index of -1 means the task is no longer under the project.
        assertEquals(-1, project.getChildIndex(task));
        assertFalse(undoManager.canUndo());

        // Redo replays the edits in their original order: insert, duration, delete.
        undoManager.redo();
        assertEquals(0, project.getChildIndex(task));
        undoManager.redo();
        assertEquals(16 * HOUR, task.getDuration());
        undoManager.redo();
        assertEquals(0, company.getHumanResourcesNumber());
        assertFalse(undoManager.canRedo());
    }

    @Test
    public void deletedClientComesBackToItsProjectOnUndo() {
        Client client = new Client(company.getIdGenerator().getNewId());
        company.addClient(client);
        // The project refers to the client, so the delete must clear that reference and undo must
        // restore it.
        project.setClient(client);
        // as the clients view deletes it
        ClientDeleteEdit delete = new ClientDeleteEdit(company, client, 0, "delete");
        company.removeClient(client);
        undoManager.addEdit(delete);
        assertNull(project.getClient());

        undoManager.undo();
        assertSame(client, company.getClientAt(0));
        assertSame(client, project.getClient());
    }

    @Test
    public void editOnATaskGoneFromTheOtherCopyReportsWhy() {
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(0, task);
        // Only the serialized form is used, so the task itself keeps its duration; the edit just
        // records 16 hours as its target.
        TaskDurationEdit edit = new TaskDurationEdit(task, task.getDuration(), 16 * HOUR, "duration");
        SerialExtendedCompoundEdit compound = new SerialExtendedCompoundEdit(null,
                new SerializableEdit[] { edit.createSerializableEdit() });
        // Serialized while the task still exists, so the data names the task that the replay will
        // then fail to find.
        compound.serialize();

        // the other copy of the project no longer holds the task
        project.deleteChild(task);
        // An empty id map and a container that ignores new elements are enough here, since the
        // edit creates nothing; the user is null.
        compound.deserialize(company, new HashMap<Long, UniqueId>(), new UniqueIdContainer() {
            public void newElement(UniqueId element) {
            }
        }, null);
        // A failed edit comes back in the returned list rather than as an exception; here that
        // list holds exactly the one edit.
        List<FailedSerializableEdit> failed = compound.execute(null);

        assertEquals(1, failed.size());
        assertEquals(I18nTexts.I18N_EDITS_FAILURE_REASONS.getString(EditCodes.OPERATION_FAILED),
                EditCodes.getI18NFailureReson(failed.get(0)));
        // The detail is compared as fixed English text, while the reason is looked up in the
        // bundles.
        assertEquals("Task no longer exists.", EditCodes.getI18NErrorDetails(failed.get(0)));
    }

    @Test
    public void clientMoveExecutedWithoutDeserializeMovesTheClient() {
        Client first = new Client(company.getIdGenerator().getNewId());
        company.addClient(first);
        Client second = new Client(company.getIdGenerator().getNewId());
        company.addClient(second);

        // Executed straight from the Client object, without serialize or deserialize; the second
        // client moves to index 0 ahead of the first.
        new SerialClientMoveEdit(second, 0, "move").execute(null);

        assertSame(second, company.getClientAt(0));
    }

    @Test
    public void editsReplayedByAUserWithoutRightsLeaveTheProjectAsItWas() throws Exception {
        // an id of its own, as a saved project has, so the edits find the project and not the root
        project.setUniqueId(company.getIdGenerator().getNewId());
        // Monday 7 January 2030 at 08:00 UTC, so the 16-hour task below spans the 13:00 split
        // point.
        project.setProjectStartDate(january(7, 8));
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(0, task);
        task.changeDuration(16 * HOUR);
        TaskPlanner.rescheduleTree(company.getRootTask());
        // The split is recorded and then undone, so the task has no parts again and only a
        // replayed split could give it parts; the check below expects none.
        TaskSplitEdit split = new TaskSplitEdit(task.split(january(7, 13), null));
        split.undo();
        Task parent = new Task(company.getIdGenerator().getNewId());
        project.addChild(1, parent);
        Task child = new Task(company.getIdGenerator().getNewId());
        // The parent holds one child and a loose task sits beside it, so the indent would move the
        // loose task under the parent and the outdent would lift the child out; the checks expect
        // neither move.
        parent.addChild(0, child);
        Task loose = new Task(company.getIdGenerator().getNewId());
        project.addChild(2, loose);
        Task parted = new Task(company.getIdGenerator().getNewId());
        project.addChild(3, parted);
        parted.changeDuration(32 * HOUR);
        TaskPlanner.rescheduleTree(company.getRootTask());
        // The 32-hour task is split at 08:00 on the 9th into two parts; the first part is then
        // split at 08:00 on the 8th and undone, leaving two parts that a replayed part split would
        // turn into three.
        parted.split(january(9, 8), null);
        TaskPlanner.rescheduleTree(company.getRootTask());
        TaskPartSplitEdit partSplit = new TaskPartSplitEdit(parted.getChildAt(0).splitPart(january(8, 8), null));
        partSplit.undo();
        HumanResource person = new HumanResource(company.getIdGenerator().getNewId());
        company.addResource(person);
        Link link = new Link(company.getIdGenerator().getNewId(), "http://example.org");
        // The link gives the link-delete edit something to remove; the task must still hold it
        // afterwards.
        task.addLink(link);
        DurationManager units = project.getDurationManager();
        // The current units are kept so the checks can show the settings edits left them
        // unchanged.
        String unit = units.getDefaultUnit(), workUnit = units.getDefaultWorkUnit(), slackUnit = project.getCriticalSlackUnit();
        CalendarManager calendar = company.getCalendarManager(), other = company.getCalendarList().get(1);
        // The second calendar gets an id so the serialized calendar edit can name it as the
        // calendar to switch to.
        other.setUniqueId(company.getIdGenerator().getNewId());
        // The list mixes Serial* edits with plain settings edits, since each of them is a
        // SerializableEdit that can be replayed.
        List<SerializableEdit> edits = Arrays.asList(split.createSerializableEdit(), partSplit.createSerializableEdit(),
                new SerialTaskIndentEdit(parent, loose, "indent"),
                new SerialSettingsDurationUnitEdit(project, unit, DurationManager.MINUTE, "unit"),
                new SettingsDurationUnitEdit(project, unit, DurationManager.MINUTE, "unit"),
                new SerialSettingsWorkUnitEdit(project, DurationManager.MINUTE, "work unit"),
                new SerialSettingsSlackUnitEdit(project, slackUnit, DurationManager.MINUTE, "slack unit"),
                new SettingsSlackUnitEdit(project, slackUnit, DurationManager.MINUTE, "slack unit"),
                new SerialAssignmentAddEdit(new Assignment(company.getIdGenerator().getNewId(), task, person, 1.0), "assign"),
                new SerialTaskOutdentEdit(parent, child, "outdent"),
                new SerialResourceAdditionalFieldEdit(person, null, "field", 0, "field"),
                new SerialLinkDeleteEdit(task, link, 0, "unlink"),
                new SerialCompanyCalendarEdit(company, calendar, other, "calendar"));

        // replayed as the server replays a save, for a user whose role grants no rights
        User nobody = new User();
        // A null role grants no rights, so every replayed edit below is expected to leave the
        // project untouched.
        nobody.setRole(null);
        // One id map is shared by every replay in the loop, so ids resolved by one edit are there
        // for the next.
        HashMap<Long, UniqueId> ids = new HashMap<Long, UniqueId>();
        for (SerializableEdit edit : edits) {
            edit.serialize();
            // Each edit is serialized and then replayed on the same company, in list order, with a
            // container that ignores new elements.
            edit.deserializeExecute(company, ids, element -> { }, nobody);
        }

        // Each check compares against the state from before the replay: no parts, two parts, no
        // indent or outdent, the old units, no assignment, no field, one link and the first
        // calendar.
        assertEquals(0, task.getChildNumber());
        assertEquals(2, parted.getChildNumber());
        assertSame(project, loose.getParent());
        assertEquals(unit, units.getDefaultUnit());
        assertEquals(workUnit, units.getDefaultWorkUnit());
        assertEquals(slackUnit, project.getCriticalSlackUnit());
        assertTrue(task.getAssignments().isEmpty());
        assertSame(parent, child.getParent());
        assertNull(person.getFieldAt(0));
        assertEquals(1, task.getLinksNumber());
        assertSame(calendar, company.getCalendarManager());
    }

    @Test
    public void unitsTypedInTheResourcesTabAreUndoneToTheOldUnits() throws Exception {
        // A fixed start date gives the task a scheduled place before its assignment is edited.
        project.setProjectStartDate(new Date(1700000000000L));
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(0, task);
        task.changeDuration(8 * HOUR);
        HumanResource person = new HumanResource(company.getIdGenerator().getNewId());
        company.addResource(person);
        Assignment assignment = new Assignment(company.getIdGenerator().getNewId(), task, person, 1.0);
        assignment.assignIt();
        // the task details pane's Resources tab, with the manager its UndoHandler feeds
        AssignmentTableModel model = new AssignmentTableModel(Collections.singletonList(task));
        model.addUndoableEditListener(e -> undoManager.addEdit(e.getEdit()));

        // Row 0 is the only assignment, and column 1 holds its units, so 1.0 becomes 0.5.
        model.setValueAt(0.5, 0, 1);
        assertEquals(0.5, assignment.getUnits(), 0.0);
        undoManager.undo();
        assertEquals(1.0, assignment.getUnits(), 0.0);
        // Redo applies the typed value again, giving 0.5.
        undoManager.redo();
        assertEquals(0.5, assignment.getUnits(), 0.0);
    }

    @Test
    public void resourceReplacedInTheResourcesTabIsUndoneToTheOldResource() throws Exception {
        project.setProjectStartDate(new Date(1700000000000L));
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(0, task);
        task.changeDuration(8 * HOUR);
        HumanResource ann = new HumanResource(company.getIdGenerator().getNewId());
        company.addResource(ann);
        ann.setName("Ann");
        HumanResource bob = new HumanResource(company.getIdGenerator().getNewId());
        company.addResource(bob);
        bob.setName("Bob");
        Assignment assignment = new Assignment(company.getIdGenerator().getNewId(), task, ann, 1.0);
        assignment.assignIt();
        AssignmentTableModel model = new AssignmentTableModel(Collections.singletonList(task));
        model.addUndoableEditListener(e -> undoManager.addEdit(e.getEdit()));

        // Column 0 holds the resource; setting Bob replaces Ann on row 0.
        model.setValueAt(bob, 0, 0);
        assertEquals(bob, task.getAssignmentAt(0).getResource());
        undoManager.undo();
        // Undo must bring back the original assignment object on both the task and Ann, and leave
        // Bob with nothing.
        assertEquals(Collections.singletonList(assignment), task.getAssignments());
        assertEquals(Collections.singletonList(assignment), ann.getAssignments());
        assertTrue(bob.getAssignments().isEmpty());
    }

    /** A date in January 2030 (the 7th is a Monday), in UTC as the company. */
    private static Date january(int day, int hour) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field not set below, so seconds and milliseconds are 0; for example
        // january(7, 13) is exactly 13:00:00.000 UTC on Monday the 7th.
        calendar.clear();
        calendar.set(2030, Calendar.JANUARY, day, hour, 0);
        return calendar.getTime();
    }

    @Test
    public void undoneSplitLeavesTheTaskWithoutParts() throws Exception {
        project.setProjectStartDate(january(7, 8));
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(0, task);
        task.changeDuration(16 * HOUR);
        // Scheduling first places the task from 08:00 on the 7th, so the 13:00 split falls inside
        // it.
        TaskPlanner.rescheduleTree(company.getRootTask());
        // as a click on the Gantt bar splits it
        undoManager.addEdit(new TaskSplitEdit(task.split(january(7, 13), null)));
        // The split leaves the task with two parts as its children.
        assertEquals(2, task.getChildNumber());

        undoManager.undo();
        assertEquals(0, task.getChildNumber());
    }

    @Test
    public void splitPartKeepsTheNextPartAfterItAlsoOnUndo() throws Exception {
        project.setProjectStartDate(january(7, 8));
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(0, task);
        task.changeDuration(32 * HOUR);
        TaskPlanner.rescheduleTree(company.getRootTask());
        // The first split at 08:00 on the 9th makes two parts; rescheduling then fixes the start
        // of the last part, which is kept for comparison.
        task.split(january(9, 8), null);
        TaskPlanner.rescheduleTree(company.getRootTask());
        Task last = task.getChildAt(1);
        Date lastStart = last.getStartDate();

        // a second click, on the first part, splits that part
        undoManager.addEdit(new TaskPartSplitEdit(task.getChildAt(0).splitPart(january(8, 8), null)));
        TaskPlanner.rescheduleTree(company.getRootTask());
        assertEquals(3, task.getChildNumber());
        assertEquals(lastStart, last.getStartDate());

        // Undo goes back to two parts and must still leave the last part's start where it was.
        undoManager.undo();
        TaskPlanner.rescheduleTree(company.getRootTask());
        assertEquals(2, task.getChildNumber());
        assertEquals(lastStart, last.getStartDate());
    }

    @Test
    public void removedTaskDayPatternComesBackOnUndoAndGoesOnRedo() {
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(0, task);
        GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Midnight UTC on Tuesday the 8th, the day whose pattern is set and then removed.
        day.setTime(january(8, 0));
        TaskCalendarManager calendar = task.getSpecialCalendar();
        DayWorkingPattern off = new DayWorkingPattern();
        calendar.setTaskDayPattern(day, off);
        // removed from the task's own days
        calendar.removeTaskDayPattern(day);
        undoManager.addEdit(new CalendarTaskPatternRemoveEdit(task, off, day, "remove"));

        undoManager.undo();
        // Undo puts back the very same pattern object, and redo removes it again, leaving no
        // pattern for that day.
        assertSame(off, calendar.getTaskDayPattern(day));
        undoManager.redo();
        assertNull(calendar.getTaskDayPattern(day));
    }
}
