/*
 * Builds a company with two tasks, Design and Build, with fixed costs of 100 and 250, under a
 * temporary user.home. Each test fills a report class and flattens the filled JasperPrint into
 * trimmed texts, descending into frames. Most tests find a label in that list and check the text
 * printed right after it, so they depend on the order in which the layouts emit elements. One test
 * exports a PDF and reads it back with PdfTextExtractor, and one checks the heights of text
 * elements directly.
 */
package com.raltalin.jpm.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.time.renderer.DayScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.renderer.WeekScaleRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Fills reports from a small project through their compiled layouts and reads the printed texts.
 */
public class ReportsFillTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String oldHome;
    private Company company;
    private Task design;

    @Before
    public void setUp() {
        // the reports read the logo from the settings directory, as the started program has it
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
        // An empty anonymous ConfigurationFilesBased is installed as the configuration before any
        // report is built.
        SwingCommon.setConfiguration(new ConfigurationFilesBased() { });
        I18nTexts.initI18N();
        company = new Company(TimeZone.getDefault());
        company.setLoaded(true);
        design = addTask("Design", 100);
        addTask("Build", 250);
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    private Task addTask(String name, double fixedCost) {
        Task task = new Task(company.getIdGenerator().getNewId());
        // Tasks are appended in call order, so Design is child 0 and Build child 1, which the PDF
        // test reaches through getChildAt(1).
        company.getCurrentTask().addChild(task, false);
        task.setName(name);
        task.setFixedCost(fixedCost);
        return task;
    }

    private static List<String> texts(JasperPrint print) {
        List<String> texts = new ArrayList<String>();
        // Pages are walked in order, and the elements of each page in list order, so the list
        // follows print order across pages.
        for (Object page : print.getPages()) {
            addTexts(((JRPrintPage) page).getElements(), texts);
        }
        return texts;
    }

    private static void addTexts(List<?> elements, List<String> texts) {
        for (Object element : elements) {
            if (element instanceof JRPrintText) {
                // Texts are trimmed so that padded fields still compare equal to labels and cost
                // strings.
                texts.add(((JRPrintText) element).getText().trim());
            } else if (element instanceof JRPrintFrame) {
                addTexts(((JRPrintFrame) element).getElements(), texts);
            }
        }
    }

    private String cost(double value) {
        // The expected cost is the currency unit followed by the value with the manager's fraction
        // digits. With unit U and 2 digits, 350 becomes U350.00, using the default locale's
        // decimal separator.
        return String.format(company.getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f", value);
    }

    @Test
    public void costsReportListsEachTaskFromTheFirstAndSumsTheFixedCosts() {
        List<String> texts = texts(new ProjectCosts(company).getPrint());
        int design = texts.indexOf("Design");
        int build = texts.indexOf("Build");
        // Design must appear, and Build after it, matching the order in which the tasks were
        // added.
        assertTrue(texts.toString(), design >= 0 && build > design);
        // A task's cost is the text printed right after its name.
        assertEquals(cost(100), texts.get(design + 1));
        assertEquals(cost(250), texts.get(build + 1));
        // 350 is the total, 100 + 250.
        assertTrue(texts.toString(), texts.contains(cost(350)));
    }

    @Test
    public void taskDetailsReportShowsOnlyTheSubreportsAskedFor() {
        // Only the last flag is set, so the successors heading must print and the predecessors and
        // resources headings must not.
        List<String> texts = texts(new TaskDetailsMainReport(design, false, false, true).getPrint());
        assertTrue(texts.toString(), texts.contains("Design"));
        assertTrue(texts.contains(I18nTexts.I18N_REPORTS.getString("taskDetails.successors")));
        assertFalse(texts.contains(I18nTexts.I18N_REPORTS.getString("taskDetails.predecessors")));
        assertFalse(texts.contains(I18nTexts.I18N_REPORTS.getString("taskDetails.resources")));
    }

    @Test
    public void taskDetailsSavedAsPdfPrintShortCodesWhole() throws Exception {
        // A finish-to-start link from Design to Build gives the successors subreport a row whose
        // link type prints as FS.
        Dependency link = new Dependency(company.getIdGenerator().getNewId(), Dependency.DEPENDENCY_FINISH_TO_START);
        link.setPredecessor(design);
        link.setSuccessor(company.getCurrentTask().getChildAt(1));
        Task.addDependency(link, false);
        byte[] pdf = JasperExportManager.exportReportToPdf(new TaskDetailsMainReport(design, false, false, true).getPrint());
        // a code measured for the screen in one font and drawn in the PDF in another broke before its last letter
        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        // ASAP must end a line and FS must stand between spaces, which shows that each short code
        // printed whole.
        assertTrue(text, text.contains(" ASAP\n") && text.contains(" FS "));
    }

    @Test
    public void notesPrintAsTheirTextInProjectInfoWithOrWithoutLinksAndInTaskDetails() {
        // as the notes editor stores them
        String note = "<html>\n  <head>\n\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">\n      Kick-off next week\n    </p>\n  </body>\n</html>\n";
        // The same stored HTML goes on the project and on Design; both reports must print just the
        // paragraph text, without tags or indentation.
        company.getCurrentTask().setNotes(note);
        design.setNotes(note);
        List<String> texts = texts(new ProjectInfoMainReport(company, true, false, false).getPrint());
        assertTrue(texts.toString(), texts.contains("Kick-off next week"));
        texts = texts(new TaskDetailsMainReport(design, false, false, false).getPrint());
        assertTrue(texts.toString(), texts.contains("Kick-off next week"));
        // Two links are added afterwards to check that the notes still print when the report also
        // lists links.
        company.getCurrentTask().addLink(new Link(company.getIdGenerator().getNewId(), "Site"));
        company.getCurrentTask().addLink(new Link(company.getIdGenerator().getNewId(), "Specs"));
        texts = texts(new ProjectInfoMainReport(company, true, false, false).getPrint());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Kick-off next week", "Site", "Specs")));
    }

    @Test
    public void costDistributionKeepsTheTaskOrderAndPutsEachCostInItsRow() {
        // The week and day renderers set the report's time scales; the check is only that each
        // cost follows its own task's name.
        List<String> texts = texts(new TaskCostDistribution(company, new WeekScaleRenderer(), new DayScaleRenderer()).getPrint());
        int design = texts.indexOf("Design");
        int build = texts.indexOf("Build");
        assertTrue(texts.toString(), design >= 0 && build > design);
        assertEquals(cost(100), texts.get(design + 1));
        assertEquals(cost(250), texts.get(build + 1));
    }

    @Test
    public void resourceAssignmentsPrintEachDateOnOneLine() throws Exception {
        HumanResource person = new HumanResource(company.getIdGenerator().getNewId());
        company.addResource(person);
        // assignIt attaches the person to Design at 1.0, so the resource's report has a row with
        // Design's dates.
        new Assignment(company.getIdGenerator().getNewId(), design, person, 1.0).assignIt();
        // Dates are formatted with the UI's date format so that they equal the printed texts
        // exactly; only the first page is searched.
        SimpleDateFormat format = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
        List<String> dates = Arrays.asList(format.format(design.getStartDate()), format.format(design.getEndDate()));
        int found = 0;
        for (Object element : ((JRPrintPage) new ResourceAssignments(company, person).getPrint().getPages().get(0)).getElements()) {
            if (element instanceof JRPrintText && dates.contains(((JRPrintText) element).getText())) {
                // a date that wraps stretches its field to a second line
                assertEquals(((JRPrintText) element).getText(), 14, ((JRPrintText) element).getHeight());
                found++;
            }
        }
        // the report date may print the start date too
        assertTrue(found >= 2);
    }

    @Test
    public void criticalTasksReportListsOnlyTheLongerTask() {
        // Design is set to 16 hours and the tree rescheduled, so that dates and critical tasks are
        // recomputed before the report reads them.
        design.setDuration(16 * 3600000L);
        TaskPlanner.rescheduleTree(company.getRootTask());
        List<String> texts = texts(new ProjectCriticalTasks(company).getPrint());
        assertTrue(texts.toString(), texts.contains("Design"));
        assertFalse(texts.contains("Build"));
    }

    @Test
    public void statusReportShowsTheProjectDurationInTheProjectUnit() {
        // With the project's duration unit set to h, the scheduled duration is the text after its
        // label and prints in hours, as 8h.
        company.getCurrentTask().setDurationUnit("h");
        List<String> texts = texts(new ProjectStatus(company).getPrint());
        int scheduled = texts.indexOf(I18nTexts.I18N_REPORTS.getString("projectStatus.SCHEDULED_DURATION"));
        assertEquals("8h", texts.get(scheduled + 1));
    }
}
