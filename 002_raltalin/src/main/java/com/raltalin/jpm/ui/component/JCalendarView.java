/*
 * Swing panel that edits a company's working-time calendars: which calendar the company uses,
 * which one the project task uses, and the week and special-date day patterns of one selected
 * calendar. setProject binds a project and its company; updateValues fills the three combos with
 * their item listeners detached, and setSelectedCalendar installs the edited calendar into the
 * week table and the month view. Each user change follows the same path: build an undo edit from
 * the old state, apply the change to the model, fire the edit to the registered
 * UndoableEditListeners, and reschedule tasks through TaskPlanner. The two period tables show
 * clones of day patterns, each mapped to a Calendar that locates its date or weekday, and
 * listeners on those clones write the edits back. The handlers read company, project and
 * currentCalendar, so setProject must run before any user interaction.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.event.CalendarManagerEvent;
import com.raltalin.jpm.calendar.event.CalendarManagerListener;
import com.raltalin.jpm.calendar.event.DayWorkingPatternEvent;
import com.raltalin.jpm.calendar.event.DayWorkingPatternListener;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.timezone.TimeZoneManager;
import com.raltalin.jpm.timezone.event.TimeZoneManagerEvent;
import com.raltalin.jpm.timezone.event.TimeZoneManagerListener;
import com.raltalin.jpm.ui.component.model.CalendarPeriodTableModel;
import com.raltalin.jpm.ui.component.model.WeekTableModel;
import com.raltalin.jpm.ui.component.renderer.CustomSpecialDateRenderer;
import com.raltalin.jpm.undo.CalendarDeleteEdit;
import com.raltalin.jpm.undo.CalendarInsertEdit;
import com.raltalin.jpm.undo.CalendarNameEdit;
import com.raltalin.jpm.undo.CalendarSpecialPatternAddEdit;
import com.raltalin.jpm.undo.CalendarSpecialPatternEdit;
import com.raltalin.jpm.undo.CalendarSpecialPatternRemoveEdit;
import com.raltalin.jpm.undo.CalendarWeekPatternEdit;
import com.raltalin.jpm.undo.CompanyCalendarEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskCalendarEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.util.WeekDays;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JMonthView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.JXTable;

/**
 * The constructor builds every widget, but the combo item listeners are attached only by
 * addListeners inside updateValues, so no combo selection causes an edit before setProject has set
 * company and project.
 */
public class JCalendarView extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Both are set only by setProject; company is always the project's own company, and listeners
     * on the previous pair are removed before they change.
     */
    private Company company;
    private Task project;

    /**
     * Kept as fields so that setProject can unregister the same instances from the previous
     * project and company.
     */
    private TaskListener taskHandler;
    private CompanyListener companyHandler;

    /**
     * The calendar being edited; the week model, the month renderer, the period tables and the
     * pattern handlers all read it, and only setSelectedCalendar replaces it.
     */
    private CalendarManager currentCalendar;

    private JLabel specialPeriodLabel;
    private JComboBox calendarCombo;
    private JComboBox projectCalendarCombo;
    /**
     * Created at field initialisation, which runs before the constructor body, because
     * createProjectPanel adds and styles this label during createContents.
     */
    private JLabel curentProjectLabel = new JLabel();
    private JComboBox companyCalendarCombo;
    private JButton createCopyButton;
    private JButton deleteButton;
    private JTable weekTable;
    private JXTable weekPeriodsTable;
    private JXTable specialPeriodsTable;
    private JMonthView month;
    private JRadioButton nonWorking;
    private JRadioButton working;
    private JRadioButton useDefault;
    private JScrollPane specialPeriodsScrollPane;
    /**
     * The same listener instances are removed and re-added by removeListeners and addListeners, so
     * programmatic combo updates do not pass through them.
     */
    private ItemListener calendarItemListener;
    private ItemListener projectCalendarItemListener;

    private ItemListener companyCalendarItemListener;

    /**
     * Maps each clone shown in the special periods table to the Calendar of the date it stands
     * for; SpecialPatternHandler uses it to find the date to write an edited row to. Only
     * setSpecialPeriodTableModel rebuilds it.
     */
    private Map<DayWorkingPattern, Calendar> specialPatternToCalendarMap;
    /**
     * Maps each clone shown in the week periods table to a Calendar of which only DAY_OF_WEEK is
     * read back, by WeekPatternHandler.
     */
    private Map<DayWorkingPattern, Calendar> weekPatternToCalendarMap;

    private SpecialPatternHandler specialPatternHandler;
    private WeekPatternHandler weekPatternHandler;
    private DateSelectionHandler dateSelectionHandler;
    private CalendarManagerHandler calendarManagerHandler;

    /**
     * Holds only UndoableEditListener entries, added and removed through the public methods and
     * notified by fireUndoableEditHappened.
     */
    private EventListenerList listeners;

    /**
     * Wraps the UndoManager passed to setProject; a new one is created on every setProject call
     * and registered on this view and on the current week table model.
     */
    private UndoHandler undoHandler;

    public JCalendarView() {
        super();

        setLayout(new BorderLayout());

        // Must exist before any widget can fire an edit.
        listeners = new EventListenerList();

        specialPatternToCalendarMap = new HashMap<DayWorkingPattern, Calendar>();
        weekPatternToCalendarMap = new HashMap<DayWorkingPattern, Calendar>();

        specialPatternHandler = new SpecialPatternHandler();
        weekPatternHandler = new WeekPatternHandler();
        // Must be created before createContents, because createCalendarContents registers it on
        // the month view.
        dateSelectionHandler = new DateSelectionHandler();
        calendarManagerHandler = new CalendarManagerHandler();
        taskHandler = new TaskHandler();
        companyHandler = new CompanyHandler();

        add(createContents(), BorderLayout.CENTER);

        // Only SELECTED events count. Index 0 of this combo holds the localized "use company
        // calendar" text, so any non-calendar item becomes null, meaning the task falls back to
        // the company calendar. The change goes to company.getCurrentTask(), not to the project
        // field.
        projectCalendarItemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange()!=ItemEvent.SELECTED) return;

                CalendarManager item;
                if (e.getItem() instanceof CalendarManager) {
                    item = (CalendarManager)e.getItem();
                } else {
                    item = null;
                }
                // Built before setCalendar so that getCalendar still returns the old calendar the
                // undo must restore.
                TaskCalendarEdit edit= new TaskCalendarEdit(
                        company.getCurrentTask(),
                        company.getCurrentTask().getCalendar(),
                        item, "09/11/09 12:53:01"
                        );
                // Wraps the calendar edit in a reschedule edit over the root task, so undoing it
                // also restores the schedule.
                ExtendedCompoundEdit reschedEdit = ExtendedCompoundEdit
                        .createReschedulSingleEdit(
                                company.getRootTask(), edit
                        );
                company.getCurrentTask().setCalendar(item);
                company.getCurrentTask().setDirty(true, true);
                // Only the current task's subtree is rescheduled, since a task calendar affects
                // only that branch.
                TaskPlanner.rescheduleTree(company.getCurrentTask());
                UndoableEditEvent event = new UndoableEditEvent(this, reschedEdit);
                fireUndoableEditHappened(event);
            }
        };

        // Ignores deselection and any non-calendar item; this combo holds only calendars.
        companyCalendarItemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange()!=ItemEvent.SELECTED)
                    return;
                if (!(e.getItem() instanceof CalendarManager))
                    return;
                CalendarManager item = (CalendarManager)e.getItem();
                // Captures the old company calendar before setCalendarManager replaces it.
                CompanyCalendarEdit edit =
                    new CompanyCalendarEdit(
                            company, company.getCalendarManager(), item, "05/02/10 12:53:02"
                            );
                ExtendedCompoundEdit reschedEdit = ExtendedCompoundEdit
                    .createReschedulSingleEdit(
                            company.getRootTask(), edit
                    );
                company.getRootTask().setDirty(true, true);
                company.setCalendarManager(item);
                // The whole tree is rescheduled from the root, because every task without its own
                // calendar uses the company calendar.
                TaskPlanner.rescheduleTree(company.getRootTask());
                UndoableEditEvent event = new UndoableEditEvent(this, reschedEdit);
                fireUndoableEditHappened(event);
            }
        };

        // Handles both switching the edited calendar and renaming it through the editable combo.
        calendarItemListener = new CalendarHandler();
    }

    public JTable getWeekTable() {
        return weekTable;
    }

    /**
     * Swaps the edited calendar: detaches the change listener from the old one, installs a new
     * week table model and month renderer, clears the month selection and attaches the listener to
     * the new one. cal must be non-null, since its listener is added at the end. setProject adds
     * undoHandler to the week model only after updateValues has called this, so the listener lands
     * on the newly installed model.
     */
    private void setSelectedCalendar(CalendarManager cal) {
        if (currentCalendar != null) {
            currentCalendar.removeCalendarManagerListener(calendarManagerHandler);
        }
        currentCalendar = cal;

        weekTable.setModel(new WeekTableModel(currentCalendar));

        CustomSpecialDateRenderer renderer = new CustomSpecialDateRenderer(currentCalendar);
        month.setDateRenderer(renderer);
        // Clears the date selection, so special days picked against the previous calendar are not
        // carried over.
        month.setSelectedDate(null);

        currentCalendar.addCalendarManagerListener(calendarManagerHandler);
    }

    /**
     * Switches the view to another project and undo manager. Listeners are detached from the old
     * project, company and week model before the fields change, and attached to the new ones only
     * after updateValues has rebuilt the combos and the week model. newproject must be non-null,
     * because its company is read at once.
     */
    public void setProject(Task newproject, UndoManager undoManager) {

        // Remove previous
        removeUndoableEditListener(undoHandler);
        ((WeekTableModel)weekTable.getModel()).removeUndoableEditListener(undoHandler);

        // On the first call there is no previous project and company is still null, so this guard
        // also protects the company listener removal.
        if (project != null) {
            project.removeTaskListener(taskHandler);
            company.removeCompanyListener(companyHandler);
        }

        project = newproject;
        company = project.getCompany();
        undoHandler = new UndoHandler(undoManager);

        // Runs before undoHandler is re-added, so the programmatic refill of combos and tables
        // produces no undo entries.
        updateValues();

        project.addTaskListener(taskHandler);
        company.addCompanyListener(companyHandler);

        // Add new
        addUndoableEditListener(undoHandler);
        ((WeekTableModel)weekTable.getModel()).addUndoableEditListener(undoHandler);
    }

    /**
     * Paired with addListeners around updateValues, so that setModel and setSelectedItem on the
     * combos do not apply or record edits.
     */
    private void removeListeners() {
        calendarCombo.removeItemListener(calendarItemListener);
        projectCalendarCombo.removeItemListener(projectCalendarItemListener);
        companyCalendarCombo.removeItemListener(companyCalendarItemListener);
    }

    private void addListeners() {
        calendarCombo.addItemListener(calendarItemListener);
        projectCalendarCombo.addItemListener(projectCalendarItemListener);
        companyCalendarCombo.addItemListener(companyCalendarItemListener);
    }

    /**
     * Refreshes the rights-dependent enabled state and refills all three combos from the company's
     * calendar list, then selects the calendar to edit. Combo listeners are detached for the whole
     * refill and re-attached at the end.
     */
    private void updateValues() {
        removeListeners();

        User user = SessionManager.getInstance().getUser();

        List calendarList = company.getCalendarList();

        // Buttons
        deleteButton.setEnabled(calendarList.size()>1 && Right.canChangeCalendars(user));
        createCopyButton.setEnabled(Right.canChangeCalendars(user));
        weekPeriodsTable.setEnabled(Right.canChangeCalendars(user));
        weekTable.setEnabled(Right.canChangeCalendars(user));
        specialPeriodsTable.setEnabled(Right.canChangeCalendars(user));
        nonWorking.setEnabled(Right.canChangeCalendars(user));
        working.setEnabled(Right.canChangeCalendars(user));
        useDefault.setEnabled(Right.canChangeCalendars(user));
        // The project combo depends on the task scheduling permission for this project, unlike the
        // other controls, which depend on the calendar right.
        projectCalendarCombo.setEnabled(Permission.canChangeTaskSchedule(user, project));
        calendarCombo.setEnabled(Right.canChangeCalendars(user));
        companyCalendarCombo.setEnabled(Right.canChangeCalendars(user));

        // Project
        List list = new LinkedList(calendarList);
        // The prepended text occupies index 0, which the project listener maps to a null calendar;
        // for example, with two calendars A and B the combo shows text, A, B.
        list.add(0, I18nTexts.I18N_RP.getString("calendar.useCompanyCalendar"));
        projectCalendarCombo.setModel(new DefaultComboBoxModel(list.toArray()));
        // A null task calendar means the company calendar is used, shown by the text at index 0.
        if (project.getCalendar() == null) {
            projectCalendarCombo.setSelectedIndex(0);
        } else {
            projectCalendarCombo.setSelectedItem(project.getCalendar());
        }
        curentProjectLabel.setText("(" + project.getName() + ")");

        // Company
        companyCalendarCombo.setModel(new DefaultComboBoxModel(calendarList.toArray()));
        companyCalendarCombo.setSelectedItem(company.getCalendarManager());

        // Calendar definition
        calendarCombo.setModel(new DefaultComboBoxModel(calendarList.toArray()));
        // The editor opens on the calendar that actually governs the project: its own if set,
        // otherwise the company's.
        CalendarManager calmgr = null;
        if (project.getCalendar() != null) {
            calmgr = project.getCalendar();
        } else {
            calmgr = project.getCompany().getCalendarManager();
        }
        calendarCombo.setSelectedItem(calmgr);
        // Called directly because the calendar combo listener is detached here and would not
        // switch the editor.
        setSelectedCalendar(calmgr);

        addListeners();
    }

    /**
     * Builds the editor header: the editable calendar combo plus the create-copy and delete
     * buttons. The combo is editable except in the viewer build; typed text reaches
     * CalendarHandler as a String item and renames the current calendar.
     */
    private JPanel createHeader() {
        JPanel actionpanel = new JPanel();
        actionpanel.setLayout(new GridBagLayout());

        Insets insets = new Insets(0,5,5,5);

        JLabel label = new JLabel(I18nTexts.I18N_RP.getString("calendar.edit") + ":");
        calendarCombo = new JComboBox();
        calendarCombo.setEditable(!BuildFlags.VIEWER);
        calendarCombo.revalidate();
        calendarCombo.repaint();

        // Create button
        createCopyButton = new JButton(I18nTexts.I18N_RP.getString("calendar.new"));
        createCopyButton.setToolTipText(I18nTexts.I18N_RP.getString("calendar.new.tooltip"));
        createCopyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The copy draws its identifiers from the company's id generator. Its name is the
                // localized copy prefix, a space and the old name, so copying "Standard" gives the
                // prefix followed by " Standard".
                CalendarManager newmgr = (CalendarManager) currentCalendar.clone(company.getIdGenerator(), true);
                newmgr.setName(
                        I18nTexts.I18N_RP.getString("calendar.copyOf") + " " + currentCalendar.getName()
                        );
                // The insert edit is built before the calendar is added to the company, and it is
                // fired without a reschedule wrapper since a new calendar is not yet used by any
                // task.
                CalendarInsertEdit edit =
                    new CalendarInsertEdit(company, newmgr, "28-09-2009 12:14:00");

                company.addCalendarManager(newmgr);

                UndoableEditEvent evt = new UndoableEditEvent(this, edit);
                fireUndoableEditHappened(evt);

                // The model is rebuilt because the calendar list changed; with the combo listener
                // attached, selecting newmgr switches the editor to the new copy.
                calendarCombo.setModel(new DefaultComboBoxModel(company.getCalendarList().toArray()));
                calendarCombo.setSelectedItem(newmgr);
                // After a copy there are at least two calendars, so deletion becomes possible.
                deleteButton.setEnabled(true);
            }
        });

        // Delete button
        deleteButton = new JButton(I18nTexts.I18N_RP.getString("calendar.delete"));
        deleteButton.setToolTipText(I18nTexts.I18N_RP.getString("calendar.delete.tooltip"));
        // Deleting collects every change in one compound reschedule edit, so a single undo
        // restores both the calendar and any task reassignments made in the replacement dialog.
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                CompoundEdit edit = ExtendedCompoundEdit
                    .createRescheduleMultipleEdit(company.getRootTask());


                // An unused calendar is removed at once; a used one first goes through
                // JReplaceCalendarDialog.
                if (!currentCalendar.isUsed()) {
                    CalendarDeleteEdit delEdit = new CalendarDeleteEdit(
                            company, currentCalendar, "12-05-2010 13:25:00");

                    company.removeCalendarManager(currentCalendar);

                    // After removal the editor moves to the first remaining calendar; the list is
                    // non-empty because deletion is enabled only with more than one calendar.
                    calendarCombo.setSelectedItem(company.getCalendarList().get(0));
                    calendarCombo.setModel(new DefaultComboBoxModel(company.getCalendarList().toArray()));
                    setSelectedCalendar((CalendarManager)company.getCalendarList().get(0));

                    edit.addEdit(delEdit);
                } else {

                    // The replacement choices are all company calendars except the one being
                    // deleted.
                    List lst = new LinkedList();
                    lst.addAll(company.getCalendarList());
                    lst.remove(currentCalendar);

                    // The dialog receives the compound edit so that the replacements it performs
                    // are recorded in it.
                    JReplaceCalendarDialog dialog = new JReplaceCalendarDialog(
                        company,
                        SwingCommon.getApplication(),
                        currentCalendar,
                        (CalendarManager[])lst.toArray(new CalendarManager[0]),
                        edit
                    );
                    dialog.setVisible(true);

                    // isUsed is checked again after setVisible returns; if the dialog left the
                    // calendar in use, nothing is deleted, but the edit is still ended and fired.
                    if (!currentCalendar.isUsed()) {
                        CalendarDeleteEdit delEdit = new CalendarDeleteEdit(
                                company, currentCalendar, "12-05-2010 16:39:00");

                        company.removeCalendarManager(currentCalendar);

                        calendarCombo.setSelectedItem(company.getCalendarList().get(0));
                        calendarCombo.setModel(new DefaultComboBoxModel(company.getCalendarList().toArray()));
                        setSelectedCalendar((CalendarManager)company.getCalendarList().get(0));

                        edit.addEdit(delEdit);
                    }
                }

                // fire undoable edit
                edit.end();
                TaskPlanner.rescheduleTree(company.getRootTask());

                UndoableEditEvent evt = new UndoableEditEvent(this, edit);
                fireUndoableEditHappened(evt);

                // Applies the same rule as updateValues: the last remaining calendar cannot be
                // deleted.
                if (company.getCalendarList().size() == 1) {
                    deleteButton.setEnabled(false);
                }
            }
        });

        // The viewer build hides the buttons as well as disabling editing.
        if (BuildFlags.VIEWER) {
            createCopyButton.setVisible(false);
            deleteButton.setVisible(false);
        }

        // Label, combo and buttons sit in columns 0 to 3; the empty panel in column 4 has weightx
        // 1, absorbs extra width and keeps the controls packed to the left.
        actionpanel.add(label, new GridBagConstraints(
                0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        actionpanel.add(calendarCombo, new GridBagConstraints(
                1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        actionpanel.add(createCopyButton, new GridBagConstraints(
                2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        actionpanel.add(deleteButton, new GridBagConstraints(
                3, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        actionpanel.add(new JPanel(), new GridBagConstraints(4, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        return actionpanel;
    }

    /**
     * Builds the row with the project calendar combo and the gray bold label showing the project
     * name. In a non-viewer build that is not multi-project, the name label is hidden.
     */
    private JPanel createProjectPanel() {

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ""));
        panel.setLayout(new GridBagLayout());

        Insets insets = new Insets(2,5,2,5);
        JLabel label;

        label = new JLabel(I18nTexts.I18N_RP.getString("calendar.projectCalendar") + ":");
        projectCalendarCombo = new JComboBox();
        if (BuildFlags.VIEWER) {
            projectCalendarCombo.setEnabled(false);
        } else {
            if (!BuildFlags.MULTIPROJECT) {
                curentProjectLabel.setVisible(false);
            }
        }

        panel.add(label, new GridBagConstraints(
                0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(projectCalendarCombo, new GridBagConstraints(
                1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(curentProjectLabel,
                new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(new JPanel(), new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

        curentProjectLabel.setForeground(Color.GRAY);
        curentProjectLabel.setFont(curentProjectLabel.getFont().deriveFont(Font.BOLD));

        return panel;
    }

    /**
     * Builds the row with the company calendar combo; the viewer build disables it from the start.
     */
    private JPanel createCompanyPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ""));
        panel.setLayout(new GridBagLayout());

        Insets insets = new Insets(2,5,2,5);
        JLabel label;

        label = new JLabel(I18nTexts.I18N_RP.getString("calendar.company") + ":");
        companyCalendarCombo = new JComboBox();
        if (BuildFlags.VIEWER) {
            companyCalendarCombo.setEnabled(false);
        }

        panel.add(label,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(companyCalendarCombo,
                new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

        return panel;
    }

    /**
     * Stacks the company row, the project row and the calendar editor vertically; only the editor
     * gets weighty 1, so it takes all extra height.
     */
    private JPanel createContents() {
        JPanel panel = new JPanel(new GridBagLayout());

        // Panels
        Insets insets = new Insets(0,0,0,0);

        JPanel projectPanel = createProjectPanel();
        JPanel companyPanel = createCompanyPanel();
        JPanel calendarPanel = createCalendarContents();

        // Arrange
        panel.add(companyPanel,
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(projectPanel,
                new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(calendarPanel,
                new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        return panel;
    }

    /**
     * Builds the calendar editor: header, week table, week periods table, and a collapsible
     * special-days section made of the month view, the special periods table and three radio
     * buttons. In the viewer build the week table overrides isCellEditable to refuse every edit.
     */
    private JPanel createCalendarContents() {

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), I18nTexts.I18N_RP.getString("calendar.editor")));
        panel.setLayout(new GridBagLayout());

        Insets insets = new Insets(5,5,5,5);

        // Items

        // Header
        JPanel headerPanel = createHeader();

        // Weeks
        if (BuildFlags.VIEWER) {
            weekTable = new JWeekTable() {
                private static final long serialVersionUID = 1L;

                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
        } else {
            weekTable = new JWeekTable();
        }
        // Ignores intermediate events while the selection is adjusting. The week periods table is
        // enabled only while weekdays are selected and the user may change calendars, and its
        // model is rebuilt from the new selection after every final change.
        weekTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) return;
                if (weekTable.getSelectedRowCount() != 0) {
                    if (!BuildFlags.VIEWER) {
                        User user = SessionManager.getInstance().getUser();
                        weekPeriodsTable.setEnabled(Right.canChangeCalendars(user));
                    }
                } else {
                    if (!BuildFlags.VIEWER) {
                        weekPeriodsTable.setEnabled(false);
                    }
                }
                setWeekPeriodTableModel();
            }
        });

        // Times of weeks
        weekPeriodsTable = new JCalendarPeriodTable();
        weekPeriodsTable.setEnabled(false);

        // Times of special periods
        specialPeriodsTable = new JCalendarPeriodTable();
        specialPeriodsTable.setEnabled(false);

        // Month
        month = new JMonthView();
        month.setNoneButtonVisible(false);
        month.setWeekNumbersVisible(false);
        month.addDateSelectionListener(dateSelectionHandler);

        // Special days
        nonWorking = new JRadioButton(I18nTexts.I18N_RP.getString("calendar.nonworkingDay"));
        nonWorking.setEnabled(false);
        nonWorking.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                selectButtons(true, false, false);

                Date[] dates = month.getSelectedDates();

                Task rootTask = project.getCompany().getRootTask();

                ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);

                for (int i = 0; i < dates.length; i++) {
                    // The Calendar uses the edited calendar's own time zone, so the date and
                    // DAY_OF_WEEK match that calendar rather than the JVM default.
                    Calendar cal = Calendar.getInstance(
                            currentCalendar.getCachedCalendar().getTimeZone());
                    cal.setTime(dates[i]);
                    DayWorkingPattern dwp = currentCalendar.getSpecialDayPattern(cal);
                    if (dwp == null) {
                        int day = cal.get(Calendar.DAY_OF_WEEK);
                        dwp = currentCalendar.getDayPattern(day);
                        if (dwp.isWorking()) {
                            // A clone is stored, so the week pattern shared by every such weekday
                            // is not altered.
                            DayWorkingPattern dwpAdd =
                                (DayWorkingPattern)dwp.clone();

                            // Built before setDayPattern, so the add edit records the state before
                            // the change.
                            CalendarSpecialPatternAddEdit cspae =
                                new CalendarSpecialPatternAddEdit(
                                        currentCalendar, dwpAdd, cal, "28/11/09 13:48:00"
                                        );

                            currentCalendar.beginTransaction();
                            currentCalendar.setDayPattern(cal, dwpAdd);
                            // Called after setDayPattern on the same clone object, so the stored
                            // special pattern itself becomes non-working; it runs before
                            // endTransaction.
                            dwpAdd.setWorking(false);
                            currentCalendar.endTransaction();

                            edit.addEdit(cspae);
                        }
                    } else {
                        DayWorkingPattern dwpNew = (DayWorkingPattern)dwp.clone();
                        CalendarSpecialPatternEdit cspe =
                            new CalendarSpecialPatternEdit(
                                    currentCalendar, dwp, dwpNew, cal, "28/11/09 13:48:00"
                                    );
                        currentCalendar.beginTransaction();
                        currentCalendar.setDayPattern(cal, dwpNew);
                        dwpNew.setWorking(false);
                        currentCalendar.endTransaction();

                        edit.addEdit(cspe);
                    }
                }

                // All per-date edits are closed into one compound edit, so one undo reverts the
                // whole selection; the table is rebuilt before rescheduling the entire tree from
                // the root.
                edit.end();
                fireUndoableEditHappened(new UndoableEditEvent(this, edit));

                setSpecialPeriodTableModel();
                TaskPlanner.rescheduleTree(rootTask);
            }
        });

        // Gives every selected date a clone of the project's custom pattern, adding a special
        // pattern or replacing the existing one, with no check of whether the day is working.
        working = new JRadioButton(I18nTexts.I18N_RP.getString("calendar.customProgram"));
        working.setEnabled(false);
        working.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                selectButtons(false, true, false);

                Date[] dates = month.getSelectedDates();

                Task rootTask = project.getCompany().getRootTask();

                ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);

                for (int i = 0; i < dates.length; i++) {
                    Calendar cal = Calendar.getInstance(
                            currentCalendar.getCachedCalendar().getTimeZone());
                    cal.setTime(dates[i]);
                    DayWorkingPattern dwp = currentCalendar.getSpecialDayPattern(cal);
                    if (dwp == null) {
                        DayWorkingPattern dwpCusom = (DayWorkingPattern)
                            project.getCustomPattern().clone();
                        CalendarSpecialPatternAddEdit cspae =
                            new CalendarSpecialPatternAddEdit(
                                    currentCalendar, dwpCusom, cal, "28/11/09 14:36:00"
                                    );

                        currentCalendar.beginTransaction();
                        currentCalendar.setDayPattern(cal, dwpCusom);
                        currentCalendar.endTransaction();

                        edit.addEdit(cspae);
                    } else {
                        DayWorkingPattern dwpCusom = (DayWorkingPattern)
                            project.getCustomPattern().clone();

                        CalendarSpecialPatternEdit cspe =
                            new CalendarSpecialPatternEdit(
                                    currentCalendar, dwp, dwpCusom, cal, "28/11/09 14:06:00"
                                    );

                        currentCalendar.beginTransaction();
                        currentCalendar.setDayPattern(cal, dwpCusom);
                        currentCalendar.endTransaction();

                        edit.addEdit(cspe);
                    }
                }

                edit.end();
                fireUndoableEditHappened(new UndoableEditEvent(this, edit));

                setSpecialPeriodTableModel();
                TaskPlanner.rescheduleTree(rootTask);

                // Moves focus into the first cell of the special periods table and starts editing
                // it, so the user can type the custom times at once.
                specialPeriodsTable.requestFocusInWindow();
                specialPeriodsTable.changeSelection(0,0,true,true);
                specialPeriodsTable.editCellAt(0,0);
                // getEditorComponent returns null when editing did not start, for example when the
                // table is disabled or empty, hence the check.
                Component cmp = specialPeriodsTable.getEditorComponent();
                if (cmp != null) {
                    cmp.requestFocus();
                }
            }
        });

        // Returns every selected date to its week program by removing its special pattern; dates
        // without one add nothing. If no selected date had a special pattern, the compound edit is
        // empty but is still ended and fired.
        useDefault = new JRadioButton(I18nTexts.I18N_RP.getString("calendar.weekDefinedProgram"));
        useDefault.setEnabled(false);
        useDefault.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                selectButtons(false, false, true);
                Date[] dates = month.getSelectedDates();

                Task rootTask = project.getCompany().getRootTask();

                ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);

                for (int i = 0; i < dates.length; i++) {
                    Calendar cal = Calendar.getInstance(
                            currentCalendar.getCachedCalendar().getTimeZone());
                    cal.setTime(dates[i]);
                    DayWorkingPattern dwp = currentCalendar.getSpecialDayPattern(cal);
                    if (dwp != null) {
                        // The remove edit is added before removeDayPattern, so it captures the
                        // pattern that is about to disappear.
                        edit.addEdit(
                           new CalendarSpecialPatternRemoveEdit(
                                   currentCalendar, dwp, cal, "25/11/09 17:19:00"
                                   )
                        );
                        currentCalendar.beginTransaction();
                        currentCalendar.removeDayPattern(cal);
                        currentCalendar.endTransaction();
                    }
                }

                edit.end();

                fireUndoableEditHappened(new UndoableEditEvent(this, edit));
                setSpecialPeriodTableModel();

                TaskPlanner.rescheduleTree(rootTask);
            }
        });

        // In the viewer build these controls stay disabled; the selection handlers check the
        // VIEWER flag before re-enabling them.
        if (BuildFlags.VIEWER) {
            weekPeriodsTable.setEnabled(false);
            specialPeriodsTable.setEnabled(false);
            nonWorking.setEnabled(false);
            working.setEnabled(false);
            useDefault.setEnabled(false);
        }

        panel.add(headerPanel, new GridBagConstraints(
                0, 0, 4, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5,0,5,5), 0, 0));

        // weeks scroll pane
        JScrollPane weekScrollPane = new JScrollPane(weekTable);
        // The week table area is eight times the row height plus margin tall; with a row height of
        // 16 and a margin of 1 that gives 8 × 17 = 136 pixels. Its width matches the month view's
        // preferred width so that both columns line up.
        int sz = 8 * (weekTable.getRowHeight() + weekTable.getRowMargin());
        weekScrollPane.setMinimumSize(new Dimension(month.getPreferredSize().width, sz));
        weekScrollPane.setPreferredSize(new Dimension(month.getPreferredSize().width, sz));
        JScrollPane weekPeriodsScrollPane = new JScrollPane(weekPeriodsTable);
        weekPeriodsScrollPane.setMinimumSize(new Dimension(120, 130));
        weekPeriodsScrollPane.setPreferredSize(new Dimension(120, 130));
        // week/special periods scroll pane
        specialPeriodsScrollPane = new JScrollPane(specialPeriodsTable);
        specialPeriodsScrollPane.setMinimumSize(new Dimension(120, 110));
        specialPeriodsScrollPane.setPreferredSize(new Dimension(120, 110));

        // separators
        JPanel separator1 = new JPanel();
        JPanel separator2 = new JPanel();
        separator1.setBorder(BorderFactory.createEtchedBorder());
        separator2.setBorder(BorderFactory.createEtchedBorder());
        Dimension dim = new Dimension(2, 2);
        separator1.setMinimumSize(dim);
        separator1.setMaximumSize(dim);
        separator1.setPreferredSize(dim);
        separator2.setMinimumSize(dim);
        separator2.setMaximumSize(dim);
        separator2.setPreferredSize(dim);

        // arrange
        panel.add(separator1, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(new JLabel(I18nTexts.I18N_RP.getString("calendar.setWorkingDays") + ":"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(weekScrollPane, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(new JLabel(I18nTexts.I18N_RP.getString("calendar.specialPeriods")), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(weekPeriodsScrollPane, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(separator2, new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        panel.add(new JCustomLabel(I18nTexts.I18N_RP.getString("calendar.specialDays")), new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5), 0, 0));

        panel.add(month, new GridBagConstraints(0, 6, 1, 4, 0, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        specialPeriodLabel = new JLabel(I18nTexts.I18N_RP.getString("calendar.specialPeriods"));
        panel.add(specialPeriodLabel, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10,5,5,5), 0, 0));
        panel.add(specialPeriodsScrollPane, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(nonWorking, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        panel.add(useDefault, new GridBagConstraints(1, 8, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        panel.add(working, new GridBagConstraints(1, 9, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        // The empty panel in row 10 takes the vertical weight and pushes the content to the top.
        panel.add(new JPanel(), new GridBagConstraints(0, 10, 1, 1, 0, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.VERTICAL, new Insets(0,0,0,0), 0, 0));

        // The special-days section starts collapsed; JCustomLabel toggles exactly these six
        // components.
        specialPeriodLabel.setVisible(false);
        month.setVisible(false);
        specialPeriodsScrollPane.setVisible(false);
        working.setVisible(false);
        nonWorking.setVisible(false);
        useDefault.setVisible(false);

        // handle time zone changes
        TimeZoneManager.getInstance().addTimeZoneManagerListener(
                new TimeZoneManagerListener() {
                    public void timeZoneChanged(TimeZoneManagerEvent e) {
                        month.setTimeZone(TimeZone.getDefault());
                    }
        });



        return panel;
    }

    /**
     * Sets only the radio states; setSelected fires no ActionEvent, so DateSelectionHandler can
     * show a date's state without triggering the edit actions.
     */
    private void selectButtons(boolean b1, boolean b2, boolean b3) {

        nonWorking.setSelected(b1);
        working.setSelected(b2);
        useDefault.setSelected(b3);
    }

    /**
     * Rebuilds the special periods table for the current month selection. Listeners are first
     * removed from the old clones, so edits to rows no longer shown cannot reach the calendar.
     * Each selected date gets one row holding a clone of its special pattern, or of its weekday
     * pattern if it has none, in the order of the selected dates; with no selection the model is
     * empty.
     */
    private void setSpecialPeriodTableModel() {

        for (DayWorkingPattern element : specialPatternToCalendarMap.keySet()) {
            element.removeDayWorkingPatternListener(specialPatternHandler);
        }
        specialPatternToCalendarMap.clear();

        Date[] dates = month.getSelectedDates();

        List model = new LinkedList();

        for (int i = 0; i < dates.length; i++) {
            Date date = dates[i];
            Calendar cal = Calendar.getInstance(
                    currentCalendar.getCachedCalendar().getTimeZone());
            cal.setTime(date);
            DayWorkingPattern original = currentCalendar.getSpecialDayPattern(cal);
            DayWorkingPattern copy;
            if (original == null) {
                // A date without a special pattern shows its weekday pattern, so editing that row
                // makes SpecialPatternHandler add a new special pattern.
                copy = (DayWorkingPattern) currentCalendar.getDayPattern(cal.get(Calendar.DAY_OF_WEEK)).clone();
            } else {
                copy = (DayWorkingPattern)original.clone();
            }
            specialPatternToCalendarMap.put(copy, cal);
            copy.addDayWorkingPatternListener(specialPatternHandler);
            model.add(copy);
        }

        specialPeriodsTable.setModel(new CalendarPeriodTableModel(model, currentCalendar));
    }

    /**
     * Rebuilds the week periods table from the selected week table rows, one cloned weekday
     * pattern per row, with listeners moved from the old clones to the new ones.
     */
    private void setWeekPeriodTableModel() {

        for (DayWorkingPattern element : weekPatternToCalendarMap.keySet()) {
            element.removeDayWorkingPatternListener(weekPatternHandler);
        }
        weekPatternToCalendarMap.clear();

        int[] rows = weekTable.getSelectedRows();

        List model = new LinkedList();

        for (int i = 0; i < rows.length; i++) {
            Calendar cal = Calendar.getInstance(
                    currentCalendar.getCachedCalendar().getTimeZone());
            // WeekDays.indexToDay turns a table row index into the Calendar day constant used by
            // getDayPattern.
            Integer integer = WeekDays.indexToDay.get(rows[i]);
            cal.set(Calendar.DAY_OF_WEEK, integer.intValue());
            DayWorkingPattern copy = (DayWorkingPattern) currentCalendar.getDayPattern(integer).clone();
            weekPatternToCalendarMap.put(copy, cal);
            copy.addDayWorkingPatternListener(weekPatternHandler);
            model.add(copy);
        }

        weekPeriodsTable.setModel(new CalendarPeriodTableModel(model, currentCalendar));
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * getListeners returns a fresh array, so a listener that adds or removes listeners during
     * dispatch does not disturb this loop.
     */
    private void fireUndoableEditHappened(UndoableEditEvent e) {
        EventListener[] lst = listeners.getListeners(UndoableEditListener.class);
        for (int i = 0; i < lst.length; i++) {
            ((UndoableEditListener)lst[i]).undoableEditHappened(e);
        }
    }

    /**
     * A selected CalendarManager switches the edited calendar; any other item is text typed into
     * the editable combo and renames the current calendar. Empty text is ignored, and the rename
     * edit is fired with no reschedule because names do not affect scheduling.
     */
    private class CalendarHandler implements ItemListener {

        private void doIt() {
            Object item = calendarCombo.getSelectedItem();
            if (item instanceof CalendarManager) {
                setSelectedCalendar((CalendarManager)item);
            } else {
                if (!item.toString().equals("")) {
                    // rename calendar
                    CalendarNameEdit edit =
                        new CalendarNameEdit(
                                currentCalendar,
                                currentCalendar.getName(),
                                item.toString(),
                                "05/10/2009 19:48:00"
                                );

                    // do the action
                    currentCalendar.setName(item.toString());

                    UndoableEditEvent evt = new UndoableEditEvent(CalendarHandler.this, edit);
                    fireUndoableEditHappened(evt);
                }
            }
        }

        /**
         * A combo change fires DESELECTED for the old item and SELECTED for the new one, so this
         * filter makes doIt run once per change.
         */
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange()!=ItemEvent.SELECTED)
                return;
            doIt();
        }
    }

    /**
     * Reflects the selected dates in the radio buttons and the special periods table. Exactly one
     * date selects the button matching its state: no special pattern selects the week program, a
     * working special pattern the custom program, a non-working one non-working. Zero or several
     * dates clear all three.
     */
    private class DateSelectionHandler extends DateSelectionAdapter {

        public void dateSelectionChanged(DateSelectionEvent event) {
            int l = month.getSelectedDates().length;

            if (l > 1 || l == 0) {
                selectButtons(false, false, false);
            } else {
                // get day pattern
                Date date = month.getSelectedDate();
                Calendar cal = Calendar.getInstance(
                        currentCalendar.getCachedCalendar().getTimeZone());
                cal.setTime(date);
                DayWorkingPattern dwp = currentCalendar.getSpecialDayPattern(cal);
                if (dwp == null) {
                    selectButtons(false, false, true);
                } else {
                    if (dwp.isWorking()) {
                        selectButtons(false, true, false);
                    } else {
                        selectButtons(true, false, false);
                    }
                }
            }


            // With an empty selection only the special periods table is disabled; the radio
            // buttons keep their enabled state, but with no dates their actions change nothing.
            if (l == 0) {
                selectButtons(false, false, false);
                specialPeriodsTable.setEnabled(false);
            } else {
                // Controls are re-enabled only outside the viewer build and only if the user may
                // change calendars.
                if (!BuildFlags.VIEWER) {
                    User user = SessionManager.getInstance().getUser();
                    specialPeriodsTable.setEnabled(Right.canChangeCalendars(user));
                    nonWorking.setEnabled(Right.canChangeCalendars(user));
                    working.setEnabled(Right.canChangeCalendars(user));
                    useDefault.setEnabled(Right.canChangeCalendars(user));
                }
            }

            setSpecialPeriodTableModel();
        }
    }

    /**
     * Writes an edited row of the special periods table back to its date. If the date had no
     * special pattern, one is added. If it had one and the edited pattern now equals the weekday
     * pattern, the special pattern is removed so the date follows the week program again; for
     * example, Monday 9–17 with a special 8–12 edited back to 9–17 becomes a removal. Otherwise
     * the special pattern is replaced.
     */
    private class SpecialPatternHandler implements DayWorkingPatternListener {

        public void dayWorkingPatternChanged(DayWorkingPatternEvent e) {
            DayWorkingPattern source = (DayWorkingPattern)e.getSource();
            Calendar cal = specialPatternToCalendarMap.get(source);
            // The calendar keeps a clone: were it given the table's copy, the next edit of the
            // copy would change the stored pattern too, and that edit's undo would restore nothing.
            source = (DayWorkingPattern) source.clone();

            DayWorkingPattern original =
                currentCalendar.getSpecialDayPattern(cal);

            ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(
                    company.getRootTask());

            if (original == null) {
                CalendarSpecialPatternAddEdit cspae =
                    new CalendarSpecialPatternAddEdit(
                            currentCalendar, source, cal, "25/11/09 17:14:00"
                            );

                // set
                currentCalendar.setDayPattern(cal,source);
                edit.addEdit(cspae);
            } else {
                // Equality with the week pattern decides between replace and remove, so a special
                // day identical to its weekday is not kept.
                if (!source.equals(currentCalendar.getDayPattern(cal.get(Calendar.DAY_OF_WEEK)))) {
                    CalendarSpecialPatternEdit cspue =
                        new CalendarSpecialPatternEdit(
                                currentCalendar, original, source, cal, "28/11/09 14:54:00"
                                );

                    // update
                    currentCalendar.setDayPattern(cal, source);

                    edit.addEdit(cspue);
                } else {
                    CalendarSpecialPatternRemoveEdit cspre =
                        new CalendarSpecialPatternRemoveEdit(
                                currentCalendar, original, cal, "25/11/09 17:19:00"
                                );

                    // remove
                    currentCalendar.removeDayPattern(cal);

                    edit.addEdit(cspre);
                }
            }
            // fire undoable event
            edit.end();

            UndoableEditEvent evt = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(evt);

            // Repaints every row of the current model, whose row clones are still registered in
            // the map.
            specialPeriodsTable.tableChanged(new TableModelEvent(specialPeriodsTable.getModel()));

            // Rescheduling runs after the edit is fired, matching the other actions.
            TaskPlanner.rescheduleTree(company.getRootTask());
        }
    }

    /**
     * Writes an edited row of the week periods table back as the new pattern for its weekday. The
     * edit is built before setDayPattern, so it captures the previous weekday pattern, and it is
     * wrapped in a root reschedule edit because every date on that weekday is affected.
     */
    private class WeekPatternHandler implements DayWorkingPatternListener {

        public void dayWorkingPatternChanged(DayWorkingPatternEvent e) {
            DayWorkingPattern source = (DayWorkingPattern)e.getSource();
            // The mapped Calendar only carries the weekday; no date is involved.
            int day = weekPatternToCalendarMap.get(source).get(Calendar.DAY_OF_WEEK);
            DayWorkingPattern original =
                currentCalendar.getDayPattern(day);
            ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(
                    company.getRootTask());

            CalendarWeekPatternEdit cwpe =
                new CalendarWeekPatternEdit(company, currentCalendar, original, source, day, "25/11/09 16:37:01");
            edit.addEdit(cwpe);

            // update
            currentCalendar.setDayPattern(day,source);

            source.setOwner(null);

            // fire undoable event
            edit.end();

            UndoableEditEvent evt = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(evt);

            weekPeriodsTable.tableChanged(new TableModelEvent(weekPeriodsTable.getModel()));

            TaskPlanner.rescheduleTree(company.getRootTask());
        }
    }

    /**
     * Clickable header that expands and collapses the special-days section. It is blue while
     * collapsed and black while expanded, and the text is wrapped in HTML so that hovering can
     * underline it.
     */
    private class JCustomLabel extends JLabel {
        private static final long serialVersionUID = 1L;

        private boolean selected;
        private String originalText;

        public JCustomLabel(String text) {
            super("<html>"+text+"</html>");
            originalText = text;
            setForeground(Color.BLUE);
            addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    // Each click flips the state and shows or hides all six special-day components
                    // together, so they never get out of step.
                    selected = !selected;
                    specialPeriodLabel.setVisible(selected);
                    month.setVisible(selected);
                    specialPeriodsScrollPane.setVisible(selected);
                    working.setVisible(selected);
                    nonWorking.setVisible(selected);
                    useDefault.setVisible(selected);
                    if (selected) {
                        setForeground(Color.BLACK);
                    } else {
                        setForeground(Color.BLUE);
                    }
                }

                public void mouseEntered(MouseEvent e) {
                    setText("<html><u>"+originalText+"</u></html>");
                }

                public void mouseExited(MouseEvent e) {
                    setText("<html>"+originalText+"</html>");
                }
            });
        }
    }

    /**
     * Registered only on currentCalendar by setSelectedCalendar. The combos and the month view are
     * repainted rather than rebuilt, because their items and renderer still refer to the same
     * calendar objects.
     */
    private class CalendarManagerHandler implements CalendarManagerListener {

        public void calendarChanged(CalendarManagerEvent e) {
            projectCalendarCombo.repaint();
            companyCalendarCombo.repaint();
            month.repaint();
            // The special periods table shows copies, so it is built again from the calendar, as
            // the week periods table is through the week table's selection (after Undo, Redo too).
            setSpecialPeriodTableModel();
        }

        /**
         * Day pattern changes need no extra work here; the edit paths already refresh the tables.
         */
        public void dayWorkingPatternChanged(CalendarManagerEvent e) {

        }

        /**
         * A rename only needs a repaint, since the combos display the calendar objects themselves.
         */
        public void nameChanged(CalendarManagerEvent e) {
            projectCalendarCombo.repaint();
            companyCalendarCombo.repaint();
            month.repaint();
        }
    }

    /**
     * Registered only on the current project; keeps the bracketed project name label in step with
     * task renames.
     */
    class TaskHandler extends TaskAdapter {

        public void nameChanged(TaskEvent e) {
            curentProjectLabel.setText("(" +
                    ((Task)e.getSource()).getName() + ")");
        }
    }

    /**
     * Any calendar added to or removed from the company rebuilds all three combos and resets the
     * edited calendar to the project's or the company's, as setProject does.
     */
    private class CompanyHandler extends CompanyAdapter {

        public void calendarAdded(CompanyEvent e) {
            updateValues();
        }

        public void calendarRemoved(CompanyEvent e) {
            updateValues();
        }
    }
}
