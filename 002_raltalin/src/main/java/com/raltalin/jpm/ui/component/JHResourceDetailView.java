/*
 * Shows and edits one human resource in three tabs: detail fields, a working-time tab with a
 * calendar choice, a month view and a day-period table, and an HTML notes editor. setResource
 * binds a resource: it swaps the resource listener, enables each control from the viewer build
 * flag and the current user's permissions, loads the values and then attaches the handlers. The
 * handlers for fields, calendar choice and day patterns write the change into the resource and
 * fire an UndoableEditEvent, which reaches the UndoHandler made for the selected document;
 * calendar changes also reschedule the root task tree. Changes reported by the resource come back
 * through updateValues, which detaches the handlers while it writes so that no edits are fired.
 * The month selection drives the radio buttons and the period table, whose rows are copies of day
 * patterns tracked in dayPatternToCalendarMap.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.event.CalendarManagerEvent;
import com.raltalin.jpm.calendar.event.CalendarManagerListener;
import com.raltalin.jpm.calendar.event.DayWorkingPatternEvent;
import com.raltalin.jpm.calendar.event.DayWorkingPatternListener;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.event.ResourceListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.timezone.TimeZoneManager;
import com.raltalin.jpm.timezone.event.TimeZoneManagerEvent;
import com.raltalin.jpm.timezone.event.TimeZoneManagerListener;
import com.raltalin.jpm.ui.ViewerManager;
import com.raltalin.jpm.ui.component.model.ResourcePeriodTableModel;
import com.raltalin.jpm.ui.component.renderer.ResourceSpecialDateRenderer;
import com.raltalin.jpm.ui.component.util.CostFormat;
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
import java.util.TimeZone;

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

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

/**
 * Panel whose controls are all built once in the constructor and then reused for whatever resource
 * setResource passes in.
 */
public class JHResourceDetailView extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * identifier for the details tab
	 */
	public static final int DETAILS = 0;

	/**
	 * identifier for the calendar tab
	 */
	public static final int CALENDAR = 1;

	/**
	 * identifier for the notes tab
	 */
	public static final int NOTES = 2;

	/**
	 * Resource now shown; null when nothing is shown, including when setResource was given an
	 * empty resource.
	 */
	private HumanResource resource;

	/**
	 * Listener that forwards fired edits to the selected document's undo manager; it is replaced
	 * on each setResource call with a non-empty resource.
	 */
	private UndoHandler undoHandler;
	/**
	 * Holds only UndoableEditListener entries, added and removed through addUndoableEditListener
	 * and removeUndoableEditListener.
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
	private JComboBox resourceCalendarCombo;
	private ResourceListener resourceHandler;
	private JTabbedPane tabbedPane;
	/**
	 * Calendar used for the month renderer and for day lookups; setSelectedCalendar sets it from
	 * the resource's special calendar and moves calendarManagerHandler onto it.
	 */
	private CalendarManager currentCalendar;
	private JTable periodsTable;
	private JMonthView month;
	private JRadioButton nonWorking;
	private JRadioButton working;
	private JRadioButton useDefault;
	private HTMLEditorPane editor;

	private NameHandler nameListener;
	private NotesHandler notesHandler;
	private PhoneHandler phoneNoListener;
	private EmailHandler emailListener;
	private StandardRateHandler standardRateListener;
	private OvertimeRateHandler overtimeRateListener;
	private MaxUnitsHandler maxUnitsListener;
	/**
	 * Created in the constructor after createContents, so it and the other handlers exist before
	 * addListeners first attaches them.
	 */
	private ItemListener calendarItemListener;
	private CodeHandler codeListener;
	private DocumentListener notesListener;

	private CostFormat costFormat;
	private PositiveFormat maxUnitsFormat;

	/**
	 * Maps each pattern copy shown as a row in the period table to the Calendar date it belongs
	 * to, so PatternHandler can find the date of the row that changed.
	 */
	private Map dayPatternToCalendarMap;
	private PatternHandler patternHandler;
	private DateSelectionHandler dateSelectionHandler;
	private CalendarManagerHandler calendarManagerHandler;

	/**
	 * Builds the tabs first, because createContents creates the fields, month view and editor that
	 * the handlers below refer to.
	 */
	public JHResourceDetailView() {
		setLayout(new BorderLayout());

		dayPatternToCalendarMap = new HashMap();
		patternHandler = new PatternHandler();
		dateSelectionHandler = new DateSelectionHandler();
		calendarManagerHandler = new CalendarManagerHandler();
		costFormat = new CostFormat();
		maxUnitsFormat = new PositiveFormat();

		resourceHandler = new ResourceHandler();

		add(createContents(), BorderLayout.CENTER);

		nameListener = new NameHandler();
		notesHandler = new NotesHandler();
		phoneNoListener = new PhoneHandler();
		emailListener = new EmailHandler();
		standardRateListener = new StandardRateHandler();
		overtimeRateListener = new OvertimeRateHandler();
		codeListener = new CodeHandler();
		maxUnitsListener = new MaxUnitsHandler();

		// Writes every keystroke in the notes editor straight into the resource, without an undo
		// edit; the undo entry for notes comes from NotesHandler on focus loss.
		notesListener = new DocumentListener() {
			private void doIt() {
				// Compares before writing, so setting the same text again does not call setNotes.
				if (!editor.getText().equals(resource.getNotes()))
					resource.setNotes(editor.getText());
			}

			public void insertUpdate(DocumentEvent e) {
				doIt();
			}

			public void removeUpdate(DocumentEvent e) {
				doIt();
			}

			public void changedUpdate(DocumentEvent e) {
				doIt();
			}
		};

		// Reacts only to SELECTED events, so the DESELECTED event that the combo box also sends
		// for the old item does nothing.
		calendarItemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Index 0 of the combo model is the "use company calendar" text rather than a
					// CalendarManager; choosing it stores a null own calendar.
					CalendarManager item = e.getItem() instanceof CalendarManager ? (CalendarManager) e.getItem() : null;
					// Built before setOwnCalendar so that it records the calendar in use before
					// the change.
					HResourceCalendarEdit calEdit = new HResourceCalendarEdit(resource, resource.getOwnCalendar(), item, "15-09-09 12:18:00");
					// Read before the setter runs, so it reflects the state before this change;
					// only then is a non-empty edit added.
					boolean empty = resource.isEmpty();
					resource.setOwnCalendar(item);
					// The month and the periods show the days of the calendar now picked.
					month.repaint();
					setNewPeriodTableModel();
					// The compound edit is made from the root task before the tree is rescheduled,
					// and the calendar edit is added after any non-empty edit, then the whole edit
					// is closed and fired as one undo step.
					CompoundEdit ce = ExtendedCompoundEdit.createRescheduleMultipleEdit(resource.getOwner().getRootTask());
					TaskPlanner.rescheduleTree(resource.getOwner().getRootTask());
					if (empty)
						ce.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:00"));
					ce.addEdit(calEdit);
					ce.end();
					UndoableEditEvent event1 = new UndoableEditEvent(this, ce);
					fireUndoableEditHappened(event1);
				}
			}
		};
	}

	/**
	 * Order matters: the listener moves from the old resource to the new one, then the controls
	 * are set up and filled, and the handlers are attached last so that filling the fields fires
	 * no edits.
	 */
	public void setResource(HumanResource res) {
		if (resource != null)
			resource.removeResourceListener(resourceHandler);
		// A non-null but empty resource is treated as no resource: the view clears itself and
		// stays disabled.
		if(res == null || !res.isEmpty())
			resource = res;
		else
			resource = null;
		if (resource != null)
			resource.addResourceListener(resourceHandler);
		// The session user decides below which controls are enabled; the same user is read again
		// when the month selection changes.
		User user = SessionManager.getInstance().getUser();
		// Disabled up front; only the non-viewer branch with calendar permission turns it back on.
		periodsTable.setEnabled(false);
		if (resource == null) {
			// Handlers come off before the fields are cleared, so clearing does not write into a
			// resource or fire edits.
			removeListeners();
			nameField.setText("");
			phoneNoField.setText("");
			emailField.setText("");
			codeField.setText("");
			standardRateField.setValue(0);
			overtimeRateField.setValue(0);
			maxUnitsField.setValue(0);
			// An empty model leaves nothing to pick while no resource is shown.
			resourceCalendarCombo.setModel(new DefaultComboBoxModel());
			month.setSelectedDate(null);
			editor.setText("");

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
			useDefault.setEnabled(false);
			editor.setEnabled(false);

		} else {
			// detach the handlers of a previously shown resource before filling in the new values
			removeListeners();
			tabbedPane.setEnabled(true);
			// Each control is enabled only outside viewer builds and only when the matching
			// permission for this user and resource holds; name, costs, calendar and other data
			// each have their own check.
			calendarLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesCalendar(user, res));
			codeLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			nameLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesName(user, res));
			phoneNoLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			emailLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			standardRateLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesCosts(user, res));
			overtimeRateLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesCosts(user, res));
			maxUnitsLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			notesLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			// These two labels depend only on the build flag, not on a permission.
			defineSpecialDaysLabel.setEnabled(!BuildFlags.VIEWER);
			specialPeriodLabel.setEnabled(!BuildFlags.VIEWER);

			nameField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesName(user, res));
			codeField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			phoneNoField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			emailField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			standardRateField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesCosts(user, res));
			overtimeRateField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesCosts(user, res));
			maxUnitsField.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			resourceCalendarCombo.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesCalendar(user, res));

			// The month view stays usable in viewer builds so days can still be looked at; only
			// the controls that change days are gated.
			month.setEnabled(true);
			if (BuildFlags.VIEWER) {
				nonWorking.setEnabled(false);
				working.setEnabled(false);
				useDefault.setEnabled(false);
			} else {
				nonWorking.setEnabled(Permission.canChangeHumanResourcesCalendar(user, res));
				working.setEnabled(Permission.canChangeHumanResourcesCalendar(user, res));
				useDefault.setEnabled(Permission.canChangeHumanResourcesCalendar(user, res));
				periodsTable.setEnabled(Permission.canChangeHumanResourcesCalendar(user, res));
			}
			editor.setEnabled(!BuildFlags.VIEWER && Permission.canChangeHumanResourcesOtherData(user, res));
			// Gives the cost formatter the project's root task before the rate values below are
			// formatted.
			costFormat.setRootTask(res.getOwner().getRootTask());
			nameField.setText(res.getName());
			codeField.setText(res.getCode());
			phoneNoField.setText(res.getPhoneNo());
			emailField.setText(res.getEmail());
			standardRateField.setValue(res.getStandardRate());
			overtimeRateField.setValue(res.getOvertimeRate());
			maxUnitsField.setValue(res.getMaxUnits());
			editor.setText(res.getNotes());
			CalendarManager selectedCalendar = res.getOwnCalendar();
			// A fresh list is built from the owner's calendars so that inserting the
			// company-calendar text at index 0 does not touch the owner's list.
			List calendarList = new LinkedList(res.getOwner().getCalendarList());
			// Example: with calendars A and B the combo holds the company-calendar text, A, B; a
			// null own calendar selects the text at index 0.
			calendarList.add(0, I18nTexts.I18N_RP.getString("calendar.useCompanyCalendar"));
			resourceCalendarCombo.setModel(new DefaultComboBoxModel(calendarList.toArray()));
			if (selectedCalendar == null)
				resourceCalendarCombo.setSelectedItem(I18nTexts.I18N_RP.getString("calendar.useCompanyCalendar"));
			else
				resourceCalendarCombo.setSelectedItem(selectedCalendar);
			// The month view and period lookups use the resource's special calendar, and
			// setSelectedCalendar also clears the month selection.
			setSelectedCalendar(res.getSpecialCalendar());
			// On the first call undoHandler is still null, and EventListenerList.remove ignores a
			// null listener.
			removeUndoableEditListener(undoHandler);
			// The undo handler is bound to the undo manager of the document selected at the time
			// of this call.
			undoHandler = new UndoHandler(((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getUndoManager());
			addUndoableEditListener(undoHandler);
			// Attached last so that the values written above fire no edits.
			addListeners();
		}
	}

	/**
	 * Attaches every handler; it must be paired with removeListeners, because Swing adds the same
	 * listener again if it is added twice.
	 */
	private void addListeners() {
		nameField.addActionListener(nameListener);
		nameField.addFocusListener(nameListener);
		editor.addFocusListener(notesHandler);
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
		editor.addDocumentListener(notesListener);
		resourceCalendarCombo.addItemListener(calendarItemListener);
		month.addDateSelectionListener(dateSelectionHandler);
	}

	/**
	 * Detaches exactly the set that addListeners attaches; setResource and updateValues call it
	 * before writing values into the controls.
	 */
	private void removeListeners() {
		nameField.removeActionListener(nameListener);
		nameField.removeFocusListener(nameListener);
		editor.removeFocusListener(notesHandler);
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
		editor.removeDocumentListener(notesListener);
		resourceCalendarCombo.removeItemListener(calendarItemListener);
		month.removeDateSelectionListener(dateSelectionHandler);
	}

	/**
	 * Puts the calendar combo row at the top and the month view, period table and radio buttons
	 * below it.
	 */
	private JPanel createWorkingTimeTab() {
		JPanel contentPanel = new JPanel(new BorderLayout());

		JPanel calendarPanel = createCalendarTab();
		JPanel calendarContentTab = createCalendarContentsTab();

		contentPanel.add(calendarPanel, BorderLayout.NORTH);
		contentPanel.add(calendarContentTab, BorderLayout.CENTER);

		return contentPanel;
	}

	private JPanel createCalendarTab() {
		JPanel calendarPanel = new JPanel();
		calendarPanel.setLayout(new GridBagLayout());

		// Creates calendarLabel and resourceCalendarCombo here; setResource fills the combo's
		// model.
		Insets insets = new Insets(2, 5, 2, 5);
		calendarLabel = new JLabel(I18nTexts.I18N_RP.getString("calendar") + ":");
		resourceCalendarCombo = new JComboBox();
		calendarPanel.add(calendarLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		calendarPanel.add(resourceCalendarCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		return calendarPanel;
	}

	/**
	 * Builds the month view, period table and the three day-type radio buttons; each button
	 * applies its day type to every date selected in the month view.
	 */
	private JPanel createCalendarContentsTab() {
		JPanel calendarTabPanel = new JPanel();
		calendarTabPanel.setLayout(new GridBagLayout());

		Insets insets = new Insets(5, 5, 5, 5);
		periodsTable = new JResourcePeriodTable();
		periodsTable.setEnabled(false);
		month = new JMonthView();
		month.setNoneButtonVisible(false);
		month.setWeekNumbersVisible(false);

		nonWorking = new JRadioButton(I18nTexts.I18N_RP.getString("calendar.nonworkingDay"));
		nonWorking.setEnabled(false);
		// Marks each selected date non-working for this resource, collects one undo step for all
		// dates, then rebuilds the table and reschedules.
		nonWorking.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectButtons(true, false, false);
				Date[] dates = month.getSelectedDates();
				Task rootTask = resource.getOwner().getRootTask();
				ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);
				for (int i = 0; i < dates.length; i++) {
					Calendar cal = Calendar.getInstance(resource.getOwner().getTimeZone());
					cal.setTime(dates[i]);

					// Lookup order for a day: the resource's own override first, then the
					// calendar's special day, then the pattern for that weekday.
					DayWorkingPattern pattern = resource.getSpecialCalendar().getResourceDayPattern(cal);
					if (pattern == null) {
						// The calendar's pattern is only read here; a clone of it is what goes
						// into the resource's special calendar.
						pattern = currentCalendar.getSpecialDayPattern(cal);
						if (pattern == null)
							pattern = currentCalendar.getDayPattern(cal.get(Calendar.DAY_OF_WEEK));
						// A day without an override that is already non-working gets no override
						// and no edit; for example a weekday whose pattern is non-working is
						// skipped.
						if (pattern.isWorking()) {
							pattern = (DayWorkingPattern) pattern.clone();
							resource.getSpecialCalendar().beginTransaction();
							resource.getSpecialCalendar().setResourceDayPattern(cal, pattern);
							pattern.setWorking(false);
							CalendarResourcePatternAddEdit calEdit = new CalendarResourcePatternAddEdit(resource, pattern, cal, "29/11/09 13:49:00");
							resource.getSpecialCalendar().endTransaction();
							edit.addEdit(calEdit);
						}
					} else {
						// An existing override is replaced by a non-working copy; the edit holds a
						// clone of the old pattern and the new one.
						DayWorkingPattern newPattern = (DayWorkingPattern) pattern.clone();
						newPattern.setWorking(false);
						CalendarResourcePatternEdit calEdit = new CalendarResourcePatternEdit(resource, (DayWorkingPattern) pattern.clone(), newPattern, cal, "29/11/09 13:49:00");
						resource.getSpecialCalendar().beginTransaction();
						resource.getSpecialCalendar().setResourceDayPattern(cal, newPattern);
						resource.getSpecialCalendar().endTransaction();
						edit.addEdit(calEdit);
					}
				}
				// The edit is closed and fired before the table is rebuilt and the tree
				// rescheduled; a selection with no dates still fires an empty edit.
				edit.end();
				fireUndoableEditHappened(new UndoableEditEvent(this, edit));
				// Rebuilt so that the rows show fresh copies of the patterns now in effect.
				setNewPeriodTableModel();
				TaskPlanner.rescheduleTree(rootTask);
			}
		});
		working = new JRadioButton(I18nTexts.I18N_RP.getString("calendar.customProgram"));
		working.setEnabled(false);
		// Gives each selected date a copy of the root task's custom pattern, then opens the first
		// period cell for editing.
		working.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectButtons(false, true, false);
				Date[] dates = month.getSelectedDates();
				Task rootTask = resource.getOwner().getRootTask();
				ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);
				for (int i = 0; i < dates.length; i++) {
					Calendar cal = Calendar.getInstance(resource.getOwner().getTimeZone());
					cal.setTime(dates[i]);
					CalendarResourcePatternEdit calendarEdit = null;
					DayWorkingPattern pattern = resource.getSpecialCalendar().getResourceDayPattern(cal);
					if (pattern == null) {
						// Two separate clones are made: the one handed to the add edit and the one
						// stored in the special calendar.
						pattern = (DayWorkingPattern) resource.getOwner().getRootTask().getCustomPattern().clone();
						CalendarResourcePatternAddEdit calEdit = new CalendarResourcePatternAddEdit(resource, pattern, cal, "29/11/09 13:54:00");
						pattern = (DayWorkingPattern) resource.getOwner().getRootTask().getCustomPattern().clone();
						resource.getSpecialCalendar().beginTransaction();
						resource.getSpecialCalendar().setResourceDayPattern(cal, pattern);
						resource.getSpecialCalendar().endTransaction();
						edit.addEdit(calEdit);
					} else {
						// With an existing override, the old pattern is cloned for the edit and
						// replaced by a copy of the custom pattern.
						DayWorkingPattern newPattern = (DayWorkingPattern) resource.getOwner().getRootTask().getCustomPattern().clone();
						calendarEdit = new CalendarResourcePatternEdit(resource, (DayWorkingPattern) pattern.clone(), newPattern, cal,
								"29/11/09 13:57:00");
						resource.getSpecialCalendar().beginTransaction();
						resource.getSpecialCalendar().setResourceDayPattern(cal, newPattern);
						resource.getSpecialCalendar().endTransaction();
						edit.addEdit(calendarEdit);
					}

				}

				edit.end();
				fireUndoableEditHappened(new UndoableEditEvent(this, edit));

				setNewPeriodTableModel();
				TaskPlanner.rescheduleTree(rootTask);

				// After the change the table gets focus and cell (0,0) starts editing, so the
				// periods of the first selected day can be typed at once.
				periodsTable.requestFocusInWindow();
				periodsTable.changeSelection(0, 0, true, true);
				periodsTable.editCellAt(0, 0);
				Component editor = periodsTable.getEditorComponent();
				if (editor != null)
					editor.requestFocus();
			}

		});
		useDefault = new JRadioButton(I18nTexts.I18N_RP.getString("calendar.defaultProgram"));
		useDefault.setEnabled(false);
		// Removes the resource's override from each selected date so the day falls back to the
		// calendar's pattern.
		useDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectButtons(false, false, true);
				Date[] dates = month.getSelectedDates();
				Task rootTask = resource.getOwner().getRootTask();
				ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);
				for (int i = 0; i < dates.length; i++) {
					Calendar cal = Calendar.getInstance(resource.getOwner().getTimeZone());
					cal.setTime(dates[i]);

					DayWorkingPattern pattern = resource.getSpecialCalendar().getResourceDayPattern(cal);
					// Only days that have an override produce a remove edit; other days are left
					// as they are.
					if (pattern != null) {
						CalendarResourcePatternRemoveEdit calEdit = new CalendarResourcePatternRemoveEdit(resource, pattern, cal, "29/11/09 14:06:00");

						resource.getSpecialCalendar().beginTransaction();
						resource.getSpecialCalendar().removeResourceDayPattern(cal);
						resource.getSpecialCalendar().endTransaction();
						edit.addEdit(calEdit);
					}
				}
				edit.end();
				fireUndoableEditHappened(new UndoableEditEvent(this, edit));
				setNewPeriodTableModel();
				TaskPlanner.rescheduleTree(rootTask);
			}
		});

		// The table is wrapped in a scroll pane with a fixed minimum and preferred size of 120 by
		// 110.
		JScrollPane scroll = new JScrollPane(periodsTable);
		Dimension minSize = new Dimension(120, 110);
		scroll.setMinimumSize(minSize);
		scroll.setPreferredSize(minSize);

		defineSpecialDaysLabel = new JLabel(I18nTexts.I18N_RP.getString("calendar.specialDays"));
		calendarTabPanel.add(defineSpecialDaysLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0,
				0));
		calendarTabPanel.add(month, new GridBagConstraints(0, 2, 1, 4, 0.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		specialPeriodLabel = new JLabel(I18nTexts.I18N_RP.getString("calendar.specialPeriods"));
		calendarTabPanel
				.add(specialPeriodLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		calendarTabPanel.add(scroll, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		calendarTabPanel.add(nonWorking, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
				0, 0));
		calendarTabPanel.add(useDefault, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
				0, 0));
		calendarTabPanel.add(working, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
				0));
		// This filler takes all extra space in both directions, keeping the other cells packed at
		// the top left.
		calendarTabPanel.add(new JPanel(), new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(-10, 0,
				-10, 0), 0, 0));

		// Registered on the shared manager once per view; a time-zone change moves the month view
		// to the JVM default zone.
		TimeZoneManager.getInstance().addTimeZoneManagerListener(new TimeZoneManagerListener() {
			public void timeZoneChanged(TimeZoneManagerEvent ev) {
				month.setTimeZone(TimeZone.getDefault());
			}
		});
		return calendarTabPanel;
	}

	/**
	 * Lays out the name, phone and e-mail row, the rates and max-units row, and the code row, then
	 * a filler that takes the remaining space.
	 */
	private JPanel createDetailsTab() {
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new GridBagLayout());

		Insets insets = new Insets(1, 1, 1, 1);
		nameLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.name") + ":");
		codeLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.code") + ":");
		phoneNoLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.phone") + ":");
		emailLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.email") + ":");
		standardRateLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.standardRate") + ":");
		overtimeRateLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.overtimeRate") + ":");
		maxUnitsLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.maxUnits") + ":");

		nameField = new JTextField(30);
		phoneNoField = new JTextField(30);
		emailField = new JTextField(30);
		codeField = new JTextField(30);
		standardRateField = new JFormattedTextField();
		standardRateField.setHorizontalAlignment(JTextField.RIGHT);
		// Both rate fields parse and show their values through the shared costFormat, whose root
		// task setResource sets.
		standardRateField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(costFormat)));
		overtimeRateField = new JFormattedTextField();
		overtimeRateField.setHorizontalAlignment(JTextField.RIGHT);
		overtimeRateField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(costFormat)));
		maxUnitsField = new JFormattedTextField();
		maxUnitsField.setHorizontalAlignment(JTextField.RIGHT);
		// Max units uses its own PositiveFormat instance.
		maxUnitsField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(maxUnitsFormat)));

		detailsPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		detailsPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		detailsPanel.add(phoneNoLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		detailsPanel.add(phoneNoField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		detailsPanel.add(emailLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		detailsPanel.add(emailField, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		detailsPanel.add(standardRateLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		detailsPanel.add(standardRateField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		detailsPanel.add(overtimeRateLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		detailsPanel.add(overtimeRateField, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		detailsPanel.add(maxUnitsLabel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		detailsPanel.add(maxUnitsField, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		detailsPanel.add(codeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		detailsPanel.add(codeField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		detailsPanel.add(new JPanel(), new GridBagConstraints(0, 3, 6, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

		// In viewer builds where rates are not to be shown, both rate labels and fields are
		// hidden; the rest of the panel is unchanged.
		if (BuildFlags.VIEWER && !ViewerManager.getInstance().isShowRate()) {
			standardRateLabel.setVisible(false);
			overtimeRateLabel.setVisible(false);
			standardRateField.setVisible(false);
			overtimeRateField.setVisible(false);
		}
		return detailsPanel;
	}

	/**
	 * notesLabel is created here but only the editor is placed in the panel.
	 */
	private JPanel createNotesTab() {
		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new GridBagLayout());

		Insets insets = new Insets(1, 1, 1, 1);
		notesLabel = new JLabel(I18nTexts.I18N_RP.getString("resource.notes") + ":");
		editor = new HTMLEditorPane();
		notesPanel.add(editor, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

		return notesPanel;
	}

	/**
	 * Index 1 is the working-time tab, the same value as CALENDAR; the month view then selects the
	 * day's date.
	 */
	public void setSpecialDay(CalendarManager.SpecialDay day) {
		tabbedPane.setSelectedIndex(1);
		month.setSelectedDate(day.getDate().getTime());
	}

	/**
	 * Tab order is details, working time and notes, matching DETAILS, CALENDAR and NOTES; the
	 * working-time tab sits in a scroll pane.
	 */
	private JComponent createContents() {
		tabbedPane = new JTabbedPane();
		tabbedPane.add(I18nTexts.I18N_RP.getString("resource.details"), createDetailsTab());
		JScrollPane workingTimePanel = new JScrollPane(createWorkingTimeTab(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabbedPane.add(I18nTexts.I18N_RP.getString("resource.workingTime"), workingTimePanel);
		tabbedPane.add(I18nTexts.I18N_RP.getString("resource.notes"), createNotesTab());

		return tabbedPane;
	}

	/**
	 * Moves the calendar listener from the old calendar to the new one so that only one calendar
	 * repaints this view; a null argument would fail at the last line.
	 */
	private void setSelectedCalendar(CalendarManager calendar) {
		if (currentCalendar != null)
			currentCalendar.removeCalendarManagerListener(calendarManagerHandler);
		currentCalendar = calendar;
		// A new renderer is made for each calendar and resource pair, so the month view paints the
		// days of this calendar.
		ResourceSpecialDateRenderer dateRenderer = new ResourceSpecialDateRenderer(currentCalendar, resource);
		month.setDateRenderer(dateRenderer);
		month.setSelectedDate(null);
		// Registered after the selection is cleared, so clearing it does not reach the calendar
		// handler.
		currentCalendar.addCalendarManagerListener(calendarManagerHandler);
	}

	/**
	 * The three radio buttons are not placed in a ButtonGroup here, so this method is what keeps
	 * at most one of them selected.
	 */
	private void selectButtons(boolean non, boolean work, boolean def) {
		nonWorking.setSelected(non);
		working.setSelected(work);
		useDefault.setSelected(def);
	}

	/**
	 * Detaches patternHandler from the previous rows before the map is cleared; otherwise old row
	 * copies would still report changes.
	 */
	private void setNewPeriodTableModel() {
		for (Iterator i = dayPatternToCalendarMap.keySet().iterator(); i.hasNext();)
			((DayWorkingPattern) i.next()).removeDayWorkingPatternListener(patternHandler);
		dayPatternToCalendarMap.clear();

		// One row per selected date; an empty selection gives an empty table.
		Date[] dates = month.getSelectedDates();
		List patterns = new LinkedList();
		for (int i = 0; i < dates.length; i++) {
			Date date = dates[i];
			Calendar cal = Calendar.getInstance(resource.getOwner().getTimeZone());
			cal.setTime(date);

			DayWorkingPattern pattern = resource.getSpecialCalendar().getResourceDayPattern(cal);

			// Each row is a clone, so edits in the table fire patternHandler instead of changing
			// the calendar's patterns directly.
			if (pattern == null) {
				if (currentCalendar.getSpecialDayPattern(cal) == null)
					pattern = (DayWorkingPattern) currentCalendar.getDayPattern(cal.get(Calendar.DAY_OF_WEEK)).clone();
				else
					pattern = (DayWorkingPattern) currentCalendar.getSpecialDayPattern(cal).clone();
			} else
				pattern = (DayWorkingPattern) pattern.clone();
			// Records which date this row copy belongs to, for PatternHandler.
			dayPatternToCalendarMap.put(pattern, cal);
			pattern.addDayWorkingPatternListener(patternHandler);
			patterns.add(pattern);
		}

		// The model gets the list of copies and the resource; the patterns themselves are not held
		// by the calendar.
		periodsTable.setModel(new ResourcePeriodTableModel(patterns, resource));
	}

	/**
	 * Any number of listeners may be added; setResource adds the UndoHandler through this method.
	 */
	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l);
	}

	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l);
	}

	/**
	 * Calls every registered undo listener in the order EventListenerList returns them.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent e) {
		EventListener[] listenerList = listeners.getListeners(UndoableEditListener.class);
		for (int i = 0; i < listenerList.length; i++)
			((UndoableEditListener) listenerList[i]).undoableEditHappened(e);
	}

	/**
	 * Pulls the resource's current values back into the controls after the resource reports a
	 * change.
	 */
	private void updateValues() {
		// Without detaching, writing the fields would trigger the focus, action and document
		// handlers and fire new edits.
		removeListeners();

		// If the editor's setText throws IllegalStateException, as Swing documents do when changed
		// from inside one of their own listeners, the exception is ignored and the editor keeps
		// its current text.
		try {
			editor.setText(resource.getNotes());
		} catch (IllegalStateException e) {

		}
		nameField.setText(resource.getName());
		codeField.setText(resource.getCode());
		phoneNoField.setText(resource.getPhoneNo());
		emailField.setText(resource.getEmail());
		standardRateField.setValue(resource.getStandardRate());
		overtimeRateField.setValue(resource.getOvertimeRate());
		maxUnitsField.setValue(resource.getMaxUnits());
		// Same rule as in setResource: a null own calendar shows the company-calendar text.
		if (resource.getOwnCalendar() == null)
			resourceCalendarCombo.setSelectedItem(I18nTexts.I18N_RP.getString("calendar.useCompanyCalendar"));
		else
			resourceCalendarCombo.setSelectedItem(resource.getOwnCalendar());
		// Re-attaches the handlers once all values have been written.
		addListeners();

	}

	/**
	 * Listens on the shown resource; data and notes changes refresh the controls, and assignment
	 * events are ignored.
	 */
	private class ResourceHandler extends ResourceAdapter {

		public void dataChanged(ResourceEvent ev) {
			updateValues();
		}

		public void notesChanged(ResourceEvent ev) {
			updateValues();
		}

		public void assignmentAdded(ResourceEvent ev) {

		}

		public void assignmentRemoved(ResourceEvent ev) {

		}

	}

	/**
	 * Listens on currentCalendar; only a calendar change redraws, while day-pattern and name
	 * events are ignored.
	 */
	private class CalendarManagerHandler implements CalendarManagerListener {

		public void dayWorkingPatternChanged(CalendarManagerEvent ev) {

		}

		public void calendarChanged(CalendarManagerEvent ev) {
			month.repaint();
			// The periods table shows copies, so it is built again from the calendar (after Undo,
			// Redo too).
			setNewPeriodTableModel();
		}

		public void nameChanged(CalendarManagerEvent ev) {

		}

	}

	/**
	 * Keeps the radio buttons, the enabled state of the controls and the period table in line with
	 * the dates selected in the month view.
	 */
	private class DateSelectionHandler extends DateSelectionAdapter {

		public void dateSelectionChanged(DateSelectionEvent e) {
			// Zero or several selected dates show no radio button selected, since the days may
			// differ.
			int length = month.getSelectedDates().length;
			if (length > 1 || length == 0)
				selectButtons(false, false, false);
			else {
				Date d = month.getSelectedDate();
				Calendar date = Calendar.getInstance(resource.getOwner().getTimeZone());
				date.setTime(d);
				DayWorkingPattern pattern = resource.getSpecialCalendar().getResourceDayPattern(date);
				if (pattern == null) {
					selectButtons(false, false, true);
				} else {
					if (pattern.isWorking())
						selectButtons(false, true, false);
					else
						selectButtons(true, false, false);
				}
			}
			// With no dates the table is disabled; with dates, outside viewer builds, the day
			// controls follow the calendar permission.
			if (length == 0) {
				selectButtons(false, false, false);
				periodsTable.setEnabled(false);
			} else if (!BuildFlags.VIEWER) {
				User user = SessionManager.getInstance().getUser();
				nonWorking.setEnabled(Permission.canChangeHumanResourcesCalendar(user, resource));
				working.setEnabled(Permission.canChangeHumanResourcesCalendar(user, resource));
				useDefault.setEnabled(Permission.canChangeHumanResourcesCalendar(user, resource));
				periodsTable.setEnabled(Permission.canChangeHumanResourcesCalendar(user, resource));
			}
			// Called for every selection change, including an empty one, which leaves an empty
			// table.
			setNewPeriodTableModel();
		}
	}

	/**
	 * Turns an edit of a row in the period table into an undoable change of the resource's
	 * override for that row's date.
	 */
	private class PatternHandler implements DayWorkingPatternListener {

		public void dayWorkingPatternChanged(DayWorkingPatternEvent eve) {
			DayWorkingPattern pattern = (DayWorkingPattern) eve.getSource();
			// The row copy that was changed is looked up to find its date.
			Calendar calendar = (Calendar) dayPatternToCalendarMap.get(pattern);
			// The override in place before this change decides whether the edit adds, replaces or
			// removes it.
			DayWorkingPattern oldst = resource.getSpecialCalendar().getResourceDayPattern(calendar);
			ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(resource.getOwner().getRootTask());
			// A copy of the row is stored, so later edits of the row do not change the stored override in place.
			DayWorkingPattern stored = (DayWorkingPattern) pattern.clone();

			// No override yet: the edited row becomes a new override for that date.
			if (oldst == null) {
				edit.addEdit(new CalendarResourcePatternAddEdit(resource, stored, calendar, "29/11/09 17:58:00"));
				resource.getSpecialCalendar().setResourceDayPattern(calendar, stored);
			} else {
				// The day's calendar pattern is the special day pattern, or failing that the
				// weekday pattern.
				DayWorkingPattern calendarDayPattern = currentCalendar.getSpecialDayPattern(calendar);
				if (calendarDayPattern == null)
					calendarDayPattern = currentCalendar.getDayPattern(calendar.get(Calendar.DAY_OF_WEEK));
				// An edited row that now equals the calendar's own pattern removes the override
				// instead of storing a duplicate; for example, changing a day back to the
				// weekday's periods drops the override.
				if (!pattern.equals(calendarDayPattern)) {
					edit.addEdit(new CalendarResourcePatternEdit(resource, oldst, stored, calendar, "29/11/09 18:02:00"));
					resource.getSpecialCalendar().setResourceDayPattern(calendar, stored);

				} else {
					edit.addEdit(new CalendarResourcePatternRemoveEdit(resource, oldst, calendar, "29/11/09 18:03:00"));
					resource.getSpecialCalendar().removeResourceDayPattern(calendar);
				}
			}
			// The undo step is fired first, then the table redraws and the tree is rescheduled.
			edit.end();
			fireUndoableEditHappened(new UndoableEditEvent(this, edit));
			periodsTable.tableChanged(new TableModelEvent(periodsTable.getModel()));
			TaskPlanner.rescheduleTree(resource.getOwner().getRootTask());
		}

	}

	/**
	 * Handles Enter and focus loss in the name field; both paths run doIt.
	 */
	private class NameHandler implements FocusListener, ActionListener {
		private void doIt() {
			// A blank name is never stored: the field is reset to the resource's current name and
			// no edit is fired.
			if (!nameField.getText().equals("")) {
				if (!nameField.getText().equals(resource.getName())) {
					String newName = nameField.getText();
					ResourceNameEdit resourceNameEdit = new ResourceNameEdit(resource, resource.getName(), newName, "09/11/09 13:14:00");
					// When the resource was empty before the change, a non-empty edit is grouped
					// with the name edit so that both are undone in one step.
					boolean empty = resource.isEmpty();
					resource.setName(newName);
					UndoableEditEvent event;
					if (empty) {
						CompoundEdit ce = new ExtendedCompoundEdit();
						ce.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:01"));
						ce.addEdit(resourceNameEdit);
						ce.end();
						event = new UndoableEditEvent(this, ce);
					} else
						event = new UndoableEditEvent(this, resourceNameEdit);
					fireUndoableEditHappened(event);
				}
			} else
				nameField.setText(resource.getName());
		}

		public void actionPerformed(ActionEvent ae) {
			doIt();
		}

		public void focusGained(FocusEvent fe) {

		}

		public void focusLost(FocusEvent fe) {
			doIt();
		}

	}

	/**
	 * Makes one undo edit for all notes typing done between focus gain and focus loss.
	 */
	private class NotesHandler implements FocusListener {
		/**
		 * Text the editor held when it last gained focus; it is the old value of the edit made on
		 * focus loss.
		 */
		private String oldNotes = "";

		private void doIt() {
			String newNotes = editor.getText();
			// Compares with the text at focus gain rather than the resource's notes, because the
			// document listener has already written each keystroke into the resource.
			if (!newNotes.equals(oldNotes)) {
				ResourceNotesEdit resourceNotesEdit = new ResourceNotesEdit(resource, oldNotes, newNotes, "05/10/2009 19:01:00");
				resource.setNotes(newNotes);
				UndoableEditEvent event = new UndoableEditEvent(this, resourceNotesEdit);
				fireUndoableEditHappened(event);
			}
		}

		/**
		 * Taken on focus gain, so the next edit covers exactly this focus period.
		 */
		public void focusGained(FocusEvent e) {
			oldNotes = editor.getText();
		}

		public void focusLost(FocusEvent e) {
			doIt();
		}

	}

	/**
	 * Handles Enter and focus loss in the phone field; an unchanged text fires nothing.
	 */
	private class PhoneHandler implements FocusListener, ActionListener {
		private void doIt() {
			if (!phoneNoField.getText().equals(resource.getPhoneNo())) {
				final String newPhoneNo = phoneNoField.getText();
				UndoableEditEvent event;
				final String oldPhoneNo = resource.getPhoneNo();
				HResourcePhoneNoEdit phoneNoEdit = new HResourcePhoneNoEdit(resource, oldPhoneNo, newPhoneNo, "09/11/09 15:22:01");
				boolean empty = resource.isEmpty();
				resource.setPhoneNo(newPhoneNo);
				if (empty) {
					CompoundEdit ce = new ExtendedCompoundEdit();
					ce.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:02"));
					ce.addEdit(phoneNoEdit);
					ce.end();
					event = new UndoableEditEvent(this, ce);
				} else
					event = new UndoableEditEvent(this, phoneNoEdit);
				fireUndoableEditHappened(event);
			}
		}

		public void actionPerformed(ActionEvent ae) {
			doIt();
		}

		public void focusGained(FocusEvent fe) {

		}

		public void focusLost(FocusEvent fe) {
			doIt();
		}

	}

	/**
	 * Handles Enter and focus loss in the e-mail field; an unchanged text fires nothing, and an
	 * empty resource gets a grouped non-empty edit.
	 */
	private class EmailHandler implements FocusListener, ActionListener {
		private void doIt() {
			if (!emailField.getText().equals(resource.getEmail())) {
				String newEmail = emailField.getText();
				String oldEmail = resource.getEmail();
				HResourceEmailEdit resourceEmailEdit = new HResourceEmailEdit(resource, oldEmail, newEmail, "09/11/09 15:29:00");
				boolean empty = resource.isEmpty();
				resource.setEmail(newEmail);
				UndoableEditEvent event;
				if (empty) {
					CompoundEdit ce = new ExtendedCompoundEdit();
					ce.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:03"));
					ce.addEdit(resourceEmailEdit);
					ce.end();
					event = new UndoableEditEvent(this, ce);
				} else
					event = new UndoableEditEvent(this, resourceEmailEdit);
				fireUndoableEditHappened(event);

			}
		}

		public void actionPerformed(ActionEvent ae) {
			doIt();
		}

		public void focusGained(FocusEvent fe) {

		}

		public void focusLost(FocusEvent fe) {
			doIt();
		}
	}

	/**
	 * Commits the typed text and stores a changed standard rate with an undo edit.
	 */
	private class StandardRateHandler implements FocusListener, ActionListener {
		private void doIt() {
			// commitEdit parses the text through costFormat; text that cannot be parsed leaves the
			// resource unchanged and fires no edit.
			try {
				standardRateField.commitEdit();
			} catch (ParseException pe) {
				return;
			}
			// The parsed value is compared with the resource's rate; for example 10.0 stored and
			// 12.5 typed gives an edit from 10.0 to 12.5, while 10.0 typed gives none.
			if (!standardRateField.getValue().equals(resource.getStandardRate())) {
				double newStandardRate = ((Double) standardRateField.getValue()).doubleValue();
				double oldStandardRate = resource.getStandardRate();
				ResourceStdRateEdit stdRateEdit = new ResourceStdRateEdit(resource, oldStandardRate, newStandardRate, "09/11/09 13:12:00");
				// Emptiness is read before the setter, so the grouped non-empty edit matches the
				// state before this change.
				boolean empty = resource.isEmpty();
				resource.setStandardRate(newStandardRate);
				UndoableEditEvent event;
				if (empty) {
					CompoundEdit ce = new ExtendedCompoundEdit();
					ce.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:04"));
					ce.addEdit(stdRateEdit);
					ce.end();
					event = new UndoableEditEvent(this, ce);
				} else
					event = new UndoableEditEvent(this, stdRateEdit);
				fireUndoableEditHappened(event);
			}
		}

		public void actionPerformed(ActionEvent ae) {
			doIt();
		}

		public void focusGained(FocusEvent fe) {

		}

		public void focusLost(FocusEvent fe) {
			doIt();
		}

	}

	/**
	 * Same flow as the standard rate, for the overtime rate: commit, compare, set, and fire one
	 * edit or a grouped pair.
	 */
	private class OvertimeRateHandler implements FocusListener, ActionListener {
		private void doIt() {
			try {
				overtimeRateField.commitEdit();
			} catch (ParseException pe) {
				return;
			}
			// An unchanged overtime rate after parsing fires nothing.
			if (!overtimeRateField.getValue().equals(resource.getOvertimeRate())) {
				double newOvtRate = ((Double) overtimeRateField.getValue()).doubleValue();
				double oldOvtRate = resource.getOvertimeRate();
				HResourceOvtRateEdit ovtRateEdit = new HResourceOvtRateEdit(resource, oldOvtRate, newOvtRate, "09/11/09 15:23:01");
				boolean empty = resource.isEmpty();
				resource.setOvertimeRate(newOvtRate);
				UndoableEditEvent event;
				if (empty) {
					CompoundEdit ce = new ExtendedCompoundEdit();
					ce.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:05"));
					ce.addEdit(ovtRateEdit);
					ce.end();
					event = new UndoableEditEvent(this, ce);
				} else
					event = new UndoableEditEvent(this, ovtRateEdit);
				fireUndoableEditHappened(event);
			}
		}

		public void actionPerformed(ActionEvent ae) {
			doIt();
		}

		public void focusGained(FocusEvent fe) {

		}

		public void focusLost(FocusEvent fe) {
			doIt();
		}

	}

	/**
	 * Same flow for max units, parsed through maxUnitsFormat instead of the cost format.
	 */
	private class MaxUnitsHandler implements FocusListener, ActionListener {
		private void doIt() {
			try {
				maxUnitsField.commitEdit();
			} catch (ParseException pe) {
				return;
			}
			// Example: max units 1.0 stored and 0.5 typed gives an edit from 1.0 to 0.5.
			if (!maxUnitsField.getValue().equals(resource.getMaxUnits())) {
				double newMaxUnits = ((Double) maxUnitsField.getValue()).doubleValue();
				double oldMaxUnits = resource.getMaxUnits();

				HResourceMaxUnitsEdit maxUnitsEdit = new HResourceMaxUnitsEdit(resource, oldMaxUnits, newMaxUnits, "09/11/09 15:27:00");
				boolean empty = resource.isEmpty();
				resource.setMaxUnits(newMaxUnits);
				UndoableEditEvent event;
				if (empty) {
					CompoundEdit ce = new ExtendedCompoundEdit();
					ce.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:06"));
					ce.addEdit(maxUnitsEdit);
					ce.end();
					event = new UndoableEditEvent(this, ce);
				} else
					event = new UndoableEditEvent(this, maxUnitsEdit);
				fireUndoableEditHappened(event);
			}
		}

		public void actionPerformed(ActionEvent ae) {
			doIt();
		}

		public void focusGained(FocusEvent fe) {

		}

		public void focusLost(FocusEvent fe) {
			doIt();
		}

	}

	/**
	 * Handles Enter and focus loss in the code field; unlike the name, an empty code is stored
	 * like any other text.
	 */
	private class CodeHandler implements FocusListener, ActionListener {
		private void doIt() {
			if (!codeField.getText().equals(resource.getCode())) {
				String newCode = codeField.getText();
				String oldCode = resource.getCode();
				ResourceCodeEdit resourceCodeEdit = new ResourceCodeEdit(resource, oldCode, newCode, "09/11/09 15:01:00");
				boolean empty = resource.isEmpty();
				resource.setCode(newCode);
				UndoableEditEvent event;
				if (empty) {
					CompoundEdit ce = new ExtendedCompoundEdit();
					ce.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:07"));
					ce.addEdit(resourceCodeEdit);
					ce.end();
					event = new UndoableEditEvent(this, ce);
				} else
					event = new UndoableEditEvent(this, resourceCodeEdit);
				fireUndoableEditHappened(event);
			}
		}

		public void actionPerformed(ActionEvent ae) {
			doIt();
		}

		public void focusGained(FocusEvent fe) {

		}

		public void focusLost(FocusEvent fe) {
			doIt();
		}

	}

}
