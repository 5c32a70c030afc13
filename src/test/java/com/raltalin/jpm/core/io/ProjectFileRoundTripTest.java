/*
 * Checks that a project survives being written to bytes and read again through each ProjectIO
 * implementation: the program's XML format, ProjectIOMSXML and ProjectIOMSMPX. It also opens files
 * built directly with MPXJ and reads a ProjectIOXLS spreadsheet back with jxl. sampleProject
 * builds the model, and saveAndOpen writes it to memory and loads it in UTC. find and
 * assertSampleProject then check the loaded copy by task and resource names, because a load makes
 * new objects. Message bundles and logging are set up once, before any test runs.
 */
package com.raltalin.jpm.core.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.core.CoreConstants;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.dB.xml.CompanyLoader;
import com.raltalin.jpm.dB.xml.CompanyLoaderXML;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Logger;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Resource;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpx.MPXReader;
import net.sf.mpxj.mpx.MPXWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saves a small project (two linked tasks, a resource assigned at half time) and opens it again,
 * in the program's own format and as MS Project XML and MPX files; and exports one to Excel.
 */
public class ProjectFileRoundTripTest {

    /**
     * The zone given to each Company built here and to each load, and used for the MPXJ start
     * calendars, so that saved and read times share one zone.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @BeforeClass
    public static void startLikeTheProgram() {
        I18nTexts.initI18N();
        // An anonymous LOGGER whose setLogger fills the inherited logger field with a JDK logger
        // named after this class and reports success.
        new LOGGER() {
            @Override
            public boolean setLogger() {
                logger = Logger.getLogger(ProjectFileRoundTripTest.class.getName());
                return true;
            }
        }.setLogger();
    }

    private static Company sampleProject() throws Exception {
        // as a new document starts (CompanyDocument())
        Company company = new Company(UTC);
        // Marked loaded and numbered with computeTasksId before any task is added, as a new
        // document is.
        company.setLoaded(true);
        company.computeTasksId();
        Task project = company.getCurrentTask();
        // as the task sheet adds them: an empty row that the typed name fills in
        Task design = new Task(company.getIdGenerator().getNewId());
        Task build = new Task(company.getIdGenerator().getNewId());
        project.addChild(design, false);
        project.addChild(build, false);
        design.setName("Design");
        build.setName("Build");

        // The one-argument constructor, unlike link in TaskSchedulingTest, which names the
        // finish-to-start type explicitly.
        Dependency link = new Dependency(company.getIdGenerator().getNewId());
        link.setPredecessor(design);
        link.setSuccessor(build);
        Task.addDependency(link, false);

        HumanResource anna = new HumanResource(company.getIdGenerator().getNewId());
        company.addResource(anna);
        anna.setName("Anna");
        Assignment assignment = new Assignment(company.getIdGenerator().getNewId(), build, anna, 0.5);
        // The assignment is added to both sides, the task and the resource, so that the loaded
        // copy can be checked from the task while Anna is found by name.
        build.addAssignment(assignment);
        anna.addAssignment(assignment);
        return company;
    }

    private static Company saveAndOpen(ProjectIO io, Company company) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every save in this class passes true and null for the last two arguments.
        io.save(company, out, true, null);
        return io.load(new ByteArrayInputStream(out.toByteArray()), UTC);
    }

    /**
     * Searches depth first and returns the first task in pre-order with that name, or null if
     * there is none; a later task with the same name is never reached.
     */
    private static Task find(Task parent, String name) {
        for (Task child : parent.getChildList()) {
            if (name.equals(child.getName())) {
                return child;
            }
            Task found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void assertSampleProject(Company company) {
        Task design = find(company.getRootTask(), "Design");
        Task build = find(company.getRootTask(), "Build");
        assertNotNull(design);
        assertNotNull(build);

        assertEquals(1, build.getPredecessorDependencies().size());
        // assertSame requires the loaded link to point at the loaded Design task itself, not at
        // some other task with the same name.
        assertSame(design, build.getPredecessorDependencies().get(0).getPredecessor());

        HumanResource anna = null;
        // Keeps the last human resource named Anna; it stays null if there is none, which the next
        // assert catches.
        for (HumanResource hr : company.getHumanResources()) {
            if ("Anna".equals(hr.getName())) {
                anna = hr;
            }
        }
        assertNotNull(anna);
        assertEquals(1, build.getAssignments().size());
        Assignment assignment = build.getAssignments().get(0);
        assertSame(anna, assignment.getResource());
        // The half-time units set in sampleProject must come back as 0.5, within 1e-9.
        assertEquals(0.5, assignment.getUnits(), 1e-9);
        assertEquals(0, design.getAssignments().size());
        // Design has no assignment, so its work must stay 0.
        assertEquals(0L, design.getWork());
    }

    /**
     * The program's own format as the program reads and writes it, through CompanyLoaderXML: the
     * Swing loader only adds the Gantt's expanded rows, which need the main window.
     */
    private static ProjectIO ownFormat() {
        // Only getCompanyLoaderInstance is overridden, to return CompanyLoaderXML's instance;
        // everything else is as in ProjectIoXmlBase.
        return new ProjectIoXmlBase() {
            @Override
            protected CompanyLoader getCompanyLoaderInstance() {
                return CompanyLoaderXML.getInstance();
            }
        };
    }

    @Test
    public void ownFormatKeepsTasksLinksResourcesAndAssignments() throws Exception {
        assertSampleProject(saveAndOpen(ownFormat(), sampleProject()));
    }

    /** A project's status set in the portfolio, Awaiting approval too, opens again as it was saved. */
    @Test
    public void ownFormatKeepsAProjectAwaitingApproval() throws Exception {
        Company company = sampleProject();
        // as the portfolio's status cell sets it
        company.getCurrentTask().setStatus(CoreConstants.AWAITING_APPROVAL);
        assertEquals(CoreConstants.AWAITING_APPROVAL, saveAndOpen(ownFormat(), company).getCurrentTask().getStatus());
    }

    /** A task named with a character outside the basic plane (an emoji) opens again with that name. */
    @Test
    public void ownFormatKeepsAnEmojiInATaskName() throws Exception {
        Company company = sampleProject();
        // The escape is one code point written as two UTF-16 chars; the name must come back whole
        // after the save and the load.
        find(company.getRootTask(), "Design").setName("Design \uD83D\uDE80");
        assertNotNull(find(saveAndOpen(ownFormat(), company).getRootTask(), "Design \uD83D\uDE80"));
    }

    @Test(expected = ProjectIOException.class)
    public void fileOfANewerVersionIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ownFormat().save(sampleProject(), out, true, null);
        // Replaces the first version element of the saved text with 99.0.0, reading and writing
        // the bytes as UTF-8 so that the rest of the file is unchanged; the load must then throw
        // ProjectIOException.
        String newer = out.toString("UTF-8").replaceFirst("<version>[^<]*</version>", "<version>99.0.0</version>");
        ownFormat().load(new ByteArrayInputStream(newer.getBytes("UTF-8")), UTC);
    }

    @Test
    public void msProjectXmlExportIsImportedBack() throws Exception {
        assertSampleProject(saveAndOpen(new ProjectIOMSXML(), sampleProject()));
    }

    @Test
    public void mpxExportIsImportedBack() throws Exception {
        assertSampleProject(saveAndOpen(new ProjectIOMSMPX(), sampleProject()));
    }

    /**
     * MPX files of other planners often carry no Fixed Cost column and a resource with notes: the
     * opened project must keep the notes and still save in the program's own format.
     */
    @Test
    public void mpxFileWithoutFixedCostsKeepsResourceNotesAndSaves() throws Exception {
        ProjectFile mpx = new ProjectFile();
        // The base calendar comes first, because the resource calendar below takes it as its
        // parent, looked up by name.
        mpx.addDefaultBaseCalendar();
        Resource alice = mpx.addResource();
        alice.setUniqueID(1);
        alice.setName("Alice");
        alice.setMaxUnits(Double.valueOf(100));
        alice.setNotes("Alice notes");
        alice.addResourceCalendar().setParent(mpx.getCalendarByName("Standard"));
        Calendar start = Calendar.getInstance(UTC);
        start.clear();
        start.set(2030, Calendar.MARCH, 4, 8, 0);
        mpx.getProjectHeader().setStartDate(start.getTime());
        net.sf.mpxj.Task design = mpx.addTask();
        design.setUniqueID(1);
        design.setName("Design");
        design.setStart(start.getTime());
        design.setFinish(start.getTime());
        design.setDuration(Duration.getInstance(1, TimeUnit.DAYS));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written to memory with MPXJ's MPXWriter, then opened through ProjectIOMSMPX in UTC.
        new MPXWriter().write(mpx, out);

        Company opened = new ProjectIOMSMPX().load(new ByteArrayInputStream(out.toByteArray()), UTC);
        assertEquals("Alice notes", opened.getHumanResources().get(0).getNotes());
        // The loaded task must have an accrual although the test sets none on the MPXJ task.
        assertNotNull(find(opened.getRootTask(), "Design").getAccrual());
        // No assert follows: this save only has to complete without throwing.
        ownFormat().save(opened, new ByteArrayOutputStream(), true, null);
    }

    /** A task of an MPX file with a baseline opens and then saves in the program's own format. */
    @Test
    public void mpxBaselineSavesInOwnFormat() throws Exception {
        ProjectFile mpx = new ProjectFile();
        mpx.addDefaultBaseCalendar();
        Calendar start = Calendar.getInstance(UTC);
        start.clear();
        start.set(2030, Calendar.MARCH, 4, 8, 0);
        mpx.getProjectHeader().setStartDate(start.getTime());
        net.sf.mpxj.Task design = mpx.addTask();
        design.setUniqueID(1);
        design.setName("Design");
        design.setStart(start.getTime());
        design.setFinish(start.getTime());
        design.setDuration(Duration.getInstance(1, TimeUnit.DAYS));
        // A baseline with the same start and finish; after the second round trip, the own format
        // must still hold it as baseline 0.
        design.setBaselineStart(start.getTime());
        design.setBaselineFinish(start.getTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MPXWriter().write(mpx, out);

        Company opened = new ProjectIOMSMPX().load(new ByteArrayInputStream(out.toByteArray()), UTC);
        // Two round trips: in through MPX, then out and in again through the own format.
        Task reopened = find(saveAndOpen(ownFormat(), opened).getRootTask(), "Design");
        assertNotNull(reopened.getBaselineAt(0).getStartDate());
    }

    /** A half-time assignment on a one-day task is exported to MPX as half a day of work. */
    @Test
    public void mpxExportKeepsPartOfADayOfWork() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Company company = sampleProject();
        // Rescheduled from the project task, so that Build has dates and work before the export.
        TaskPlanner.rescheduleTree(company.getCurrentTask());
        new ProjectIOMSMPX().save(company, out, true, null);
        // Read back with MPXJ's own MPXReader rather than ProjectIOMSMPX, to check the file as it
        // was written.
        ProjectFile mpx = new MPXReader().read(new ByteArrayInputStream(out.toByteArray()));
        net.sf.mpxj.Task build = null;
        for (net.sf.mpxj.Task t : mpx.getAllTasks()) {
            if ("Build".equals(t.getName())) {
                build = t;
            }
        }
        // The work is converted to days with the file's own header: 0.5 units on the one-day Build
        // give 0.5 days, within 0.01.
        assertEquals(0.5, build.getWork().convertUnits(TimeUnit.DAYS, mpx.getProjectHeader()).getDuration(), 0.01);
    }

    @Test
    public void msProjectXmlExportKeepsAResourceDayOff() throws Exception {
        Company company = sampleProject();
        HumanResource anna = company.getHumanResources().get(0);
        // Uses the JVM's default zone, not UTC; the lookup after the load uses this same Calendar
        // object.
        Calendar dayOff = Calendar.getInstance();
        dayOff.clear();
        dayOff.set(2030, Calendar.MARCH, 5);
        DayWorkingPattern off = new DayWorkingPattern();
        // A non-working day pattern, set only in Anna's special calendar.
        off.setWorking(false);
        anna.getSpecialCalendar().setResourceDayPattern(dayOff, off);

        Company opened = saveAndOpen(new ProjectIOMSXML(), company);
        HumanResource annaOpened = opened.getHumanResources().get(0);
        assertEquals("Anna", annaOpened.getName());
        // After the round trip through ProjectIOMSXML, the same day must still hold a pattern, and
        // it must be non-working.
        DayWorkingPattern read = annaOpened.getSpecialCalendar().getResourceDayPattern(dayOff);
        assertNotNull(read);
        assertFalse(read.isWorking());
    }

    /** File > Export to Excel of a scheduled project of one 8h task, read back. */
    @Test
    public void excelProjectRowShowsWorkingHoursNotElapsedTime() throws Exception {
        // Sets a known date format on the program's UIManager instance before the export.
        UIManager.getInstance().setDateFormat("yyyy-MM-dd HH:mm");
        Company company = new Company(UTC);
        company.setLoaded(true);
        company.computeTasksId();
        Task project = company.getCurrentTask();
        Task task = new Task(company.getIdGenerator().getNewId());
        project.addChild(task, false);
        task.setName("Design");
        // No duration is set on the task, yet after rescheduling the test expects 8 hours for it
        // in the spreadsheet.
        TaskPlanner.rescheduleTree(project);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ProjectIOXLS().save(company, out, true, null);
        // jxl's getCell takes the column, then the row. Row 1 is the project row and row 2 the
        // task; column 1 holds the name and column 3 the hours.
        Sheet tasks = Workbook.getWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet(0);

        assertEquals("Design", tasks.getCell(1, 2).getContents());
        // The task's own 8 hours of work.
        assertEquals(8.0, ((NumberCell) tasks.getCell(3, 2)).getValue(), 0.001);
        // the project row (a summary spanning 8:00 to 17:00 with a lunch break) counts working hours
        assertEquals(8.0, ((NumberCell) tasks.getCell(3, 1)).getValue(), 0.001);
    }
}
