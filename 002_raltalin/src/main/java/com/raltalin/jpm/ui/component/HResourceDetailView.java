/*
 * Shows one human resource for editing in three tabs: details fields, working time (calendar
 * combo, month view, periods table, three radio buttons) and notes. setResource binds a resource
 * by detaching the field listeners, refilling every control from it and attaching the listeners
 * again, so refills never turn into edits. Each user change is written straight into the resource
 * and wrapped in an undoable edit, which fireUndoableEditHappened passes to every registered
 * UndoableEditListener. Changes made elsewhere arrive through ResourceHandler and refresh the
 * fields via updateValues. Day patterns edited in the periods table come back through
 * PatternHandler, which finds their date in dayPatternToCalendarMap.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.event.CalendarManagerEvent;
import com.raltalin.jpm.calendar.event.CalendarManagerListener;
import com.raltalin.jpm.calendar.event.DayWorkingPatternEvent;
import com.raltalin.jpm.calendar.event.DayWorkingPatternListener;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.event.ResourceListener;
import com.raltalin.jpm.ui.component.model.ResourcePeriodTableModel;
import com.raltalin.jpm.ui.component.renderer.ResourceSpecialDateRenderer;
import com.raltalin.jpm.ui.component.util.CostFormat;
import com.raltalin.jpm.ui.component.util.JTextComponentUndoHandler;
import com.raltalin.jpm.ui.component.util.PositiveFormat;
import com.raltalin.jpm.undo.CalendarResourcePatternAddEdit;
import com.raltalin.jpm.undo.CalendarResourcePatternEdit;
import com.raltalin.jpm.undo.CalendarResourcePatternRemoveEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.HResourceCalendarEdit;
import com.raltalin.jpm.undo.HResourceEmailEdit;
import com.raltalin.jpm.undo.HResourceMaxUnitsEdit;
import com.raltalin.jpm.undo.HResourceNonEmptyEdit;
import com.raltalin.jpm.undo.HResourceOvtRateEdit;
import com.raltalin.jpm.undo.HResourcePhoneNoEdit;
import com.raltalin.jpm.undo.ResourceCodeEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;
import com.raltalin.jpm.undo.ResourceNotesEdit;
import com.raltalin.jpm.undo.ResourceStdRateEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JMonthView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.undo.CompoundEdit;

/**
 * setResource must bind a non-null resource before the user edits anything, because every field
 * handler and radio button action dereferences the resource field without a null check.
 */
public class HResourceDetailView extends JPanel {

    /**
     * Null when nothing is shown, and also when setResource was given an empty resource, so an
     * empty resource is never edited here.
     */
    private HumanResource resource;
    /**
     * Replaced on each non-null setResource, after the previous instance is unregistered, so edits
     * fired from this view go to the undo manager of the shown resource's owner.
     */
    private UndoHandler undoHandler;
    /**
     * Holds only UndoableEditListener entries, added and removed through addUndoableEditListener
     * and removeUndoableEditListener and notified by fireUndoableEditHappened.
     */
    private EventListenerList listeners = new EventListenerList();

    private JLabel calendarLabel;
    private JLabel nameLabel;
    private JLabel phoneNoLabel;
    private JLabel emailLabel;
    private JLabel codeLabel;
    private JLabel standardRateLabel;
    private JLabel overtimeRateLabel;
    private JLabel maxUnitsLabel;
    private JLabel notesLabel;
    private JLabel defineSpecialDaysLabel;
    private JLabel specialPeriodLabel;

    private JTextField nameField;
    private JTextField codeField;
    private JTextField phoneNoField;
    private JTextField emailField;
    private JFormattedTextField standardRateField;
    private JFormattedTextField overtimeRateField;
    private JFormattedTextField maxUnitsField;
    /**
     * Item 0 is the localized company-calendar string, followed by the owner's calendars;
     * selecting the string means the resource has no calendar of its own (null).
     */
    private JComboBox resourceCalendarCombo;

    /**
     * Registered only on the resource currently shown; setResource moves it from the old resource
     * to the new one.
     */
    private ResourceListener resourceHandler;

    private JTabbedPane tabbedPane;

    /**
     * Current resource's calendar.
     */
    private CalendarManager currentCalendar;
    /**
     * Its model is rebuilt by setNewPeriodTableModel from the month view's selected dates; it
     * stays disabled until DateSelectionHandler sees at least one selected date.
     */
    private JTable periodsTable;
    /**
     * Its date selection drives both the radio buttons and the rows of the periods table.
     */
    private JMonthView month;
    /**
     * Each of the three buttons applies its choice to every date selected in the month view, not
     * just the first one.
     */
    private JRadioButton nonWorking;
    private JRadioButton working;
    private JRadioButton useDefault;
    private JTextArea notesArea;
    /**
     * The handlers are kept in fields so removeListeners detaches the very instances that
     * addListeners attached.
     */
    private NameHandler nameListener;
    private NotesHandler notesHandler;
    private PhoneHandler phoneNoListener;
    private EmailHandler emailListener;
    private StandardRateHandler standardRateListener;
    private OvertimeRateHandler overtimeRateListener;
    private MaxUnitsHandler maxUnitsListener;
    private ItemListener calendarItemListener;
    private CodeHandler codeListener;
    /**
     * Writes each keystroke into the resource without making an undo edit; NotesHandler records
     * the undoable change when the notes area loses focus.
     */
    private DocumentListener notesListener;
    /**
     * Shared by the formatters of both rate fields; setResource hands it the resource being shown.
     */
    private CostFormat costFormat;
    private PositiveFormat maxUnitsFormat;
    // Used to associate day pattern with exact concrete date and calendar
    private Map dayPatternToCalendarMap;
    // Used to catch day pattern changes from periods table
    private PatternHandler patternHandler;
    private DateSelectionHandler dateSelectionHandler;
    private CalendarManagerHandler calendarManagerHandler;

    /**
     * Formats and helper handlers are created before createContents because the formatters are
     * built on costFormat and maxUnitsFormat and the month view registers dateSelectionHandler
     * there; the field handlers are created afterwards and only attached by setResource.
     */
    public HResourceDetailView() {
        this.setLayout(new BorderLayout());

        // CREATE SOME DEPENDENCIES
        dayPatternToCalendarMap = new HashMap();
        patternHandler = new PatternHandler();
        dateSelectionHandler = new DateSelectionHandler();
        calendarManagerHandler = new CalendarManagerHandler();
        costFormat = new CostFormat();
        maxUnitsFormat = new PositiveFormat();
        resourceHandler = new ResourceHandler();

        // Builds every child component, so all label, field and table fields are non-null from
        // here on.
        add(createContents(), BorderLayout.CENTER);

        // CREATE LISTENERS
        nameListener = new NameHandler();
        notesHandler = new NotesHandler();
        phoneNoListener = new PhoneHandler();
        emailListener = new EmailHandler();
        standardRateListener = new StandardRateHandler();
        overtimeRateListener = new OvertimeRateHandler();
        codeListener = new CodeHandler();
        maxUnitsListener = new MaxUnitsHandler();
        // Both text-changing callbacks copy the whole text into the resource, but only when it
        // differs from the stored notes, so a write that already matches is skipped.
        notesListener = new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                if (!notesArea.getText().equals(resource.getNotes())) {
                    resource.setNotes(notesArea.getText());
                }
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                if (!notesArea.getText().equals(resource.getNotes())) {
                    resource.setNotes(notesArea.getText());
                }
            }

            // Fires only for attribute changes, which leave the plain text untouched.
            @Override
            public void changedUpdate(DocumentEvent e) {
                // doesn't affect
            }
        };
        // Turns a combo selection into a calendar change for the resource, reschedules the task
        // tree and fires one compound undo edit.
        calendarItemListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                // A combo fires DESELECTED for the old item and SELECTED for the new one; reacting
                // only to SELECTED handles each change once.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    CalendarManager newSelectedCalendar;
                    // The only non-calendar entry is the company-calendar string at index 0, which
                    // maps to a null calendar.
                    if (event.getItem() instanceof CalendarManager) {
                        newSelectedCalendar = (CalendarManager) event.getItem();
                    } else {
                        newSelectedCalendar = null;
                    }
                    // The edit is built before setCalendar so it still reads the previous calendar
                    // as its old value.
                    HResourceCalendarEdit edit = new HResourceCalendarEdit(resource, resource.getCalendar(), newSelectedCalendar, "15-09-09 12:18:00");
                    // Emptiness is read before the change so a resource that was empty gets an
                    // HResourceNonEmptyEdit in the same compound edit.
                    boolean oldResourceState = resource.isEmpty();
                    resource.setCalendar(newSelectedCalendar);
                    CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(resource.getOwner().getRootTask());
                    // The whole tree under the owner's root task is rescheduled after the calendar
                    // is set, since task timing can depend on the resource's calendar.
                    TaskPlanner.rescheduleTree(resource.getOwner().getRootTask());

                    if (oldResourceState) {
                        compoundEdit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:00"));
                    }
                    // The non-empty edit, if any, is added before the calendar edit.
                    compoundEdit.addEdit(edit);
                    // A CompoundEdit cannot be undone while still in progress, so end() is
                    // required before it is handed to listeners.
                    compoundEdit.end();

                    UndoableEditEvent event1 = new UndoableEditEvent(this, compoundEdit);
                    // The event's source is this anonymous listener, not the view itself.
                    HResourceDetailView.this.fireUndoableEditHappened(event1);
                }
            }
        };
    }

    /**
     * Binds the view to a resource, or clears and disables every control when given null or an
     * empty resource; for example, passing an empty resource leaves the resource field null and
     * takes the cleared branch.
     */
    public void setResource(HumanResource resource) {
        // Stops the previous resource's change events from refreshing this view.
        if (this.resource != null) {
            this.resource.removeResourceListener(resourceHandler);
        }
        // if resource is empty then don't use it
        if (resource == null || !resource.isEmpty()) {
            this.resource = resource;
        } else {
            this.resource = null;
        }
        if (this.resource != null) {
            this.resource.addResourceListener(resourceHandler);
        }
        // disable period table
        periodsTable.setEnabled(false);

        if (this.resource == null) {
            // Detaching first keeps the clearing below away from the handlers, which dereference
            // the now-null resource; setting the notes text and replacing the combo model would
            // otherwise notify notesListener and calendarItemListener.
            removeListeners();
            // clear text in fields
            nameField.setText("");
            phoneNoField.setText("");
            emailField.setText("");
            codeField.setText("");
            standardRateField.setValue(0);
            overtimeRateField.setValue(0);
            maxUnitsField.setValue(0);

            // An empty model drops the calendar list of the previous owner.
            resourceCalendarCombo.setModel(new DefaultComboBoxModel());
            // Clears any selected dates in the month view.
            month.setSelectedDate(null);
            notesArea.setText("");

            calendarLabel.setEnabled(false);
            codeLabel.setEnabled(false);
            nameLabel.setEnabled(false);
            phoneNoLabel.setEnabled(false);
            emailLabel.setEnabled(false);
            standardRateLabel.setEnabled(false);
            overtimeRateLabel.setEnabled(false);
            maxUnitsLabel.setEnabled(false);
            notesLabel.setEnabled(false);
            defineSpecialDaysLabel.setEnabled(false);
            specialPeriodLabel.setEnabled(false);

            nameField.setEnabled(false);
            codeField.setEnabled(false);
            phoneNoField.setEnabled(false);
            emailField.setEnabled(false);
            standardRateField.setEnabled(false);
            overtimeRateField.setEnabled(false);
            maxUnitsField.setEnabled(false);
            resourceCalendarCombo.setEnabled(false);
            tabbedPane.setEnabled(false);

            month.setEnabled(false);
            nonWorking.setEnabled(false);
            working.setEnabled(false);
            // The radio buttons are re-enabled only by DateSelectionHandler once dates are
            // selected, not by the non-null branch below.
            useDefault.setEnabled(false);

            notesArea.setEnabled(false);
        } else {
            // Listeners of the previously shown resource come off before the fields are refilled.
            removeListeners();
            tabbedPane.setEnabled(true);
            calendarLabel.setEnabled(true);
            codeLabel.setEnabled(true);
            nameLabel.setEnabled(true);
            phoneNoLabel.setEnabled(true);
            emailLabel.setEnabled(true);
            standardRateLabel.setEnabled(true);
            overtimeRateLabel.setEnabled(true);
            maxUnitsLabel.setEnabled(true);
            notesLabel.setEnabled(true);
            defineSpecialDaysLabel.setEnabled(true);
            specialPeriodLabel.setEnabled(true);

            nameField.setEnabled(true);
            codeField.setEnabled(true);
            phoneNoField.setEnabled(true);
            emailField.setEnabled(true);
            standardRateField.setEnabled(true);
            overtimeRateField.setEnabled(true);
            maxUnitsField.setEnabled(true);
            resourceCalendarCombo.setEnabled(true);

            month.setEnabled(true);
            notesArea.setEnabled(true);

            // Handed the resource before the rate fields are filled through formatters built on
            // it.
            costFormat.setResource(resource);
            nameField.setText(resource.getName());
            codeField.setText(resource.getCode());
            phoneNoField.setText(resource.getPhoneNo());
            emailField.setText(resource.getEmail());
            standardRateField.setValue(resource.getStandardRate());
            overtimeRateField.setValue(resource.getOvertimeRate());
            maxUnitsField.setValue(resource.getMaxUnits());

            notesArea.setText(resource.getNotes());

            // A JTextComponentUndoHandler is attached to the notes area on each call that shows a
            // resource.
            new JTextComponentUndoHandler(notesArea);

            CalendarManager resourceCalendar = resource.getCalendar();

            // Copying into a new list keeps the insertion of the company-calendar entry from
            // changing the owner's own calendar list.
            List calendarList = new LinkedList(resource.getOwner().getCalendarList());
            calendarList.add(0, Common.I18N_RP.getString("useCompanyCalendar"));
            // calendarItemListener is detached at this point, so the new model and the selection
            // below create no calendar edit.
            resourceCalendarCombo.setModel(new DefaultComboBoxModel(calendarList.toArray()));

            // A null calendar is shown as the company-calendar entry, found in the model by string
            // equality.
            if (resourceCalendar == null) {
                resourceCalendarCombo.setSelectedItem(Common.I18N_RP.getString("useCompanyCalendar"));
            } else {
                resourceCalendarCombo.setSelectedItem(resourceCalendar);
            }


            // update resource calendar
            setSelectedCalendar(resource.getResourceCalendar());

            // The old undo handler is unregistered before the new one is added so each edit
            // reaches a single undo manager.
            removeUndoableEditListener(undoHandler);
            undoHandler = new UndoHandler(resource.getOwner().getUndoManager());
            addUndoableEditListener(undoHandler);

            // Listeners are attached last, after every control holds the resource's values.
            addListeners();
        }
    }

    /**
     * Each field handler is attached for both Enter (action) and focus loss; every call here
     * follows a removeListeners call, which keeps Swing from holding a second copy of a listener
     * and firing each edit twice.
     */
    private void addListeners() {
        // ADD LISTENERS
        nameField.addActionListener(nameListener);
        nameField.addFocusListener(nameListener);
        // A JTextArea has no action events, so the notes area only gets the focus handler plus the
        // document listener.
        notesArea.addFocusListener(notesHandler);
        codeField.addActionListener(codeListener);
        codeField.addFocusListener(codeListener);
        phoneNoField.addActionListener(phoneNoListener);
        phoneNoField.addFocusListener(phoneNoListener);
        emailField.addActionListener(emailListener);
        emailField.addFocusListener(emailListener);
        standardRateField.addActionListener(standardRateListener);
        standardRateField.addFocusListener(standardRateListener);
        overtimeRateField.addActionListener(overtimeRateListener);
        overtimeRateField.addFocusListener(overtimeRateListener);
        maxUnitsField.addActionListener(maxUnitsListener);
        maxUnitsField.addFocusListener(maxUnitsListener);
        // setText on the notes area keeps the same document, so this listener stays attached
        // across text refills.
        notesArea.getDocument().addDocumentListener(notesListener);
        resourceCalendarCombo.addItemListener(calendarItemListener);
    }

    /**
     * Removing a listener that was never added is a no-op in AWT and Swing, so this is safe to
     * call before the first addListeners.
     */
    private void removeListeners() {
        // REMOVE LISTENERS
        nameField.removeActionListener(nameListener);
        nameField.removeFocusListener(nameListener);
        notesArea.removeFocusListener(notesHandler);
        codeField.removeActionListener(codeListener);
        codeField.removeFocusListener(codeListener);
        phoneNoField.removeActionListener(phoneNoListener);
        phoneNoField.removeFocusListener(phoneNoListener);
        emailField.removeActionListener(emailListener);
        emailField.removeFocusListener(emailListener);
        standardRateField.removeActionListener(standardRateListener);
        standardRateField.removeFocusListener(standardRateListener);
        overtimeRateField.removeActionListener(overtimeRateListener);
        overtimeRateField.removeFocusListener(overtimeRateListener);
        maxUnitsField.removeActionListener(maxUnitsListener);
        maxUnitsField.removeFocusListener(maxUnitsListener);
        notesArea.getDocument().removeDocumentListener(notesListener);
        resourceCalendarCombo.removeItemListener(calendarItemListener);
    }

    /**
     * Creates and fills "Working Time" tab.
     *
     * @return the "Working Time" tab.
     */
    private JPanel createWorkingTimeTab() {
        // The calendar row goes NORTH so it keeps its preferred height, and the special-days
        // content takes the remaining CENTER space.
        JPanel wtPanel = new JPanel(new BorderLayout());


        // CREATE COMPONENTS
        JPanel calendarPanel = createCalendarTab();
        JPanel calendarWTPanel = createCalendarContentsTab();

        wtPanel.add(calendarPanel, BorderLayout.NORTH);
        wtPanel.add(calendarWTPanel, BorderLayout.CENTER);


        return wtPanel;
    }

    /**
     * One grid row: the label in column 0 with no extra width, the combo in column 1 with weightx
     * 1.0 taking the spare width; fill 0 is GridBagConstraints.NONE.
     */
    private JPanel createCalendarTab() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        Insets insets = new Insets(2, 5, 2, 5);

        calendarLabel = new JLabel(Common.I18N_RP.getString("calendar") + ":");
        resourceCalendarCombo = new JComboBox();
        panel.add(calendarLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 0, insets, 0, 0));
        panel.add(resourceCalendarCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, 0, insets, 0, 0));

        return panel;
    }

    /**
     * Column 0 holds the label and the month view spanning rows 2 to 5; column 1 holds the periods
     * label, the table and the three radio buttons; a filler panel in row 6 spanning both columns
     * soaks up spare space so everything stays at the top left.
     */
    private JPanel createCalendarContentsTab() {
        JPanel calendarPanel = new JPanel();
        calendarPanel.setLayout(new GridBagLayout());

        Insets insets = new Insets(5, 5, 5, 5);


        // CREATE COMPONENTS
        periodsTable = new JResourcePeriodTable();
        // Stays disabled until DateSelectionHandler finds selected dates.
        periodsTable.setEnabled(false);

        month = new JMonthView();
        month.setNoneButtonVisible(false);
        month.setWeekNumbersVisible(false);
        // Registered once for the view's lifetime, unlike the field listeners that setResource
        // moves.
        month.addDateSelectionListener(dateSelectionHandler);

        nonWorking = new JRadioButton(Common.I18N_RP.getString("nonworkingDay"));
        nonWorking.setEnabled(false);
        nonWorking.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // The clicked button is marked first, clearing the other two.
                selectButtons(true, false, false);

                Date[] dates = month.getSelectedDates();
                // One Calendar is reused and reset to each selected date in turn.
                Calendar cal = Calendar.getInstance();
                Task rootTask = resource.getOwner().getRootTask();
                ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);

                for (int i = 0; i < dates.length; i++) {
                    cal.setTime(dates[i]);

                    // A resource override for the date takes precedence over the calendar's own
                    // patterns.
                    DayWorkingPattern resPat = resource.getResourceCalendar().getResourceDayPattern(cal);
                    // Without an override the effective pattern is the calendar's special-day
                    // pattern, else its weekday pattern; only a working day gets a new non-working
                    // override, so a day that is already non-working, such as a non-working
                    // weekend day, gets no override and no edit.
                    if (resPat == null) {

                        DayWorkingPattern pat = currentCalendar.getSpecialDayPattern(cal);
                        if (pat == null) {
                            pat = currentCalendar.getDayPattern(cal.get(Calendar.DAY_OF_WEEK));
                        }
                        if (pat.isWorking()) {
                            // Cloning keeps the calendar's shared pattern from being marked
                            // non-working itself.
                            pat = (DayWorkingPattern) pat.clone();
                            CalendarResourcePatternAddEdit addEdit = new CalendarResourcePatternAddEdit(resource, pat, cal, "29/11/09 13:49:00");
                            // Storing the override and marking it non-working happen inside one
                            // beginTransaction/endTransaction pair.
                            resource.getResourceCalendar().beginTransaction();
                            resource.getResourceCalendar().setResourceDayPattern(cal, pat);
                            pat.setWorking(false);
                            resource.getResourceCalendar().endTransaction();
                            compoundEdit.addEdit(addEdit);
                        }
                    } else {
                        // The clone keeps the pre-change state as the edit's old value while the
                        // stored override is changed in place.
                        DayWorkingPattern oldPat = (DayWorkingPattern) resPat.clone();
                        resource.getResourceCalendar().beginTransaction();
                        resPat.setWorking(false);
                        resource.getResourceCalendar().endTransaction();
                        compoundEdit.addEdit(new CalendarResourcePatternEdit(resource, oldPat, resPat, cal, "29/11/09 13:57:00"));
                    }

                }
                // The compound edit is ended after the loop so the changes to all selected dates
                // undo as one step.
                compoundEdit.end();

                UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
                HResourceDetailView.this.fireUndoableEditHappened(event);
                // The table is rebuilt so its rows show the patterns as they are now.
                setNewPeriodTableModel();
                // Rescheduling runs after the edit has been fired.
                TaskPlanner.rescheduleTree(rootTask);

            }
        });

        working = new JRadioButton(Common.I18N_RP.getString("customProgram"));
        working.setEnabled(false);
        working.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Marks the custom button and clears the other two.
                selectButtons(false, true, false);

                Date[] dates = month.getSelectedDates();
                Calendar cal = Calendar.getInstance();
                Task rootTask = resource.getOwner().getRootTask();
                ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);
                for (int i = 0; i < dates.length; i++) {
                    cal.setTime(dates[i]);
                    DayWorkingPattern resPat = resource.getResourceCalendar().getResourceDayPattern(cal);
                    if (resPat == null) {
                        // Two separate clones of the root task's custom pattern are made, one
                        // handed to the add edit and one stored, so the two are distinct objects.
                        DayWorkingPattern pattern = (DayWorkingPattern) resource.getOwner().getRootTask().getCustomPattern().clone();
                        CalendarResourcePatternAddEdit addEdit = new CalendarResourcePatternAddEdit(resource, pattern, cal, "29/11/09 13:54:00");
                        DayWorkingPattern customPattern = (DayWorkingPattern) resource.getOwner().getRootTask().getCustomPattern().clone();

                        resource.getResourceCalendar().beginTransaction();
                        resource.getResourceCalendar().setResourceDayPattern(cal, customPattern);
                        resource.getResourceCalendar().endTransaction();
                        compoundEdit.addEdit(addEdit);
                    } else {
                        // An existing override is replaced by a fresh clone of the custom pattern,
                        // with a clone of the old override kept as the edit's old value.
                        DayWorkingPattern pattern = (DayWorkingPattern) resource.getOwner().getRootTask().getCustomPattern().clone();
                        CalendarResourcePatternEdit patternEdit = new CalendarResourcePatternEdit(resource, (DayWorkingPattern) resPat.clone(), pattern, cal, "29/11/09 13:57:00");

                        resource.getResourceCalendar().beginTransaction();
                        resource.getResourceCalendar().setResourceDayPattern(cal, pattern);
                        resource.getResourceCalendar().endTransaction();
                        compoundEdit.addEdit(patternEdit);
                    }

                }
                compoundEdit.end();
                UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
                HResourceDetailView.this.fireUndoableEditHappened(event);
                setNewPeriodTableModel();
                TaskPlanner.rescheduleTree(rootTask);

                // start editing the first cell of the periods table
                periodsTable.requestFocusInWindow();
                periodsTable.changeSelection(0, 0, true, true);
                // editCellAt returns false when the cell cannot be edited, for example when the
                // table has no rows; getEditorComponent is then null, which the next check
                // handles.
                periodsTable.editCellAt(0, 0);
                Component component = periodsTable.getEditorComponent();
                if (component != null) {
                    component.requestFocus();
                }
            }
        });

        useDefault = new JRadioButton(Common.I18N_RP.getString("defaultProgram"));
        useDefault.setEnabled(false);
        useDefault.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Marks the default button and clears the other two.
                selectButtons(false, false, true);
                Date[] dates = month.getSelectedDates();
                Calendar cal = Calendar.getInstance();
                Task rootTask = resource.getOwner().getRootTask();
                ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);
                for (int i = 0; i < dates.length; i++) {
                    cal.setTime(dates[i]);

                    DayWorkingPattern res = resource.getResourceCalendar().getResourceDayPattern(cal);
                    // Only dates with an override produce a remove edit; dates already on the
                    // calendar's own patterns are skipped.
                    if (res != null) {
                        // The edit is created from the current override before it is removed.
                        compoundEdit.addEdit(new CalendarResourcePatternRemoveEdit(resource, res, cal, "29/11/09 14:06:00"));

                        resource.getResourceCalendar().beginTransaction();
                        resource.getResourceCalendar().removeResourceDayPattern(cal);
                        resource.getResourceCalendar().endTransaction();

                    }
                }
                compoundEdit.end();
                UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
                HResourceDetailView.this.fireUndoableEditHappened(event);
                setNewPeriodTableModel();
                TaskPlanner.rescheduleTree(rootTask);
            }
        });

        JScrollPane scrolledPeriodsTable = new JScrollPane(periodsTable);
        // The table cell uses fill NONE, so GridBagLayout sizes it from the preferred size, and
        // falls back to the minimum size when space is short; both are fixed at 100 by 110 pixels.
        scrolledPeriodsTable.setMinimumSize(new Dimension(100, 110));
        scrolledPeriodsTable.setPreferredSize(new Dimension(100, 110));

        defineSpecialDaysLabel = new JLabel(Common.I18N_RP.getString("specialDays"));
        calendarPanel.add(defineSpecialDaysLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        calendarPanel.add(month, new GridBagConstraints(0, 2, 1, 4, 0.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        specialPeriodLabel = new JLabel(Common.I18N_RP.getString("specialPeriods"));
        calendarPanel.add(specialPeriodLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        calendarPanel.add(scrolledPeriodsTable, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));

        calendarPanel.add(nonWorking, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        calendarPanel.add(useDefault, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        calendarPanel.add(working, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // This filler has weight 1.0 in both directions and fill BOTH, so it takes all the
        // leftover space below the other cells.
        calendarPanel.add(new JPanel(), new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(-10, 0, -10, 0), 0, 0));

        return calendarPanel;
    }

    /**
     * Row 0 holds name, phone and email, row 1 the standard rate, overtime rate and max units, row
     * 2 the code; labels get no extra width and each field column weighs 1.0, so spare width is
     * shared evenly among the three field columns.
     */
    private JPanel createDetailsTab() {
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new GridBagLayout());

        Insets insets = new Insets(1, 1, 1, 1);


        // CREATE COMPONENTS
        nameLabel = new JLabel(Common.I18N_RP.getString("resource.name") + ":");
        codeLabel = new JLabel(Common.I18N_RP.getString("resource.code") + ":");
        phoneNoLabel = new JLabel(Common.I18N_RP.getString("resource.phone") + ":");
        emailLabel = new JLabel(Common.I18N_RP.getString("resource.email") + ":");
        standardRateLabel = new JLabel(Common.I18N_RP.getString("resource.standardRate") + ":");
        overtimeRateLabel = new JLabel(Common.I18N_RP.getString("resource.overtimeRate") + ":");
        maxUnitsLabel = new JLabel(Common.I18N_RP.getString("resource.maxUnits") + ":");

        // Thirty columns sets the preferred width of each text field.
        nameField = new JTextField(30);
        phoneNoField = new JTextField(30);
        emailField = new JTextField(30);
        codeField = new JTextField(30);

        standardRateField = new JFormattedTextField();
        standardRateField.setHorizontalAlignment(JTextField.RIGHT);
        // The formatter parses and formats through costFormat, so commitEdit in the rate handlers
        // goes through it; both rate fields share the same CostFormat instance.
        standardRateField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(costFormat)));
        overtimeRateField = new JFormattedTextField();
        overtimeRateField.setHorizontalAlignment(JTextField.RIGHT);
        overtimeRateField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(costFormat)));
        maxUnitsField = new JFormattedTextField();
        maxUnitsField.setHorizontalAlignment(JTextField.RIGHT);
        // Max units parse and format through PositiveFormat instead of the cost format.
        maxUnitsField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(maxUnitsFormat)));

        detailsPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 0, insets, 0, 0));
        detailsPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        detailsPanel.add(phoneNoLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 0, insets, 0, 0));
        detailsPanel.add(phoneNoField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        detailsPanel.add(emailLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 0, insets, 0, 0));
        detailsPanel.add(emailField, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        detailsPanel.add(standardRateLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 0, insets, 0, 0));
        detailsPanel.add(standardRateField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        detailsPanel.add(overtimeRateLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 0, insets, 0, 0));
        detailsPanel.add(overtimeRateField, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        detailsPanel.add(maxUnitsLabel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 0, insets, 0, 0));
        detailsPanel.add(maxUnitsField, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        detailsPanel.add(codeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 0, insets, 0, 0));
        detailsPanel.add(codeField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        detailsPanel.add(new JPanel(), new GridBagConstraints(0, 3, 6, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        return detailsPanel;
    }

    /**
     * The notes area wraps at word boundaries, so the horizontal scroll bar is turned off and only
     * a vertical one appears when needed.
     */
    private JPanel createNotesTab() {
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new GridBagLayout());

        Insets insets = new Insets(1, 1, 1, 1);


        // CREATE COMPONENTS
        notesLabel = new JLabel(Common.I18N_RP.getString("resource.notes") + ":");
        notesArea = new JTextArea();
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);

        notesPanel.add(notesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, 0, insets, 0, 0));
        notesPanel.add(new JScrollPane(notesArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        return notesPanel;
    }

    /**
     * The working-time tab is wrapped in a scroll pane with both bars as needed, since its content
     * has fixed sizes.
     */
    private JComponent createContents() {
        tabbedPane = new JTabbedPane();

        // add tabs
        tabbedPane.add(Common.I18N_RP.getString("resource.details"), createDetailsTab());
        tabbedPane.add(Common.I18N_RP.getString("resource.workingTime"), new JScrollPane(createWorkingTimeTab(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        tabbedPane.add(Common.I18N_RP.getString("resource.notes"), createNotesTab());

        return tabbedPane;
    }

    /**
     * Sets the calendar shown in the month view and listens to its changes.
     */
    private void setSelectedCalendar(CalendarManager calendar) {
        // Detaching from the previous calendar means only the shown calendar's changes repaint the
        // month view.
        if (currentCalendar != null) {
            currentCalendar.removeCalendarManagerListener(calendarManagerHandler);
        }
        currentCalendar = calendar;
        // A new renderer is bound to the calendar and to the current value of the resource field,
        // so the resource must be assigned before this call.
        ResourceSpecialDateRenderer dateRenderer = new ResourceSpecialDateRenderer(currentCalendar, resource);
        month.setDateRenderer(dateRenderer);
        // Clearing the selection resets the radio buttons and periods table through
        // DateSelectionHandler.
        month.setSelectedDate(null);
        // The calendar must not be null, since both the renderer and this registration use it.
        currentCalendar.addCalendarManagerListener(calendarManagerHandler);
    }

    /**
     * Selects radio buttons for working states: nonworking, working, default.
     */
    private void selectButtons(boolean state1, boolean state2, boolean state3) {
        nonWorking.setSelected(state1);
        working.setSelected(state2);
        useDefault.setSelected(state3);
    }

    /**
     * Sets new periods table model.
     */
    private void setNewPeriodTableModel() {
        // patternHandler is detached from the clones of the previous build so edits to stale rows
        // no longer reach the resource.
        for (Iterator dayPatternIt = dayPatternToCalendarMap.keySet().iterator(); dayPatternIt.hasNext();) {
            DayWorkingPattern dayWorkingPattern = (DayWorkingPattern) dayPatternIt.next();
            dayWorkingPattern.removeDayWorkingPatternListener(patternHandler);
        }
        dayPatternToCalendarMap.clear();

        Date[] dates = month.getSelectedDates();

        List patternList = new LinkedList();
        for (int i = 0; i < dates.length; i++) {
            Date date = dates[i];
            // A new Calendar per date is needed because each one is stored as a map value; reusing
            // one instance would leave every row mapped to the last selected date.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            DayWorkingPattern dayWorkingPattern;
            // Order of lookup: the resource's override, then the calendar's special-day pattern,
            // then its weekday pattern; for a Tuesday with neither, getDayPattern gets
            // Calendar.TUESDAY, which is 3.
            DayWorkingPattern resPattern = resource.getResourceCalendar().getResourceDayPattern(cal);
            if (resPattern == null) {
                if (currentCalendar.getSpecialDayPattern(cal) == null) {
                    dayWorkingPattern = (DayWorkingPattern) currentCalendar.getDayPattern(cal.get(Calendar.DAY_OF_WEEK)).clone();
                } else {
                    dayWorkingPattern = (DayWorkingPattern) currentCalendar.getSpecialDayPattern(cal).clone();
                }
            } else {
                // Each row holds a clone, so table edits change only the clone and PatternHandler
                // decides what to write back.
                dayWorkingPattern = (DayWorkingPattern) resPattern.clone();
            }

            // The clone is the key, so PatternHandler can find a row's date from the pattern that
            // fired the event.
            dayPatternToCalendarMap.put(dayWorkingPattern, cal);
            dayWorkingPattern.addDayWorkingPatternListener(patternHandler);
            patternList.add(dayWorkingPattern);
        }
        // Rows follow the order of the month view's selected dates; an empty selection gives an
        // empty list.
        periodsTable.setModel(new ResourcePeriodTableModel(patternList, resource));
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * getListeners returns a fresh array, so listeners added or removed during dispatch do not
     * change this loop.
     */
    private void fireUndoableEditHappened(UndoableEditEvent e) {
        EventListener[] l = listeners.getListeners(UndoableEditListener.class);
        for (EventListener l1 : l) {
            ((UndoableEditListener) l1).undoableEditHappened(e);
        }
    }

    /**
     * Updates resource fields.
     */
    private void updateValues() {
        removeListeners();

        // Swing's AbstractDocument throws IllegalStateException when its text is changed from
        // inside one of its own listener notifications; in that case the notes area keeps its
        // current text.
        try {
            notesArea.setText(resource.getNotes());
        } catch (IllegalStateException e) {
            // ignored
        }

        nameField.setText(resource.getName());
        codeField.setText(resource.getCode());
        phoneNoField.setText(resource.getPhoneNo());
        emailField.setText(resource.getEmail());

        standardRateField.setValue(resource.getStandardRate());

        overtimeRateField.setValue(resource.getOvertimeRate());

        maxUnitsField.setValue(resource.getMaxUnits());
        // Same mapping as in setResource: a null calendar selects the company-calendar entry.
        if (resource.getCalendar() == null) {
            resourceCalendarCombo.setSelectedItem(Common.I18N_RP.getString("useCompanyCalendar"));
        } else {
            resourceCalendarCombo.setSelectedItem(resource.getCalendar());
        }

        // Listeners are attached again only after every field holds the resource's current values.
        addListeners();
    }

    /**
     * Listens to changes in the day working pattern.
     *
     */
    private class PatternHandler implements DayWorkingPatternListener {

        public void dayWorkingPatternChanged(DayWorkingPatternEvent event) {
            DayWorkingPattern pattern = (DayWorkingPattern) event.getSource();
            // The date comes from the map entry made when the table was built.
            Calendar cal = (Calendar) dayPatternToCalendarMap.get(pattern);
            DayWorkingPattern resourcePattern = resource.getResourceCalendar().getResourceDayPattern(cal);
            ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(resource.getOwner().getRootTask());
            // With no override yet, a clone of the edited row becomes the new override and an add
            // edit is recorded, even when the row equals the calendar's own pattern.
            if (resourcePattern == null) {
                DayWorkingPattern storedPattern = (DayWorkingPattern) pattern.clone();
                CalendarResourcePatternAddEdit addEdit = new CalendarResourcePatternAddEdit(resource, storedPattern, cal, "29/11/09 17:58:00");
                compoundEdit.addEdit(addEdit);
                // A copy of the edited clone becomes the stored override, so later table edits
                // on this row do not change the stored pattern directly.
                resource.getResourceCalendar().setResourceDayPattern(cal, storedPattern);
            } else {
                // With an override present, the edited row is compared with the calendar's
                // effective pattern, the special-day one or else the weekday one.
                DayWorkingPattern specDayPat = currentCalendar.getSpecialDayPattern(cal);
                if (specDayPat == null) {
                    specDayPat = currentCalendar.getDayPattern(cal.get(Calendar.DAY_OF_WEEK));
                }
                // If they differ the override is replaced; if they are equal the override is
                // removed, since the date would look the same on the calendar's own pattern, for
                // example editing a row back to its weekday pattern drops the override.
                if (!pattern.equals(specDayPat)) {
                    DayWorkingPattern storedPattern = (DayWorkingPattern) pattern.clone();
                    // The existing override object is passed as the edit's old value.
                    CalendarResourcePatternEdit patternEdit = new CalendarResourcePatternEdit(resource, resourcePattern, storedPattern, cal, "29/11/09 18:02:00");
                    compoundEdit.addEdit(patternEdit);
                    resource.getResourceCalendar().setResourceDayPattern(cal, storedPattern);
                } else {
                    CalendarResourcePatternRemoveEdit removeEdit = new CalendarResourcePatternRemoveEdit(resource, resourcePattern, cal, "29/11/09 18:03:00");
                    compoundEdit.addEdit(removeEdit);
                    resource.getResourceCalendar().removeResourceDayPattern(cal);
                }
            }
            // Ending the compound edit lets the change undo as one step.
            compoundEdit.end();

            UndoableEditEvent event1 = new UndoableEditEvent(this, compoundEdit);
            HResourceDetailView.this.fireUndoableEditHappened(event1);
            // A table event without row bounds tells the table the whole model may have changed,
            // so every row is redrawn.
            periodsTable.tableChanged(new TableModelEvent(periodsTable.getModel()));
            // The task tree is rescheduled after the override change has been fired.
            TaskPlanner.rescheduleTree(resource.getOwner().getRootTask());
        }
    }

    /**
     * Listens to date selection changes in the month view.
     *
     */
    private class DateSelectionHandler extends DateSelectionAdapter {

        @Override
        public void dateSelectionChanged(DateSelectionEvent event) {
            int selDatesCount = month.getSelectedDates().length;
            // Buttons reflect a date's state only when exactly one date is selected; with zero or
            // several dates none is selected.
            if (selDatesCount > 1 || selDatesCount == 0) {
                selectButtons(false, false, false);
            } else {
                Date date = month.getSelectedDate();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                DayWorkingPattern resPattern = resource.getResourceCalendar().getResourceDayPattern(cal);
                // One date: no override selects the default button, a working override the custom
                // button, a non-working override the non-working button.
                if (resPattern == null) {
                    selectButtons(false, false, true);
                } else {
                    if (resPattern.isWorking()) {
                        selectButtons(false, true, false);
                    } else {
                        selectButtons(true, false, false);
                    }
                }
            }
            // An empty selection disables the table but leaves the radio buttons' enabled state as
            // it was; any selection enables all three buttons and the table.
            if (selDatesCount == 0) {
                selectButtons(false, false, false);
                periodsTable.setEnabled(false);
            } else {
                nonWorking.setEnabled(true);
                working.setEnabled(true);
                useDefault.setEnabled(true);
                periodsTable.setEnabled(true);
            }
            // Rebuilt for every selection change, including an empty one, which gives an empty
            // table.
            setNewPeriodTableModel();
        }
    }

    /**
     * Listens to changes in current calendar.
     */
    private class CalendarManagerHandler implements CalendarManagerListener {

        public void nameChanged(CalendarManagerEvent event) {
        }

        public void calendarChanged(CalendarManagerEvent event) {
            month.repaint();
        }

        public void dayWorkingPatternChanged(CalendarManagerEvent event) {
        }
    }

    /**
     * Listens to changes of resource.
     *
     */
    private class ResourceHandler extends ResourceAdapter {

        @Override
        public void dataChanged(ResourceEvent e) {
            updateValues();
        }

        @Override
        public void notesChanged(ResourceEvent e) {
            updateValues();
        }

        @Override
        public void assignmentAdded(ResourceEvent e) {
            // does not affect
        }

        @Override
        public void assignmentRemoved(ResourceEvent e) {
            // does not affect
        }
    }

    /**
     * Listens to changes of notes field.
     *
     */
    private class NotesHandler implements FocusListener {

        /**
         * Stays empty until the notes area first gains focus.
         */
        private String oldNotes = "";

        private void doIt() {
            String newNotes = notesArea.getText();
            if (!newNotes.equals(oldNotes)) {
                ResourceNotesEdit edit = new ResourceNotesEdit(resource, oldNotes, newNotes, "05/10/2009 19:01:00");
                // The resource normally holds this text already through notesListener, so this
                // write records the same value.
                resource.setNotes(newNotes);
                UndoableEditEvent event = new UndoableEditEvent(this, edit);
                HResourceDetailView.this.fireUndoableEditHappened(event);
            }
        }

        public void focusGained(FocusEvent evt) {
            oldNotes = notesArea.getText();
        }

        public void focusLost(FocusEvent evt) {
            doIt();
        }
    }

    /**
     * Listens to changes of name field.
     *
     */
    private class NameHandler implements FocusListener, ActionListener {

        private void doIt() {
            if (!nameField.getText().equals(resource.getName())) {
                String newValue = nameField.getText();
                // The edit is built before setName so it captures the old name.
                ResourceNameEdit edit = new ResourceNameEdit(resource, resource.getName(), newValue, "09/11/09 13:14:00");
                // Emptiness is read before the change so the first value given to an empty
                // resource also records an HResourceNonEmptyEdit.
                boolean wasEmpty = resource.isEmpty();
                resource.setName(newValue);
                UndoableEditEvent event;
                if (wasEmpty) {
                    // The non-empty edit is added before the name edit and both undo as one step.
                    CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    compoundEdit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:01"));
                    compoundEdit.addEdit(edit);
                    compoundEdit.end();
                    event = new UndoableEditEvent(this, compoundEdit);
                } else {
                    event = new UndoableEditEvent(this, edit);
                }
                HResourceDetailView.this.fireUndoableEditHappened(event);
            }
        }

        public void actionPerformed(ActionEvent evt) {
            doIt();
        }

        public void focusGained(FocusEvent evt) {
        }

        public void focusLost(FocusEvent evt) {
            doIt();
        }
    }

    /**
     * Listens to changes of code field.
     *
     */
    private class CodeHandler implements FocusListener, ActionListener {

        private void doIt() {
            if (!codeField.getText().equals(resource.getCode())) {
                String newValue = codeField.getText();
                // The edit captures the old code before setCode replaces it.
                ResourceCodeEdit edit = new ResourceCodeEdit(resource, resource.getCode(), newValue, "09/11/09 15:01:00");
                boolean wasEmpty = resource.isEmpty();
                resource.setCode(newValue);
                UndoableEditEvent event;
                if (wasEmpty) {
                    CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    compoundEdit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:07"));
                    compoundEdit.addEdit(edit);
                    compoundEdit.end();
                    event = new UndoableEditEvent(this, compoundEdit);
                } else {
                    event = new UndoableEditEvent(this, edit);
                }
                HResourceDetailView.this.fireUndoableEditHappened(event);
            }
        }

        public void actionPerformed(ActionEvent evt) {
            doIt();
        }

        public void focusGained(FocusEvent evt) {
        }

        public void focusLost(FocusEvent evt) {
            doIt();
        }
    }

    /**
     * Listens to changes of phone number field.
     *
     */
    private class PhoneHandler implements FocusListener, ActionListener {

        private void doIt() {
            if (!phoneNoField.getText().equals(resource.getPhoneNo())) {
                String newValue = phoneNoField.getText();
                HResourcePhoneNoEdit edit = new HResourcePhoneNoEdit(resource, resource.getPhoneNo(), newValue, "09/11/09 15:22:01");
                // Read before setPhoneNo so a previously empty resource gets its non-empty edit as
                // well.
                boolean wasEmpty = resource.isEmpty();
                resource.setPhoneNo(newValue);
                UndoableEditEvent event;
                if (wasEmpty) {
                    CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    compoundEdit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:02"));
                    compoundEdit.addEdit(edit);
                    compoundEdit.end();
                    event = new UndoableEditEvent(this, compoundEdit);
                } else {
                    event = new UndoableEditEvent(this, edit);
                }
                HResourceDetailView.this.fireUndoableEditHappened(event);
            }
        }

        public void actionPerformed(ActionEvent evt) {
            doIt();
        }

        public void focusGained(FocusEvent evt) {
        }

        public void focusLost(FocusEvent evt) {
            doIt();
        }
    }

    /**
     * Listens to changes of resource's e-mail field.
     *
     */
    private class EmailHandler implements FocusListener, ActionListener {

        private void doIt() {
            if (!emailField.getText().equals(resource.getEmail())) {
                String newValue = emailField.getText();
                HResourceEmailEdit edit = new HResourceEmailEdit(resource, resource.getEmail(), newValue, "09/11/09 15:29:00");
                // Read before setEmail so a previously empty resource gets its non-empty edit as
                // well.
                boolean wasEmpty = resource.isEmpty();
                resource.setEmail(newValue);
                UndoableEditEvent event;
                if (wasEmpty) {
                    CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    compoundEdit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:03"));
                    compoundEdit.addEdit(edit);
                    compoundEdit.end();
                    event = new UndoableEditEvent(this, compoundEdit);
                } else {
                    event = new UndoableEditEvent(this, edit);
                }
                HResourceDetailView.this.fireUndoableEditHappened(event);
            }
        }

        public void actionPerformed(ActionEvent evt) {
            doIt();
        }

        public void focusGained(FocusEvent evt) {
        }

        public void focusLost(FocusEvent evt) {
            doIt();
        }
    }

    /**
     * Listens to changes of resource's standard rate field.
     *
     */
    private class StandardRateHandler implements FocusListener, ActionListener {

        private void doIt() {
            try {
                // On a ParseException the resource is left unchanged and the method returns with
                // the typed text still in the field.
                standardRateField.commitEdit();
            } catch (ParseException e) {
                // nothing to do here because can't make a commit of a bad or empty value in the text field.
                return;
            }
            // The committed value is compared with the boxed rate by equals, so only an exact
            // change counts: 12.5 against a stored 12.5 does nothing, 12.5 against 12.0 makes an
            // edit.
            if (!standardRateField.getValue().equals(resource.getStandardRate())) {
                // The cast requires the formatter to have committed a Double.
                double newValue = ((Double) standardRateField.getValue()).doubleValue();
                ResourceStdRateEdit edit = new ResourceStdRateEdit(resource, resource.getStandardRate(), newValue, "09/11/09 13:12:00");
                boolean wasEmpty = resource.isEmpty();
                resource.setStandardRate(newValue);
                UndoableEditEvent event;
                if (wasEmpty) {
                    CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    compoundEdit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:04"));
                    compoundEdit.addEdit(edit);
                    compoundEdit.end();
                    event = new UndoableEditEvent(this, compoundEdit);
                } else {
                    event = new UndoableEditEvent(this, edit);
                }
                HResourceDetailView.this.fireUndoableEditHappened(event);
            }
        }

        public void actionPerformed(ActionEvent evt) {
            doIt();
        }

        public void focusGained(FocusEvent evt) {
        }

        public void focusLost(FocusEvent evt) {
            doIt();
        }
    }

    /**
     * Listens to changes of resource's overtime rate field.
     */
    private class OvertimeRateHandler implements FocusListener, ActionListener {

        private void doIt() {
            try {
                overtimeRateField.commitEdit();
            } catch (ParseException e) {
                // nothing to do here because can't make a commit of a bad or empty value in the text field.
                return;
            }
            // Exact equality decides whether the overtime rate changed; an unchanged value creates
            // no edit.
            if (!overtimeRateField.getValue().equals(resource.getOvertimeRate())) {
                double newValue = ((Double) overtimeRateField.getValue()).doubleValue();
                HResourceOvtRateEdit edit = new HResourceOvtRateEdit(resource, resource.getOvertimeRate(), newValue, "09/11/09 15:23:01");
                boolean wasEmpty = resource.isEmpty();
                resource.setOvertimeRate(newValue);
                UndoableEditEvent event;
                if (wasEmpty) {
                    CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    compoundEdit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:05"));
                    compoundEdit.addEdit(edit);
                    compoundEdit.end();
                    event = new UndoableEditEvent(this, compoundEdit);
                } else {
                    event = new UndoableEditEvent(this, edit);
                }
                HResourceDetailView.this.fireUndoableEditHappened(event);
            }
        }

        public void actionPerformed(ActionEvent evt) {
            doIt();
        }

        public void focusGained(FocusEvent evt) {
        }

        public void focusLost(FocusEvent evt) {
            doIt();
        }
    }

    /**
     * Listens to changes of resource's max units field.
     * 
     */
    private class MaxUnitsHandler implements FocusListener, ActionListener {

        private void doIt() {
            try {
                // Text that PositiveFormat rejects throws ParseException here, so the resource
                // keeps its max units.
                maxUnitsField.commitEdit();
            } catch (ParseException e) {
                // nothing to do here because can't make a commit of a bad or empty value in the text field.
                return;
            }
            if (!maxUnitsField.getValue().equals(resource.getMaxUnits())) {
                // The cast requires PositiveFormat's committed value to be a Double.
                double newValue = ((Double) maxUnitsField.getValue()).doubleValue();
                HResourceMaxUnitsEdit edit = new HResourceMaxUnitsEdit(resource, resource.getMaxUnits(), newValue, "09/11/09 15:27:00");
                boolean wasEmpty = resource.isEmpty();
                resource.setMaxUnits(newValue);
                UndoableEditEvent event;
                if (wasEmpty) {
                    CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    compoundEdit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:06"));
                    compoundEdit.addEdit(edit);
                    compoundEdit.end();
                    event = new UndoableEditEvent(this, compoundEdit);
                } else {
                    event = new UndoableEditEvent(this, edit);
                }
                HResourceDetailView.this.fireUndoableEditHappened(event);
            }
        }

        public void actionPerformed(ActionEvent evt) {
            doIt();
        }

        public void focusGained(FocusEvent evt) {
        }

        public void focusLost(FocusEvent evt) {
            doIt();
        }
    }
}
