package com.raltalin.jpm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.Main;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.LimitsCheckSwing;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.TrialLimitCheck;
import com.raltalin.jpm.core.baseline.Baseline;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.ProjectIOMSXML;
import com.raltalin.jpm.core.io.ProjectIoXmlSwing;
import com.raltalin.jpm.core.io.client.ClientProjectIOManager;
import com.raltalin.jpm.filter.ColumnFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.action.ActionSettingsDelete;
import com.raltalin.jpm.ui.action.ActionSettingsOptions;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.JCalendarView;
import com.raltalin.jpm.ui.component.JClearBaselineDialog;
import com.raltalin.jpm.ui.component.JHResourceDetailView;
import com.raltalin.jpm.ui.component.JProjectListDialog;
import com.raltalin.jpm.ui.component.JSaveBaselineDialog;
import com.raltalin.jpm.ui.component.JSettingsLoadDialog;
import com.raltalin.jpm.ui.component.JSettingsSaveDialog;
import com.raltalin.jpm.ui.component.JTaskDetailsReportDialog;
import com.raltalin.jpm.ui.component.Splash;
import com.raltalin.jpm.ui.component.filter.JAssignmentFilterDialog;
import com.raltalin.jpm.ui.component.filter.JDataColumnFilterDialog;
import com.raltalin.jpm.ui.component.filter.JDateRangeFilterDialog;
import com.raltalin.jpm.ui.component.filter.JResponsibleFilterDialog;
import com.raltalin.jpm.ui.component.filter.JTaskDataColumnFilterDialog;
import com.raltalin.jpm.ui.component.filter.JTaskStatusFilterDialog;
import com.raltalin.jpm.ui.component.view.JProjectViewClients;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.component.view.JProjectViewInfo;
import com.raltalin.jpm.ui.component.view.JProjectViewPortfolio;
import com.raltalin.jpm.ui.treetablechart.JChartArea;
import com.raltalin.jpm.ui.treetablechart.JGanttChart;
import com.raltalin.jpm.ui.treetablechart.JPortfolioTable;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;
import com.raltalin.jpm.undo.ExtendedUndoManager;
import com.raltalin.jpm.util.LazyCreationManager;
import com.standbysoft.component.date.swing.JMonthView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.undo.UndoableEdit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens the main window as Main does, creates a project with File > New and clicks the View
 * menu's view items: each one must bring its view to the front of the area view; and archives the
 * project with Project > Archive project.
 */
public class JApplicationTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** A step run on the event thread. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step on the event thread with user.home at the given folder, so the program keeps
     * its settings there, and rethrows what the step throws.
     */
    public static void onEventThread(File home, final Step step) throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getAbsolutePath());
        final Throwable[] failure = new Throwable[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        step.run();
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                }
            });
        } finally {
            System.setProperty("user.home", oldHome);
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Runs the step as onEventThread does, in the trial with the limits check that Main installs. */
    public static void inTrialOnEventThread(File home, Step step) throws Exception {
        LimitsCheck before = LimitsCheck.getLimitsCheck();
        LimitsCheck.setLimitsCheck(new LimitsCheckSwing());
        try {
            onEventThread(home, step);
        } finally {
            LimitsCheck.setLimitsCheck(before);
        }
    }

    /** Adds named tasks under the parent, as typed rows are; a task with no name is empty. */
    public static void addTasks(Task parent, int count) {
        for (int i = 0; i < count; i++) {
            Task task = new Task(parent.getCompany().getIdGenerator().getNewId());
            parent.addChild(task, false);
            task.setName("Task " + i);
        }
    }

    /** Starts as Main does, opens the main window and makes a project with File > New. */
    public static JApplication openMainWindowWithNewProject() throws Exception {
        Common.setProjectIOManager(new ClientProjectIOManager());
        ClientConfigurationFileBased configuration = new ClientConfigurationFileBased();
        SwingCommon.setConfiguration(configuration);
        new SwingLOGGER(configuration.getSettingsDirectory()).setLogger();
        configuration.load();
        I18nTexts.initI18N();
        LazyCreationManager.createAvalaibleLocales();
        Main.splashScreen = new Splash(100);
        Main.splashScreen.initSplash();
        JApplication application = new JApplication();
        SwingCommon.setApplication(application);
        UIManager.getInstance().loadUISettings();
        application.pack();

        ActionManager.getActionManager().getAction(ActionID.FILE_NEW).actionPerformed(null);
        return application;
    }

    /**
     * Answers the dialogs that the program opens while the timer runs, as a user would: OK in a
     * project list; the file, or Cancel when there is none, in a file chooser; No when asked to
     * save, OK to a message, whose text is kept in messages.
     */
    public static Timer answerDialogs(final File file, final List<Object> messages) {
        Timer timer = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                Component shown = window.isShowing() && window instanceof JDialog
                        && ((JDialog) window).getContentPane().getComponentCount() > 0
                        ? ((JDialog) window).getContentPane().getComponent(0) : null;
                if (window instanceof JProjectListDialog && shown != null) {
                    ((JDialog) window).getRootPane().getDefaultButton().doClick();
                } else if (shown instanceof JOptionPane) {
                    messages.add(((JOptionPane) shown).getMessage());
                    ((JOptionPane) shown).setValue(JOptionPane.NO_OPTION);
                } else if (shown instanceof JFileChooser && file == null) {
                    ((JFileChooser) shown).cancelSelection();
                } else if (shown instanceof JFileChooser) {
                    // the file's type is chosen as a user does, by the filter that shows the file
                    for (FileFilter filter : ((JFileChooser) shown).getChoosableFileFilters()) {
                        if (!((JFileChooser) shown).getFileFilter().accept(file) && filter.accept(file)) {
                            ((JFileChooser) shown).setFileFilter(filter);
                        }
                    }
                    ((JFileChooser) shown).setSelectedFile(file);
                    ((JFileChooser) shown).approveSelection();
                }
            }
        });
        timer.start();
        return timer;
    }

    @Test
    public void viewMenuItemsShowTheirViewsOfANewProject() throws Exception {
        onEventThread(home.getRoot(), new Step() {
            public void run() throws Exception {
                clickViews(openMainWindowWithNewProject());
            }
        });
    }

    /**
     * In the trial, an import that ends at 20 tasks in the view is taken, from a file of the
     * program as from an MS Project file; one that would end at 21 is refused and nothing is imported.
     */
    @Test
    public void importUpToTheTrialLimitIsTakenAndPastItRefused() throws Exception {
        final File one = new File(home.getRoot(), "one.xrp");
        final File ten = new File(home.getRoot(), "ten.xrp");
        final File tenXml = new File(home.getRoot(), "ten.xml");
        final List<Object> messages = new ArrayList<Object>();
        final List<Integer> rows = new ArrayList<Integer>();
        inTrialOnEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            Company company = selectedCompany();
            try (OutputStream out = new FileOutputStream(one)) {
                new ProjectIoXmlSwing().save(company, out, false, null);
            }
            // the project and its 9 tasks
            addTasks(company.getCurrentTask(), 9);
            try (OutputStream out = new FileOutputStream(ten); OutputStream xml = new FileOutputStream(tenXml)) {
                new ProjectIoXmlSwing().save(company, out, false, null);
                new ProjectIOMSXML().save(company.getCurrentTask(), xml, false, null);
            }
            // 10 + 10 rows are taken, 20 + 1 refused; after Undo, 10 + 10 from MS Project are taken
            for (File file : Arrays.asList(ten, one, null, tenXml)) {
                if (file == null) {
                    action(ActionID.EDIT_UNDO).actionPerformed(null);
                    continue;
                }
                Timer timer = answerDialogs(file, messages);
                SwingCommon.getProjectDocumentManager().importProject(false);
                timer.stop();
                rows.add(company.getRootTask().getTaskList(true).size());
            }
            application.dispose();
            Main.splashScreen.destroySplash();
        });
        assertEquals(Arrays.asList(20, 20, 20), rows);
        assertEquals(1, Collections.frequency(messages, I18nTexts.I18N_MESSAGES.getString("task.trial.message")));
    }

    /**
     * In the trial, a name typed into a placeholder row past the limit, and a bar drawn there with
     * Ctrl-click, are refused and leave no undo step: one Undo takes back the name typed before
     * them, with one message for each and none from the Undo.
     */
    @Test
    public void typingRefusedAtTheTrialLimitLeavesNoUndoStep() throws Exception {
        final List<Object> messages = new ArrayList<Object>();
        final Task[] project = new Task[1];
        inTrialOnEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            JGanttChart gantt = ((JProjectViewGantt) application.getWorkspace().getJProject().getAreaView()
                    .getViewComponent(JAreaView.GANTT)).getGantt();
            JTreeTable table = gantt.getTreeTable();
            project[0] = table.getProject();
            addTasks(project[0], 18);
            // the check on typed tasks, as Main installs it
            Task.trialLimitCheck = new TrialLimitCheck();
            Timer timer = answerDialogs(null, messages);
            // the project and 19 tasks reach the limit of 20: the second name is refused
            for (String name : Arrays.asList("Typed", "Refused")) {
                table.getTreeTableModel().setValueAt(name, table.getTreeTableModel().getChild(project[0], project[0].getChildNumber()),
                        TaskTreeTableModel.HIERARCHICAL_COLUMN);
            }
            JChartArea area = gantt.getArea().getChartArea();
            area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, 100,
                    table.getRowHeight() * project[0].getChildNumber() + 1, 1, false, MouseEvent.BUTTON1));
            action(ActionID.EDIT_UNDO).actionPerformed(null);
            timer.stop();
            Task.trialLimitCheck = null;
            application.dispose();
            Main.splashScreen.destroySplash();
        });
        assertEquals(18, project[0].getChildNumber());
        assertEquals(Collections.nCopies(2, (Object) I18nTexts.I18N_MESSAGES.getString("task.trial.message")), messages);
    }

    /** After a bad date pattern typed in Settings > Options, the dialog opens again with the format in force. */
    @Test
    public void optionsOpenAgainAfterABadDateFormat() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            ActionSettingsOptions options = (ActionSettingsOptions) action(ActionID.SETTINGS_OPTIONS);
            JTextField typed = (JTextField) dateFormatCombo(options.getOptionsDialog()).getEditor().getEditorComponent();
            typed.setText("yyyy-MM-dd bb");
            typed.postActionEvent();
            // left with Cancel, and opened again
            assertEquals(UIManager.getInstance().getDateFormat(), dateFormatCombo(options.getOptionsDialog()).getSelectedItem());
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /** Deleting the last projects of the portfolio together leaves the project before them selected. */
    @Test
    public void deletingTheLastProjectsOfThePortfolioSelectsTheOneLeft() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            JProject jproject = application.getWorkspace().getJProject();
            for (Component component : ((Container) jproject.getProjectsToolbar().getComponent(0)).getComponents()) {
                if (component instanceof JButton) {
                    // the New button next to the Current project combo, twice
                    ((JButton) component).doClick();
                    ((JButton) component).doClick();
                }
            }
            JPortfolioTable eps = ((JProjectViewPortfolio) jproject.getAreaView().getViewComponent(JAreaView.PORTFOLIO)).getEps();
            eps.setRowSelectionInterval(1, 2);
            eps.getActionMap().get("delete").actionPerformed(null);
            assertEquals(1, selectedCompany().getRootTask().getProjectChildNumber());
            assertEquals(0, eps.getSelectedRow());
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /** Enter on a Current project text that matches no project shows the current project again. */
    @Test
    public void enterOnAnUnknownProjectNameKeepsTheCurrentProject() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            JComboBox<?> combo = null;
            for (Component component : ((Container) application.getWorkspace().getJProject().getProjectsToolbar().getComponent(0)).getComponents()) {
                combo = component instanceof JComboBox ? (JComboBox<?>) component : combo;
            }
            JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
            // as the completion leaves it when the typed text matches no project
            ((DefaultComboBoxModel<?>) combo.getModel()).removeAllElements();
            // Enter: the key listeners, then the field's action, which the combo takes up
            for (KeyListener listener : editor.getKeyListeners()) {
                listener.keyPressed(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
            editor.postActionEvent();
            assertSame(selectedCompany().getCurrentTask(), combo.getSelectedItem());
            // the list offers every project again, so a name typed next is found
            assertEquals(selectedCompany().getRootTask().getProjectTaskList().size(), combo.getItemCount());
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    private static JComboBox<?> dateFormatCombo(Container container) {
        for (Component component : container.getComponents()) {
            JComboBox<?> found = component instanceof JComboBox && ((JComboBox<?>) component).isEditable() ? (JComboBox<?>) component
                    : component instanceof Container ? dateFormatCombo((Container) component) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void clickViews(JApplication application) {
        JAreaView areaView = application.getWorkspace().getJProject().getAreaView();

        Map<Action, String> views = new HashMap<Action, String>();
        views.put(action(ActionID.VIEW_WBS), JAreaView.PROJECT_WBS);
        views.put(action(ActionID.VIEW_GANTT), JAreaView.GANTT);
        views.put(action(ActionID.VIEW_TRACKING_GANTT), JAreaView.PROJECT_UPDATE);
        views.put(action(ActionID.VIEW_TASK_SHEET), JAreaView.TASK_SHEET);
        views.put(action(ActionID.VIEW_RESOURCES), JAreaView.DEFINE_RESOURCES);
        views.put(action(ActionID.VIEW_RESOURCE_SHEET), JAreaView.RESOURCE_SHEET);
        views.put(action(ActionID.VIEW_CLIENTS), JAreaView.CLIENTS);
        views.put(action(ActionID.VIEW_EPS), JAreaView.PORTFOLIO);

        JMenu viewMenu = menu(application.getJMenuBar(), I18nTexts.I18N_ACTIONS.getString("view"));
        int clicked = 0;
        for (int i = 0; i < viewMenu.getItemCount(); i++) {
            JMenuItem item = viewMenu.getItem(i);
            if (item != null && views.containsKey(item.getAction())) {
                item.doClick();
                assertEquals(item.getText(), views.get(item.getAction()), areaView.getCurrentViewName());
                clicked++;
            }
        }
        // every view the edition has is in the View menu
        assertEquals(views.size(), clicked);
        application.dispose();
        Main.splashScreen.destroySplash();
    }

    /** Archive cancelled in its file dialog, or an export that can't be written, gives the project back. */
    @Test
    public void archiveCancelledInItsFileDialogLeavesTheProjectToSave() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            Company company = selectedCompany();
            Task project = company.getCurrentTask();
            Timer answer = answerDialogs(null, new ArrayList<Object>());
            action(ActionID.PROJECT_ARCHIVE_PROJECTS).actionPerformed(null);
            assertSame(company, project.getCompany());
            answer.stop();
            List<Object> messages = new ArrayList<Object>();
            answer = answerDialogs(new File(home.newFile(), "export.xrp"), messages);
            action(ActionID.PROJECT_EXPORT_PROJECTS).actionPerformed(null);
            assertEquals(1, messages.size());
            assertSame(company, project.getCompany());
            // File > Save writes the company as it is
            Common.getProjectIOManager().getProjectIO(FileType.PROPRIETARY).save(company, new ByteArrayOutputStream(), false, null);
            answer.stop();
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    @Test
    public void archivedProjectOpensUnderAPortfolioWithItsDates() throws Exception {
        final File file = new File(home.getRoot(), "archive.xrp");
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            Company company = selectedCompany();
            Task task = new Task(company.getIdGenerator().getNewId());
            company.getCurrentTask().addChild(task, false);
            task.changeDuration(5 * 8 * 3600000L);
            TaskPlanner.rescheduleTree(company.getRootTask());
            Timer answer = answerDialogs(file, new ArrayList<Object>());
            action(ActionID.PROJECT_ARCHIVE_PROJECTS).actionPerformed(null);
            assertEquals(0, company.getRootTask().getProjectChildNumber());
            // the archived project was current: All projects is current now
            assertSame(company.getRootTask(), company.getCurrentTask());

            SwingCommon.getProjectDocumentManager().open(file);
            answer.stop();
            Task root = selectedCompany().getRootTask();
            Task project = root.getProjectChildAt(0);
            assertEquals(1, project.getChildNumber());
            assertEquals(project.getStartDate(), root.getStartDate());
            assertEquals(project.getEndDate(), root.getEndDate());
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /** A special period's time typed twice on the Calendar page is undone to the first time, in the calendar and the table. */
    @Test
    public void secondSpecialPeriodTimeIsUndoneToTheFirst() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            Company company = selectedCompany();
            JCalendarView view = new JCalendarView();
            view.setProject(company.getCurrentTask(), company.getUndoManager());
            // a Wednesday picked in the Special days month, its first period's end and then start typed
            Calendar wednesday = Calendar.getInstance(company.getTimeZone());
            wednesday.set(2023, Calendar.NOVEMBER, 15, 12, 0);
            Field month = JCalendarView.class.getDeclaredField("month");
            Field table = JCalendarView.class.getDeclaredField("specialPeriodsTable");
            month.setAccessible(true);
            table.setAccessible(true);
            ((JMonthView) month.get(view)).setSelectedDate(wednesday.getTime());
            JTable periods = (JTable) table.get(view);
            Object start = periods.getValueAt(0, 0);
            periods.setValueAt(11 * 3600000L, 0, 1);
            periods.setValueAt(9 * 3600000L, 0, 0);

            action(ActionID.EDIT_UNDO).actionPerformed(null);
            assertEquals(start, company.getCalendarManager().getSpecialDayPattern(wednesday).getPeriodInDayAt(1).getStartPeriod());
            assertEquals(start, periods.getValueAt(0, 0));
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /**
     * A special period's end typed on a person's Working time tab is undone in the person's
     * calendar and the table; a calendar picked next in the tab's Calendar list shows its periods.
     */
    @Test
    public void resourceWorkingTimeTableShowsThePersonsCalendar() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            Company company = selectedCompany();
            HumanResource person = new HumanResource(company.getIdGenerator().getNewId());
            company.addResource(person);
            person.setName("Ann");
            JHResourceDetailView view = new JHResourceDetailView();
            view.setResource(person);
            // a Wednesday picked in the Special days month and its first period's end typed
            Calendar wednesday = Calendar.getInstance(company.getTimeZone());
            wednesday.set(2023, Calendar.NOVEMBER, 15, 12, 0);
            Field month = JHResourceDetailView.class.getDeclaredField("month");
            Field table = JHResourceDetailView.class.getDeclaredField("periodsTable");
            month.setAccessible(true);
            table.setAccessible(true);
            ((JMonthView) month.get(view)).setSelectedDate(wednesday.getTime());
            JTable periods = (JTable) table.get(view);
            Object end = periods.getValueAt(0, 1);
            periods.setValueAt(10 * 3600000L, 0, 1);

            action(ActionID.EDIT_UNDO).actionPerformed(null);
            assertNull(person.getSpecialCalendar().getResourceDayPattern(wednesday));
            assertEquals(end, periods.getValueAt(0, 1));
            // the 24 hours calendar works from midnight
            Field combo = JHResourceDetailView.class.getDeclaredField("resourceCalendarCombo");
            combo.setAccessible(true);
            ((JComboBox<?>) combo.get(view)).setSelectedItem(company.getCalendarList().get(1));
            assertEquals(0L, periods.getValueAt(0, 0));
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /** File > Open on a name that doesn't exist says so and creates no file. */
    @Test
    public void openOfAMissingFileSaysSoAndCreatesNothing() throws Exception {
        final File file = new File(home.getRoot(), "nothere.xrp");
        final List<Object> messages = new ArrayList<Object>();
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            Timer answer = answerDialogs(file, messages);
            action(ActionID.FILE_OPEN).actionPerformed(null);
            answer.stop();
            application.dispose();
            Main.splashScreen.destroySplash();
        });
        assertFalse(file.exists());
        assertEquals(Arrays.asList(MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("fileDoesNotExist"), file.getAbsolutePath())), messages);
    }

    /** A baseline saved with Baselines > Save baselines is taken back by Edit > Undo and saved again by Redo; one cleared with Baselines > Clear baselines is put back by Undo. */
    @Test
    public void savedBaselineIsUndoneAndRedone() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            Task project = selectedCompany().getCurrentTask();
            addTasks(project, 1);
            // OK on the dialog's first empty slot
            new JSaveBaselineDialog(application, "", project).getRootPane().getDefaultButton().doClick();
            Baseline saved = project.getChildAt(0).getBaselineAt(0);
            assertNotNull(saved);

            action(ActionID.EDIT_UNDO).actionPerformed(null);
            assertNull(project.getProjectBaselineAt(0));
            assertNull(project.getChildAt(0).getBaselineAt(0));
            action(ActionID.EDIT_REDO).actionPerformed(null);
            assertSame(saved, project.getChildAt(0).getBaselineAt(0));

            new JClearBaselineDialog(application, "", project).getRootPane().getDefaultButton().doClick();
            assertNull(project.getChildAt(0).getBaselineAt(0));
            action(ActionID.EDIT_UNDO).actionPerformed(null);
            assertSame(saved, project.getChildAt(0).getBaselineAt(0));
            assertNotNull(project.getProjectBaselineAt(0));
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /** A duration typed in the Gantt table in the task's unit is one step: one Undo takes it back. */
    @Test
    public void typedDurationIsUndoneInOneStep() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            JTreeTable table = ((JProjectViewGantt) application.getWorkspace().getJProject().getAreaView()
                    .getViewComponent(JAreaView.GANTT)).getGantt().getTreeTable();
            addTasks(table.getProject(), 1);
            Task task = table.getProject().getChildAt(0);
            long duration = task.getDuration();
            ExtendedUndoManager undoManager = (ExtendedUndoManager) selectedCompany().getUndoManager();
            UndoableEdit before = undoManager.getEditToBeUndone();

            table.editCellAt(0, table.getColumnModel().getColumnIndex(TaskTreeTableModel.DURATION));
            ((JTextField) table.getEditorComponent()).setText("3d");
            table.getCellEditor().stopCellEditing();
            assertEquals(3 * duration, task.getDuration());
            action(ActionID.EDIT_UNDO).actionPerformed(null);
            assertEquals(duration, task.getDuration());
            assertSame(before, undoManager.getEditToBeUndone());
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /** A client typed in the Clients view is in the Info page's Client list when the list opens. */
    @Test
    public void clientTypedInTheClientsViewIsOfferedOnTheInfoPage() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            JAreaView areaView = application.getWorkspace().getJProject().getAreaView();
            ((JProjectViewClients) areaView.getViewComponent(JAreaView.CLIENTS)).getClientTable().setValueAt("Acme", 0, 0);
            Field field = JProjectViewInfo.class.getDeclaredField("clientCombo");
            field.setAccessible(true);
            JComboBox<?> clients = (JComboBox<?>) field.get(areaView.getViewComponent(JAreaView.PROJECT_INFO));

            clients.firePopupMenuWillBecomeVisible();
            assertEquals(1, clients.getItemCount());
            assertSame(selectedCompany().getClientAt(0), clients.getItemAt(0));
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /** Closing the settings list from its title bar deletes no settings file, as Cancel does. */
    @Test
    public void settingsListClosedFromItsTitleBarDeletesNothing() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            File kept = new File(((ClientConfigurationFileBased) SwingCommon.getConfiguration()).getUiSettingsDirectoryName(), "team.settings");
            assertTrue(kept.createNewFile());
            Timer close = new Timer(50, e -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JSettingsLoadDialog && window.isShowing()) {
                        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                    }
                }
            });
            close.start();
            new ActionSettingsDelete().actionPerformed(null);
            close.stop();
            assertTrue(kept.exists());
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /** The settings name and the filter dialogs take a close from their title bar as Cancel. */
    @Test
    public void dialogsClosedFromTheirTitleBarAreCancelled() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            JSettingsSaveDialog name = new JSettingsSaveDialog(application, "");
            Field typed = JSettingsSaveDialog.class.getDeclaredField("description");
            typed.setAccessible(true);
            ((JTextField) typed.get(name)).setText("team");
            JDateRangeFilterDialog dates = new JDateRangeFilterDialog(application, "", new Date(), new Date());
            JTaskStatusFilterDialog statuses = new JTaskStatusFilterDialog(application, "", new ArrayList<String>());
            JAssignmentFilterDialog resources = new JAssignmentFilterDialog(application, "", new ArrayList<Resource>(), new ArrayList<Resource>());
            JResponsibleFilterDialog responsible = new JResponsibleFilterDialog(application, "", new ArrayList<User>(), null);
            JDataColumnFilterDialog column = new JTaskDataColumnFilterDialog(application, 0, ColumnFilter.Operator.EQUALS, "", selectedCompany());
            for (final JDialog dialog : Arrays.asList(name, dates, statuses, resources, responsible, column)) {
                Timer close = new Timer(50, e -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
                close.setRepeats(false);
                close.start();
                dialog.setVisible(true);
                dialog.dispose();
            }
            assertEquals("", name.getSettings());
            assertTrue(dates.isCanceled());
            assertTrue(statuses.isCanceled());
            assertTrue(resources.isCanceled());
            assertTrue(responsible.isCanceled());
            assertTrue(column.isCanceled());
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    /**
     * In the task details report, an unknown task ID looked up after a found one leaves nothing to
     * print, and an ID shown with grouping separators is found.
     */
    @Test
    public void taskDetailsPrintsOnlyATaskFoundByItsId() throws Exception {
        onEventThread(home.getRoot(), () -> {
            JApplication application = openMainWindowWithNewProject();
            JTaskDetailsReportDialog dialog = new JTaskDetailsReportDialog();
            Field id = JTaskDetailsReportDialog.class.getDeclaredField("taskIdTextField");
            Field lookUp = JTaskDetailsReportDialog.class.getDeclaredField("okButton");
            Field print = JTaskDetailsReportDialog.class.getDeclaredField("print");
            id.setAccessible(true);
            lookUp.setAccessible(true);
            print.setAccessible(true);
            ((JTextField) id.get(dialog)).setText(String.valueOf(selectedCompany().getCurrentTask().getId()));
            ((JButton) lookUp.get(dialog)).doClick();
            assertTrue(((JButton) print.get(dialog)).isEnabled());
            Timer answer = answerDialogs(null, new ArrayList<Object>());
            ((JTextField) id.get(dialog)).setText("99");
            ((JButton) lookUp.get(dialog)).doClick();
            answer.stop();
            assertFalse(((JButton) print.get(dialog)).isEnabled());
            selectedCompany().getCurrentTask().setId(1000);
            // as the field shows a committed ID once it loses the focus: "1,000"
            ((JFormattedTextField) id.get(dialog)).setValue(1000L);
            ((JButton) lookUp.get(dialog)).doClick();
            assertTrue(((JButton) print.get(dialog)).isEnabled());
            dialog.dispose();
            application.dispose();
            Main.splashScreen.destroySplash();
        });
    }

    private static Company selectedCompany() {
        return ((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getData();
    }

    private static Action action(ActionID id) {
        Action action = ActionManager.getActionManager().getAction(id);
        assertNotNull(action);
        return action;
    }

    private static JMenu menu(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (text.equals(bar.getMenu(i).getText())) {
                return bar.getMenu(i);
            }
        }
        throw new AssertionError("no menu " + text);
    }
}
