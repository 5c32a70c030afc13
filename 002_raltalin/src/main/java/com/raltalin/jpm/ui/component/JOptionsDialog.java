/*
 * Builds a modal options dialog with five tabs (schedule, view, colors, email, startup) over the
 * settings of a company's current task, the UIManager and ViewerManager singletons, the
 * EmailManager, the application configuration and the Gantt chart's colour configuration. Each tab
 * has its own Restore defaults, OK and Cancel buttons, and OK writes only that tab's widgets to
 * its store before hiding the whole dialog. The colour tab instead writes each pick straight into
 * the live chart configuration, and its Cancel rolls the colours back to a saved snapshot.
 * update() reloads the other tabs' widgets from their stores so the same instance can be shown
 * again, and selectPanel opens a tab by the index constants below. Construction needs a running
 * application workspace, because the colour tab reads the Gantt view from it.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nManager;
import com.raltalin.jpm.mail.EmailManager;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.ViewerManager;
import com.raltalin.jpm.ui.component.model.AbstractPeriodTableModel;
import com.raltalin.jpm.ui.component.model.PeriodTableModel;
import com.raltalin.jpm.ui.component.util.ProjectSlackFormat;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.treetablechart.JArea;
import com.raltalin.jpm.ui.treetablechart.chart.ChartUIConfiguration;
import com.raltalin.util.ColorChooserNoHSB;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

/**
 * Keeps one field per editable widget because the widgets are built inside the create*Pane methods
 * but are read later by update() and by the OK handlers.
 */
public class JOptionsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Tab indexes for selectPanel: they match the order in which createContent adds the tabs, so
	 * reordering the tabs means renumbering these.
	 */
	public static final int SCHEDULE = 0;
	public static final int VIEW     = 1;
	public static final int COLORS   = 2;
	public static final int EMAIL    = 3;
	public static final int STARTUP  = 4;
	
	/**
	 * Schedule tab widgets, created in createSchedulePane and refilled by update(). The spinners
	 * hold hours, while the duration manager stores milliseconds.
	 */
	private JComboBox       dateFormatCombo;
	private JLabel          dateSampleLabel;
	private JSpinner        hoursPerDaySpinner;
	private JSpinner        hoursPerWeekSpinner;
	private JFormattedTextField slackField;
	private JComboBox       durationCombo;
	private JTextField      currencyTextField;
	
	/**
	 * Its model holds exactly one DayWorkingPattern, and schedule OK reads it back from index 0 as
	 * the task's custom pattern.
	 */
	private JAbstractPeriodTable programTable;
	private JCheckBox useTaskCalendar;
	
	/**
	 * View tab check boxes, one per UIManager display flag. The view OK writes them back under the
	 * same names.
	 */
	private JCheckBox projectStartLine;
	private JCheckBox projectEstimatedStartLine;
	private JCheckBox currentDateLine;
	private JCheckBox projectFinishLine;
	private JCheckBox focusPoint;
	
	private JCheckBox showSelection;
	private JCheckBox showHorizontalGrid;
	private JCheckBox showVerticalGrid;
	private JCheckBox showNonWorking;
	
	private JCheckBox showTaskId;
	private JCheckBox showTaskName;
	private JCheckBox showAssignmentCode;
	private JCheckBox showProjectCode;
	private JCheckBox showTaskDuration;
	private JCheckBox showTaskWork;
	private JCheckBox showTaskCompletion;
	private JCheckBox showTaskStart;
	private JCheckBox showTaskEnd;
	private JCheckBox showAssignmentName;
	private JCheckBox showProjectRoot;
	private JCheckBox showTaskOutline;
	/**
	 * Unlike the other view flags, this one is read from and written to ViewerManager, not
	 * UIManager.
	 */
	private JCheckBox showRateInViewer;
	
	/**
	 * Startup tab widgets, backed by ConfigurationSetting entries. The titled border tells the
	 * user they apply after a restart.
	 */
	private JCheckBox welcome;
	private JCheckBox update;
	private JCheckBox networkLocking;
	private JComboBox languagesCombo;
	
	/**
	 * Email tab widgets, filled from EmailManager and written back to it, then persisted with
	 * storeSettings(), on the email OK.
	 */
	private JTextField emailFromField;
	private JTextField emailHostField;
	private JTextArea emailTextField;
	private JTextField emailPortField;
	private JPasswordField   emailPasswordField;
	private JCheckBox authentication;
	private JCheckBox ssl;
	private JTextField emailUsernameField;
	private JLabel emailUsernameLabel;
	private JLabel emailPasswordLabel;
	private JCheckBox   attachICalendar;
	private JLabel iCalendarModeLabel;
	/**
	 * Shown and enabled only while attachICalendar is checked. The check box listener toggles it
	 * together with the two radio buttons.
	 */
	JPanel icalendarPanel;
	private JRadioButton eventRadioButton;
	private JRadioButton todoRadioButton;
	
	/**
	 * Formats and parses the slack field. It is bound to the current task when the schedule tab is
	 * built.
	 */
	private ProjectSlackFormat durationFormat;
	/**
	 * Supplies the current task (durations, slack, custom pattern) and the root task (currency).
	 * setCompany swaps it without touching the widgets, so update() must follow before they show
	 * the new company.
	 */
	private Company company;
	
	/**
	 * Set by createContent so the colour tab's own Restore defaults button can reach
	 * restoreDefaults through the outer instance.
	 */
	private BarCustomizePanel barCustomizePanel;
	
	private JTabbedPane tabbsPanel;
	
	/**
	 * Builds all five tabs once, then packs to their preferred sizes and fixes the size. The
	 * dialog is modal (third super argument), so setVisible(true) blocks the caller until a button
	 * hides it.
	 */
	public JOptionsDialog(JFrame       frame,
  	                      Company company) 
	{
		super(frame, I18nTexts.I18N_ACTIONS.getString("settings.options"), true);
		this.company = company;
		
		// The content must be added before pack(), because pack sizes the dialog from its
		// children's preferred sizes.
		getContentPane().add(createContent());
		pack();
		setResizable(false);
		setLocationRelativeTo(frame);
	}
	
	/**
	 * Copies current values from every store back into the schedule, view, startup and email
	 * widgets, discarding edits left from a cancelled showing. The colour tab is not touched here,
	 * since it keeps its own snapshot. Call this before showing the dialog again.
	 */
	public void update()
	{
		dateFormatCombo.setSelectedItem(UIManager.getInstance().getDateFormat());
		// The duration manager's values are divided by 3.6E06, the number of milliseconds in an
		// hour: a stored day of 28,800,000 gives 8.0 hours in the spinner.
		Double dayHours = new Double(company.getCurrentTask().getDurationManager().getDuration(DurationManager.DAY) / 3.6E06);
		Double weekHours = new Double(company.getCurrentTask().getDurationManager().getDuration(DurationManager.WEEK) / 3.6E06);
		hoursPerDaySpinner.setValue(dayHours);
		hoursPerWeekSpinner.setValue(weekHours);
		slackField.setValue(company.getCurrentTask().getCriticalSlackLimit());
		durationCombo.setSelectedItem(company.getCurrentTask().getDurationManager().getDefaultUnit());
		currencyTextField.setText(company.getRootTask().getCurrencyUnit());
		
		List list = new LinkedList();
		// The table edits a clone of the task's pattern, so changes in the table reach the task
		// only when schedule OK calls setCustomPattern.
		list.add((DayWorkingPattern) company.getCurrentTask().getCustomPattern().clone());
		// This also replaces the placeholder pattern that createSchedulePane put in the table, so
		// the task's own pattern appears only after update() has run.
		programTable.setModel(new PeriodTableModel(list));
		useTaskCalendar.setSelected(company.getCurrentTask().isForcedWorking());
		
		UIManager instance = UIManager.getInstance();
		
		projectStartLine.setSelected(instance.isShowProjectStart());
		projectEstimatedStartLine.setSelected(instance.isShowProjectEstimatedStart());
		projectFinishLine.setSelected(instance.isShowProjectFinish());
		currentDateLine.setSelected(instance.isShowCurrentDate());
		focusPoint.setSelected(instance.isShowFocusPoint());
		
		showSelection.setSelected(instance.isShowSelection());
		showHorizontalGrid.setSelected(instance.isShowHorizontalGrid());
		showVerticalGrid.setSelected(instance.isShowVerticalGrid());
		showNonWorking.setSelected(instance.isShowNonWorking());

		showTaskId.setSelected(instance.isShowTaskId());
		showTaskName.setSelected(instance.isShowTaskName());
		showProjectCode.setSelected(instance.isShowProjectCode());
		showTaskDuration.setSelected(instance.isShowTaskDuration());
		showTaskWork.setSelected(instance.isShowTaskWork());
		showTaskCompletion.setSelected(instance.isShowTaskCompletion());
		showTaskStart.setSelected(instance.isShowTaskStart());
		showTaskEnd.setSelected(instance.isShowTaskEnd());
		showAssignmentName.setSelected(instance.isShowAssignmentName());
		showAssignmentCode.setSelected(instance.isShowAssignmentCode());
		showProjectRoot.setSelected(instance.isShowProjectRoot());
		showTaskOutline.setSelected(instance.isShowTaskOutline());
		showRateInViewer.setSelected(ViewerManager.getInstance().isShowRate());
		
		// Each flag is read through its toString() and Boolean.valueOf, so the stored object may
		// be a Boolean or a String. Only "true" in any case yields true, and a null entry would
		// throw here.
		welcome.setSelected(Boolean.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.STARTUP_WELCOME).toString()).booleanValue());
		update.setSelected(Boolean.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.STARTUP_UPDATE).toString()).booleanValue());
		networkLocking.setSelected(Boolean.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.NETWORK_LOCKING).toString()).booleanValue());
		// A null LOCALE entry means the system locale. Here the combo then shows
		// Locale.getDefault(), not the null entry that Restore defaults selects.
		Locale value = (Locale) SwingCommon.getConfiguration().getValue(ConfigurationSetting.LOCALE);
		// Selecting a language fires the combo's item listener, which replaces EmailManager's
		// default text. The reload and refresh just below then run after it.
		languagesCombo.setSelectedItem(value == null ? Locale.getDefault() : value);
		// Settings are reloaded before refreshEmailSettings so the text fields show the stored
		// values, not edits from an earlier, cancelled showing.
		EmailManager.getInstance().loadSettings();
		refreshEmailSettings();
	}

	/**
	 * Returns the application's current pattern first, followed by the default locale's SHORT,
	 * MEDIUM, LONG and FULL date-time patterns. Nothing removes duplicates, so a current pattern
	 * equal to one of those four appears twice.
	 */
	private String[] createDateFormats() 
	{
		List list = new LinkedList();
		list.add(UIManager.getInstance().getDateFormat());
		// toPattern exists only on SimpleDateFormat, so the factory result is cast to it.
		list.add(((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)).toPattern());
		list.add(((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)).toPattern());
		list.add(((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG)).toPattern());
		list.add(((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)).toPattern());
		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * Builds the schedule tab as a grid: labelled fields in columns 0 and 1, a vertical separator
	 * in column 2, the working-pattern table in column 3 and the buttons in row 8. Its OK applies
	 * the values to the current task and reschedules it.
	 */
	private JPanel createSchedulePane()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		
		// Seeds the gray sample with the current time in the current pattern. The combo listener
		// below keeps it in step with later choices.
		dateSampleLabel = new JLabel("(" + new SimpleDateFormat(UIManager.getInstance().getDateFormat()).format(new Date()) + ")");
		dateSampleLabel.setForeground(Color.GRAY);
		// Editable, so a user may type any pattern, and OK validates the text before storing it.
		dateFormatCombo = new JComboBox(createDateFormats());
		dateFormatCombo.setEditable(true);
		// Refreshes the gray sample text under the combo so it shows the current time in the
		// chosen pattern. Both the old and the new item come here, and either may be a typed
		// invalid pattern: that one leaves the sample as it is, and OK refuses it.
		dateFormatCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				try {
					dateSampleLabel.setText("(" + new SimpleDateFormat(ev.getItem().toString()).format(new Date()) + ")");
				} catch(IllegalArgumentException ex) {
					Common.logException("Error:", ex);
				}
			}
		});
		dateFormatCombo.setSelectedItem(UIManager.getInstance().getDateFormat());
		
		// Same millisecond-to-hour conversion as in update(): a week of 144,000,000 ms becomes
		// 40.0 hours.
		Double dayHours = new Double(company.getCurrentTask().getDurationManager().getDuration(DurationManager.DAY) / 3.6E06);
		Double weekHours = new Double(company.getCurrentTask().getDurationManager().getDuration(DurationManager.WEEK) / 3.6E06);
        Double minimum = new Double(0.1);
        Double maximum = new Double(24.);
        Double weekMaximum = new Double(168.);
        Double stepSize = new Double(1.);
        // SpinnerNumberModel's constructor throws IllegalArgumentException unless the value lies
        // between minimum and maximum. The task's day must therefore be 0.1 to 24 hours and its
        // week 0.1 to 168 hours when the dialog is built.
        hoursPerDaySpinner  = new JSpinner(new SpinnerNumberModel(dayHours,  minimum, maximum,     stepSize));
        hoursPerWeekSpinner = new JSpinner(new SpinnerNumberModel(weekHours, minimum, weekMaximum, stepSize));
		
		// The slack value is shown and parsed through ProjectSlackFormat wrapped in an
		// InternationalFormatter, so the text follows that format's rules for the current task.
		slackField = new JFormattedTextField();
		slackField.setColumns(3);
		slackField.setHorizontalAlignment(SwingConstants.RIGHT);
		durationFormat = new ProjectSlackFormat();
		durationFormat.setProject(company.getCurrentTask());
		slackField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(durationFormat)));
		slackField.setValue(company.getCurrentTask().getCriticalSlackLimit());
		
		// The unit list and the default unit both come from the current task's duration manager,
		// so the selected item is one of the listed units.
		durationCombo = new JComboBox(company.getCurrentTask().getDurationManager().getUnits());
		durationCombo.setSelectedItem(company.getCurrentTask().getDurationManager().getDefaultUnit());
		// Currency is kept on the root task, unlike the other values on this tab, which come from
		// the current task.
		currencyTextField = new JTextField(company.getRootTask().getCurrencyUnit(), 3);
		
		programTable = new JPeriodTable();
		List list = new LinkedList();
		// A freshly created custom pattern fills the table until update() swaps in a clone of the
		// task's own pattern.
		list.add(CalendarManager.createCustomDayWorkingPattern());
		programTable.setModel(new PeriodTableModel(list));
		useTaskCalendar = new JCheckBox(I18nTexts.I18N_RP.getString("forceResourcesAsDefault"));
		useTaskCalendar.setSelected(company.getCurrentTask().isForcedWorking());
		
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("dateFormat") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(dateFormatCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 4, 0, 4), 0, 0));
		panel.add(dateSampleLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 4, 4, 4), 0, 0));
		
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("hoursPerDay") + ":"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(hoursPerDaySpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("hoursPerWeek") + ":"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(hoursPerWeekSpinner, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		panel.add(new JLabel(I18nTexts.I18N_RP.getString("slackForCriticalTasks") + ":"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(slackField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("durationUnits") + ":"), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(durationCombo, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		panel.add(new JLabel(I18nTexts.I18N_RP.getString("currencyUnits") + ":"), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(currencyTextField, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(useTaskCalendar, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		
		// A 2x2 etched panel, stretched by VERTICAL fill over rows 0 to 7, draws the separator
		// line between the fields and the table.
		JPanel etchedPanel = new JPanel();
		etchedPanel.setBorder(BorderFactory.createEtchedBorder());
		Dimension d = new Dimension(2, 2);
		etchedPanel.setMinimumSize(d);
		etchedPanel.setMaximumSize(d);
		etchedPanel.setPreferredSize(d);
		
		panel.add(etchedPanel, new GridBagConstraints(2, 0, 1, 8, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL, insets, 0, 0));
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("defineCustomProgram") + ":"), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		
		// The scroll pane's fixed 100x110 size bounds the table, because GridBagLayout would
		// otherwise size it to the table's full preferred height.
		JScrollPane scrollPane = new JScrollPane(programTable);
		scrollPane.setMinimumSize(new Dimension(100, 110));
		scrollPane.setPreferredSize(new Dimension(100, 110));
		panel.add(scrollPane, new GridBagConstraints(3, 1, 1, 7, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
			
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		// Resets the widgets only. Nothing reaches the task until OK is pressed.
		JButton defaultButton = new JButton(I18nTexts.I18N_RP.getString("restoreDefaults"));
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 is the pattern that was current when the dialog was built (see
				// createDateFormats), not a fixed factory value.
				dateFormatCombo.setSelectedIndex(0);
				durationCombo.setSelectedItem(company.getCurrentTask().getDurationManager().getDefaultUnit());
				// Unlike the other fields, which reload values from the current task, the currency
				// takes CurrencyManager's default.
				currencyTextField.setText(CurrencyManager.getDefaultCurrency());
				Double dayHours = new Double(company.getCurrentTask().getDurationManager().getDuration(DurationManager.DAY) / 3.6E06);
				Double weekHours = new Double(company.getCurrentTask().getDurationManager().getDuration(DurationManager.WEEK) / 3.6E06);
				hoursPerDaySpinner.setValue(dayHours);
				hoursPerWeekSpinner.setValue(weekHours);
				
				List list = new LinkedList();
				list.add(CalendarManager.createCustomDayWorkingPattern());
				programTable.setModel(new PeriodTableModel(list));
				useTaskCalendar.setSelected(false);
				slackField.setValue(company.getCurrentTask().getCriticalSlackLimit());
			}});
		
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}});
		
		// Applies the whole tab to the current task and reschedules. An invalid date pattern
		// aborts before anything is written, so a failed OK leaves every store unchanged.
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Building the SimpleDateFormat is only a check: it throws
					// IllegalArgumentException on a malformed pattern such as one with an unquoted
					// letter it does not know.
					new SimpleDateFormat(dateFormatCombo.getSelectedItem().toString());
				} catch(Exception ex) {
					Common.logException("Error:", ex);
					JOptionPane.showMessageDialog(JOptionsDialog.this, I18nTexts.I18N_MESSAGES.getString("invalidDateFormat.message"), I18nTexts.I18N_MESSAGES.getString("invalidDateFormat.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				UIManager.getInstance().setDateFormat(dateFormatCombo.getSelectedItem().toString());
				
				company.getCurrentTask().getDurationManager().setDefaultUnit((String) durationCombo.getSelectedItem());
				// Hours go back to milliseconds, truncated by the long cast: 7.5 hours becomes
				// 27,000,000. The cast to Double holds because the spinner models were built with
				// Double values.
				company.getCurrentTask().getDurationManager().setDuration(DurationManager.DAY,  (long) (((Double) hoursPerDaySpinner.getValue()). doubleValue() * 3.6E06));
				company.getCurrentTask().getDurationManager().setDuration(DurationManager.WEEK, (long) (((Double) hoursPerWeekSpinner.getValue()).doubleValue() * 3.6E06));
				company.getRootTask().setCurrencyUnit(currencyTextField.getText());
				// Takes the first and only pattern from the table model, the clone placed there by
				// update() or Restore defaults, as it was edited.
				company.getCurrentTask().setCustomPattern((DayWorkingPattern) ((AbstractPeriodTableModel)programTable.getModel()).getDayPatterns().get(0));
				company.getCurrentTask().setForcedWorking(useTaskCalendar.isSelected());
				// The cast requires the slack field's value to be a Long at this point.
				company.getCurrentTask().setCriticalSlackLimit(((Long) slackField.getValue()).longValue());
				
				// Rescheduling runs after all the new durations, pattern and slack are stored, so
				// the plan is computed from the new settings before the repaint.
				TaskPlanner.rescheduleTree(company.getCurrentTask());
				setVisible(false);
				SwingCommon.getApplication().getWorkspace().getJProject().repaint();
			}});
		
		buttonPanel.add(defaultButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		// Weight 1 with SOUTH anchor pushes the button row to the bottom of any spare space in the
		// tab. The other tabs place their buttons the same way.
		panel.add(buttonPanel, new GridBagConstraints(0, 8, 4, 1, 1., 1., GridBagConstraints.SOUTH, GridBagConstraints.NONE, insets, 0, 0));
		
		return panel;
	}

	/**
	 * Copies only the six text values from EmailManager. The authentication, SSL and iCalendar
	 * check boxes and the radio buttons keep whatever state they already have.
	 */
	private void refreshEmailSettings()
	{
		EmailManager instance = EmailManager.getInstance();
		emailFromField.setText(instance.getMailFrom());
		emailHostField.setText(instance.getMailServer());
		emailTextField.setText(instance.getDefaultText());
		emailPortField.setText(instance.getMailPort());
		emailUsernameField.setText(instance.getMailUsername());
		emailPasswordField.setText(instance.getMailPassword());
	}
	
	/**
	 * Builds the email tab: server settings with a nested authentication panel, then a template
	 * panel with the sender, the message text and the optional iCalendar settings. Its OK writes
	 * every field to EmailManager and persists it.
	 */
	private JPanel createEmailPane()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		
		EmailManager instance = EmailManager.getInstance();
		// Settings are loaded before any widget reads its initial value from the manager.
		instance.loadSettings();
		emailFromField = new JTextField(instance.getMailFrom());
		emailHostField = new JTextField(instance.getMailServer());
		emailTextField = new JTextArea(7,30);
		emailTextField.setText(instance.getDefaultText());
		emailTextField.setLineWrap(true);
		emailTextField.setWrapStyleWord(true);
		emailPortField = new JTextField(instance.getMailPort());
		emailUsernameField = new JTextField(instance.getMailUsername());
		emailPasswordField = new JPasswordField(instance.getMailPassword());
		// The credential fields and their labels start enabled only if authentication is on. The
		// listener below keeps them in step after that.
		emailUsernameField.setEnabled(instance.isMailAuthentication());
		emailPasswordField.setEnabled(instance.isMailAuthentication());
		
		JPanel confPanel = new JPanel(new GridBagLayout());
		confPanel.setBorder(new TitledBorder(I18nTexts.I18N_RP.getString("authenticationInformation")));
		authentication = new JCheckBox(I18nTexts.I18N_RP.getString("emailRequiresAuthentication"));
		// The state is set before the listener is added, because the listener touches the two
		// labels that are created further down and are still null at this point.
		authentication.setSelected(instance.isMailAuthentication());
		authentication.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				if (ev.getStateChange() == ItemEvent.SELECTED) {
					emailUsernameField.setEnabled(true);
					emailPasswordField.setEnabled(true);
					emailUsernameLabel.setEnabled(true);
					emailPasswordLabel.setEnabled(true);
				}
				else {
					emailUsernameField.setEnabled(false);
					emailPasswordField.setEnabled(false);
					emailUsernameLabel.setEnabled(false);
					emailPasswordLabel.setEnabled(false);
				}
			}});
		ssl = new JCheckBox(I18nTexts.I18N_RP.getString("useSSL"));
		ssl.setEnabled(instance.isMailAuthentication());
		ssl.setSelected(instance.isMailSSL());
		confPanel.add(authentication, new GridBagConstraints(0, 3, 2, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		emailUsernameLabel = new JLabel(I18nTexts.I18N_RP.getString("username") + ":"); 
		emailUsernameLabel.setEnabled(instance.isMailAuthentication());
		confPanel.add(emailUsernameLabel, new GridBagConstraints(0, 4, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		confPanel.add(emailUsernameField, new GridBagConstraints(1, 4, 1, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		emailPasswordLabel = new JLabel(I18nTexts.I18N_RP.getString("password") + ":"); 
		emailPasswordLabel.setEnabled(instance.isMailAuthentication());
		confPanel.add(emailPasswordLabel, new GridBagConstraints(2, 4, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		confPanel.add(emailPasswordField, new GridBagConstraints(3, 4, 1, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		ssl = new JCheckBox(I18nTexts.I18N_RP.getString("useSSL"));
		ssl.setSelected(instance.isMailSSL());
		
		//server settings
		JPanel serverPanel = new JPanel(new GridBagLayout());
		serverPanel.setBorder(new TitledBorder(I18nTexts.I18N_RP.getString("emailServerSettings")));
		serverPanel.add(new JLabel(I18nTexts.I18N_RP.getString("server") + ":"), new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		serverPanel.add(emailHostField, new GridBagConstraints(1, 0, 1, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		serverPanel.add(new JLabel(I18nTexts.I18N_RP.getString("port") + ":"), new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		serverPanel.add(emailPortField, new GridBagConstraints(3, 0, 1, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		serverPanel.add(ssl, new GridBagConstraints(4, 0, 1, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		serverPanel.add(confPanel, new GridBagConstraints(0, 3, 5, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		//mail template
		JPanel templatePanel = new JPanel(new GridBagLayout());
		templatePanel.setBorder(new TitledBorder(I18nTexts.I18N_RP.getString("emailTemplate")));
		// The ipady of 15 makes this label taller, which adds vertical room to the sender row.
		templatePanel.add(new JLabel(I18nTexts.I18N_RP.getString("emailFrom") + ":"), new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 15));
		templatePanel.add(emailFromField, new GridBagConstraints(1, 0, 1, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		templatePanel.add(new JLabel(I18nTexts.I18N_RP.getString("templateToBeUsed") + ":"), new GridBagConstraints(0, 1, 2, 1, 0., 0., GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		templatePanel.add(new JScrollPane(emailTextField), new GridBagConstraints(0, 2, 2, 1, 1., 1., GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

		//icalendar attached
		attachICalendar = new JCheckBox(I18nTexts.I18N_RP.getString("alsoAttachAssignments"));
		// Set before the listener is added, since the listener uses icalendarPanel and the radio
		// buttons, which do not exist until the block below.
		attachICalendar.setSelected(instance.needsICalendarAttached());
		attachICalendar.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				if (ev.getStateChange() == ItemEvent.SELECTED) {
					eventRadioButton.setEnabled(true);
					todoRadioButton.setEnabled(true);
					iCalendarModeLabel.setEnabled(true);
					icalendarPanel.setEnabled(true);
					icalendarPanel.setVisible(true);
				}
				else {
					eventRadioButton.setEnabled(false);
					todoRadioButton.setEnabled(false);
					iCalendarModeLabel.setEnabled(false);
					icalendarPanel.setEnabled(false);
					icalendarPanel.setVisible(false);
				}
			}});
		templatePanel.add(attachICalendar, new GridBagConstraints(0, 3, 2, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		
		//icalendar settings
		icalendarPanel = new JPanel(new GridBagLayout());
		icalendarPanel.setBorder(new TitledBorder(I18nTexts.I18N_RP.getString("iCalendarSettings")));
		eventRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("VEvent"));
		todoRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("VToDo"));
		eventRadioButton.setSelected(! instance.isIcalendarToDo());
		todoRadioButton.setSelected(instance.isIcalendarToDo());
		ButtonGroup group = new ButtonGroup();
		group.add(eventRadioButton);
		group.add(todoRadioButton);
		iCalendarModeLabel = new JLabel(I18nTexts.I18N_RP.getString("generateAssignmentsAs") + ":");
		// The initial enabled and visible state mirrors the check box, as its listener would set
		// it.
		eventRadioButton.setEnabled(attachICalendar.isSelected());
		todoRadioButton.setEnabled(attachICalendar.isSelected());
		iCalendarModeLabel.setEnabled(attachICalendar.isSelected());
		icalendarPanel.setEnabled(attachICalendar.isSelected());
		icalendarPanel.setVisible(attachICalendar.isSelected());
		icalendarPanel.add(iCalendarModeLabel, new GridBagConstraints(0, 0, 2, 1, 1., 0., GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		icalendarPanel.add(eventRadioButton, new GridBagConstraints(0, 2, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		icalendarPanel.add(todoRadioButton, new GridBagConstraints(1, 2, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		templatePanel.add(icalendarPanel, new GridBagConstraints(0, 4, 2, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

		//add server and template panels
		panel.add(serverPanel, new GridBagConstraints(0, 0, 2, 1, 1., 0., GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(templatePanel, new GridBagConstraints(0, 2, 2, 1, 1., 1., GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		JButton defaultButton = new JButton(I18nTexts.I18N_RP.getString("restoreDefaults"));
		// Fills every field with fixed sample values without saving them. The setSelected calls on
		// authentication and attachICalendar fire their listeners when the state changes, which
		// enables the labels and shows the iCalendar panel.
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				emailHostField.setText("smtp.gmail.com");
				emailFromField.setText("sender@mail.example");
				emailPortField.setText("465");
				emailUsernameField.setText("sender@mail.example");
				emailPasswordField.setText("PASSWORD");
				emailTextField.setText(EmailManager.EMAIL_TEMPLATE);
				authentication.setSelected(true);
				ssl.setSelected(true);
				emailUsernameField.setEnabled(true);
				emailPasswordField.setEnabled(true);
				ssl.setEnabled(true);
				eventRadioButton.setSelected(true);
				attachICalendar.setSelected(true);
			}});
		
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}});
		
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("ok"));
		// Writes every field, including username and password even when authentication is off,
		// then calls storeSettings() so the values persist beyond this session.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EmailManager instance = EmailManager.getInstance();
				instance.setMailFrom(emailFromField.getText());
				instance.setMailServer(emailHostField.getText());
				instance.setDefaultText(emailTextField.getText());
				instance.setMailPort(emailPortField.getText());
				instance.setMailAuthentication(authentication.isSelected());
				instance.setMailUsername(emailUsernameField.getText());
				// getPassword returns a char array, which is turned into a String for the manager.
				instance.setMailPassword(new String(emailPasswordField.getPassword()));
				instance.setMailSSL(ssl.isSelected());
				instance.setNeedsICalendarAttached(attachICalendar.isSelected());
				instance.setIcalendarToDo(todoRadioButton.isSelected());
				instance.storeSettings();
				setVisible(false);
				SwingCommon.getApplication().getWorkspace().getJProject().repaint();
			}});
		
		buttonPanel.add(defaultButton, new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(buttonPanel, new GridBagConstraints(0, 5, 2, 1, 1., 0., GridBagConstraints.SOUTH, GridBagConstraints.NONE, insets, 0, 0));
		
		return panel;
	}
	
	/**
	 * Builds the view tab as a grid. Row 0 holds the project root, viewer rate and outline boxes,
	 * row 1 a horizontal separator, then columns of chart-line and grid options, task-label fields
	 * and assignment fields. OK stores the flags and repaints the project.
	 */
	private JPanel createViewPane()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		UIManager instance = UIManager.getInstance();
		
		projectStartLine = new JCheckBox(I18nTexts.I18N_RP.getString("projectStartLine"));
		projectStartLine.setSelected(instance.isShowProjectStart());
		
		projectEstimatedStartLine = new JCheckBox(I18nTexts.I18N_RP.getString("projectEstimatedStartLine"));
		projectEstimatedStartLine.setSelected(instance.isShowProjectEstimatedStart());
		
		projectFinishLine = new JCheckBox(I18nTexts.I18N_RP.getString("projectFinishLine"));
		projectFinishLine.setSelected(instance.isShowProjectFinish());
		
		currentDateLine = new JCheckBox(I18nTexts.I18N_RP.getString("currentDateLine"));
		currentDateLine.setSelected(instance.isShowCurrentDate());
		
		focusPoint = new JCheckBox(I18nTexts.I18N_RP.getString("focusPointMarker"));
		focusPoint.setSelected(instance.isShowFocusPoint());

		showSelection = new JCheckBox(I18nTexts.I18N_RP.getString("ganttSelection"));
		showSelection.setSelected(instance.isShowSelection());

		showHorizontalGrid = new JCheckBox(I18nTexts.I18N_RP.getString("ganttHorizontalGrid"));
		showHorizontalGrid.setSelected(instance.isShowHorizontalGrid());

		showVerticalGrid = new JCheckBox(I18nTexts.I18N_RP.getString("ganttVerticalGrid"));
		showVerticalGrid.setSelected(instance.isShowVerticalGrid());
		
		showNonWorking = new JCheckBox(I18nTexts.I18N_RP.getString("chartNonWorkingTime"));
		showNonWorking.setSelected(instance.isShowNonWorking());
		
		showTaskId = new JCheckBox(I18nTexts.I18N_RP.getString("ganttTaskId"));
		showTaskId.setSelected(instance.isShowTaskId());
		
		showTaskName = new JCheckBox(I18nTexts.I18N_RP.getString("ganttTaskName"));
		showTaskName.setSelected(instance.isShowTaskName());
		
		showProjectCode = new JCheckBox(I18nTexts.I18N_RP.getString("ganttProjectCode"));
		showProjectCode.setSelected(instance.isShowProjectCode());
		
		showTaskDuration = new JCheckBox(I18nTexts.I18N_RP.getString("ganttTaskDuration"));
		showTaskDuration.setSelected(instance.isShowTaskDuration());
		
		showTaskWork = new JCheckBox(I18nTexts.I18N_RP.getString("ganttTaskWork"));
		showTaskWork.setSelected(instance.isShowTaskWork());
		
		showTaskCompletion = new JCheckBox(I18nTexts.I18N_RP.getString("ganttTaskCompletion"));
		showTaskCompletion.setSelected(instance.isShowTaskCompletion());
		
		showTaskStart = new JCheckBox(I18nTexts.I18N_RP.getString("ganttTaskStart"));
		showTaskStart.setSelected(instance.isShowTaskStart());
		
		showTaskEnd = new JCheckBox(I18nTexts.I18N_RP.getString("ganttTaskEnd"));
		showTaskEnd.setSelected(instance.isShowTaskEnd());
		
		showAssignmentName = new JCheckBox(I18nTexts.I18N_RP.getString("ganttAssignmentsName"));
		showAssignmentName.setSelected(instance.isShowAssignmentName());
		
		showAssignmentCode = new JCheckBox(I18nTexts.I18N_RP.getString("ganttAssignmentsCode"));
		showAssignmentCode.setSelected(instance.isShowAssignmentCode());
		
		showProjectRoot = new JCheckBox(I18nTexts.I18N_RP.getString("showProjectTask"));
		showProjectRoot.setSelected(instance.isShowProjectRoot());
		
		showTaskOutline = new JCheckBox(I18nTexts.I18N_RP.getString("showTaskOutline"));
		showTaskOutline.setSelected(instance.isShowTaskOutline());
		
		showRateInViewer = new JCheckBox(I18nTexts.I18N_RP.getString("showRateInViewer"));
		showRateInViewer.setSelected(ViewerManager.getInstance().isShowRate());
		
		JPanel etchedPanel = new JPanel();
		etchedPanel.setBorder(BorderFactory.createEtchedBorder());
		Dimension d = new Dimension(2, 2);
		etchedPanel.setMinimumSize(d);
		etchedPanel.setMaximumSize(d);
		etchedPanel.setPreferredSize(d);
		showProjectRoot.setVisible(true);
		etchedPanel.setVisible(true);
		
		// Column 0 gets the chart-wide options, column 1 the task fields and column 2 the
		// assignment fields. Each check box's grid position only affects the layout.
		panel.add(showProjectRoot, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showRateInViewer, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showTaskOutline, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(etchedPanel, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(projectStartLine, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(projectEstimatedStartLine, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(projectFinishLine, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(currentDateLine, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showSelection, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showHorizontalGrid, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showVerticalGrid, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showNonWorking, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(focusPoint, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showProjectCode, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showTaskName, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showTaskDuration, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showTaskWork, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showTaskCompletion, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showTaskStart, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showTaskEnd, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showAssignmentName, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(showAssignmentCode, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		JButton defaultButton = new JButton(I18nTexts.I18N_RP.getString("restoreDefaults"));
		// Sets every view check box to a fixed value. The values take effect only when OK copies
		// them to UIManager and ViewerManager.
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				projectStartLine.setSelected(true);
				projectEstimatedStartLine.setSelected(true);
				projectFinishLine.setSelected(true);
				currentDateLine.setSelected(true);
				focusPoint.setSelected(true);
				showSelection.setSelected(true);
				showHorizontalGrid.setSelected(false);
				showVerticalGrid.setSelected(false);
				showNonWorking.setSelected(true);
				showTaskId.setSelected(false);
				showTaskName.setSelected(false);
				showProjectCode.setSelected(false);
				showTaskDuration.setSelected(false);
				showTaskWork.setSelected(false);
				showTaskCompletion.setSelected(false);
				showTaskStart.setSelected(false);
				showTaskEnd.setSelected(false);
				showAssignmentName.setSelected(true);
				showAssignmentCode.setSelected(false);
				showProjectRoot.setSelected(false);
				showTaskOutline.setSelected(false);
				showRateInViewer.setSelected(true);
			}});
		
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}});
		
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("ok"));
		// Stores every flag first, then hides the dialog, walks the task tree, and finally
		// repaints. The tree walk and repaint therefore see the new flags.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				UIManager instance = UIManager.getInstance();
				instance.setShowProjectStart(projectStartLine.isSelected());
				instance.setShowProjectEstimatedStart(projectEstimatedStartLine.isSelected());
				instance.setShowProjectFinish(projectFinishLine.isSelected());
				instance.setShowCurrentDate(currentDateLine.isSelected());
				instance.setShowFocusPoint(focusPoint.isSelected());
				
				instance.setShowSelection(showSelection.isSelected());
				instance.setShowHorizontalGrid(showHorizontalGrid.isSelected());
				instance.setShowVerticalGrid(showVerticalGrid.isSelected());
				instance.setShowNonWorking(showNonWorking.isSelected());
				
				instance.setShowTaskId(showTaskId.isSelected());
				instance.setShowTaskName(showTaskName.isSelected());
				instance.setShowProjectCode(showProjectCode.isSelected());
				instance.setShowTaskDuration(showTaskDuration.isSelected());
				instance.setShowTaskWork(showTaskWork.isSelected());
				instance.setShowTaskCompletion(showTaskCompletion.isSelected());
				instance.setShowTaskStart(showTaskStart.isSelected());
				instance.setShowTaskEnd(showTaskEnd.isSelected());
				instance.setShowAssignmentName(showAssignmentName.isSelected());
				instance.setShowAssignmentCode(showAssignmentCode.isSelected());
				instance.setShowProjectRoot(showProjectRoot.isSelected());
				instance.setShowTaskOutline(showTaskOutline.isSelected());
				ViewerManager.getInstance().setShowRate(showRateInViewer.isSelected());
				setVisible(false);
				// The walk starts from the root task of the workspace's company, which is not
				// necessarily this dialog's company field.
				updateTaskName(SwingCommon.getApplication().getWorkspace().getJProject().getCompany().getRootTask());
				SwingCommon.getApplication().getWorkspace().getJProject().repaint();
			}});
		
		buttonPanel.add(defaultButton, new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(buttonPanel, new GridBagConstraints(0, 11, 3, 1, 1., 1., GridBagConstraints.SOUTH, GridBagConstraints.NONE, insets, 0, 0));
		
		return panel;
	}

	/**
	 * Recursively passes each task its own name back to setName, starting at the given task. Any
	 * work setName does on assignment therefore reruns with the current display flags. Children
	 * whose isEmpty() is true are not descended into.
	 */
	private void updateTaskName(Task task)
	{
		task.setName(task.getName());
		Iterator it = task.getChildList().iterator();
		while (it.hasNext()) {
			Task child = (Task) it.next();
			if (! child.isEmpty())
				updateTaskName(child);
		}
	}
	
	/**
	 * Builds the startup tab: three configuration check boxes and a language combo inside a titled
	 * panel, then the button row. Its OK writes the four values to the application configuration.
	 */
	private JPanel createStartupPane()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		
		JPanel settingsPanel = new JPanel(new GridBagLayout());
		settingsPanel.setBorder(new TitledBorder(I18nTexts.I18N_RP.getString("settingsApplyAfterRestart")));
		welcome = new JCheckBox(I18nTexts.I18N_RP.getString("welcomeDialog"));
		welcome.setSelected(Boolean.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.STARTUP_WELCOME).toString()).booleanValue());
		update = new JCheckBox(I18nTexts.I18N_RP.getString("updateDialog"));
		update.setSelected(Boolean.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.STARTUP_UPDATE).toString()).booleanValue());
		networkLocking = new JCheckBox(I18nTexts.I18N_RP.getString("networkFileLocking"));
		networkLocking.setSelected(Boolean.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.NETWORK_LOCKING).toString()).booleanValue());
		// Items are Locale objects. The renderer below shows each by its display name, and a null
		// item as the system locale.
		languagesCombo = new JComboBox (I18nManager.getAvailableLocales());
		// Acts on selection at once, not on OK. Choosing a language loads that locale's resource
		// bundle and replaces EmailManager's default email text with its "email.template" entry,
		// and a null locale falls back to Locale.getDefault().
		languagesCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev)
			{
				if (ev.getStateChange() == ItemEvent.SELECTED) {
					Locale locale = (Locale) ev.getItem();
					if (locale == null)
						locale = Locale.getDefault();
					ResourceBundle bundle = ResourceBundle.getBundle("com.raltalin.jpm.i18n.RationalPlan", locale);
					EmailManager.getInstance().setDefaultText(bundle.getString("email.template"));
				}
			}});
		// Renders the Locale as text instead of its toString form. A null value gets the localized
		// system-locale label.
		DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Locale locale = (Locale) value;
				return super.getListCellRendererComponent(list, locale == null ? I18nTexts.I18N_RP.getString("systemLocale") : locale.getDisplayName(), index, isSelected, cellHasFocus);
			}};
		languagesCombo.setRenderer(renderer);
		
		settingsPanel.add(welcome, new GridBagConstraints(0, 0, 2, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		settingsPanel.add(update, new GridBagConstraints(0, 1, 2, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		settingsPanel.add(networkLocking, new GridBagConstraints(0, 2, 2, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		settingsPanel.add(new JLabel(I18nTexts.I18N_RP.getString("language") + ":"), new GridBagConstraints(0, 3, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		settingsPanel.add(languagesCombo, new GridBagConstraints(1, 3, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		// An empty panel with horizontal weight 1 takes up the spare width, so the widgets above
		// stay at the left.
		settingsPanel.add(new JPanel(), new GridBagConstraints(0, 4, 2, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		JButton defaultButton = new JButton(I18nTexts.I18N_RP.getString("restoreDefaults"));
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				welcome.setSelected(true);
				update.setSelected(true);
				networkLocking.setSelected(true);
				// Null stands for the system locale: the renderer labels it so, and OK stores it
				// as the LOCALE value.
				languagesCombo.setSelectedItem(null);
			}});
		
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}});
		
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingCommon.getConfiguration().setValue(ConfigurationSetting.STARTUP_WELCOME, welcome.isSelected());
				SwingCommon.getConfiguration().setValue(ConfigurationSetting.STARTUP_UPDATE, update.isSelected());
				SwingCommon.getConfiguration().setValue(ConfigurationSetting.NETWORK_LOCKING, networkLocking.isSelected());
				// The selected item may be null, meaning the system locale. update() reads that
				// back as Locale.getDefault().
				SwingCommon.getConfiguration().setValue(ConfigurationSetting.LOCALE, languagesCombo.getSelectedItem());
				setVisible(false);
				SwingCommon.getApplication().getWorkspace().getJProject().repaint();
			}});
		
		buttonPanel.add(defaultButton, new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(settingsPanel, new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1., 1., GridBagConstraints.SOUTH, GridBagConstraints.NONE, insets, 0, 0));
		
		return panel;
	}

	/**
	 * Opens the tab at the given index. Pass one of the constants SCHEDULE to STARTUP, because
	 * JTabbedPane throws IndexOutOfBoundsException for other values except -1.
	 */
	public void selectPanel(int which)
	{
		tabbsPanel.setSelectedIndex(which);
	}
	
	/**
	 * Adds the tabs in the order the index constants assume. Building the colour pane needs the
	 * workspace's Gantt view, so the dialog cannot be created before that view exists.
	 */
	private JPanel createContent()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		
		tabbsPanel = new JTabbedPane();
		JPanel schedulePanel = createSchedulePane();
		tabbsPanel.add(I18nTexts.I18N_RP.getString("schedule"), schedulePanel);
		tabbsPanel.add(I18nTexts.I18N_RP.getString("view"), createViewPane());
		// The colour pane is kept in barCustomizePanel as it is added, because its Restore
		// defaults button calls restoreDefaults through that field.
		tabbsPanel.add(I18nTexts.I18N_RP.getString("colors"), barCustomizePanel = createColorsPane());
		tabbsPanel.add(I18nTexts.I18N_RP.getString("email"), createEmailPane());
		JPanel startupPanel = createStartupPane();
		tabbsPanel.add(I18nTexts.I18N_RP.getString("startup"), startupPanel);
		panel.add(tabbsPanel, new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		return panel;
	}

	/**
	 * Only swaps the reference. Widgets keep their old values until update() runs, and the slack
	 * formatter stays bound to the task given at construction.
	 */
	public void setCompany(Company c) {
		this.company = c;
	}

	private BarCustomizePanel createColorsPane()
	{
		return new BarCustomizePanel();
	}
	
	/**
	 * Colour tab: a colour chooser plus one row per bar type, each with a radio button, a sample
	 * swatch and a per-row default button. Picks go straight into the live chart configuration; OK
	 * keeps them and Cancel restores the snapshot held in the *Save fields.
	 */
	class BarCustomizePanel extends JPanel implements ChangeListener {
	    private JColorChooser colorChooser;
	    /**
	     * While true, stateChanged returns before applying the chooser's colour.
	     */
	    private boolean temporaryIgnoreMessages    = false;
	    /**
	     * The live configuration of the Gantt area, so every setter call here changes the chart
	     * immediately.
	     */
	    private ChartUIConfiguration   ganttAreaConfig;
	    private JArea                  jGanttArea;

	    /**
	     * The colours as of construction or the last OK. Cancel writes them back to both the
	     * swatches and the chart configuration.
	     */
	    private Color activitiesSampleBarColorSave;
	    private Color phasesSampleBarColorSave;
	    private Color milestonesSampleBarColorSave;
	    private Color projectsSampleBarColorSave;
	    private Color criticalSampleBarColorSave;
	    private Color baselineSampleBarColorSave;
	    private Color completionSampleBarColorSave;

	    /**
	     * Shared by all seven per-row default buttons, so it tells them apart by event source. A
	     * null event resets every row. It must be declared before the button fields, since field
	     * initializers run in textual order and a later declaration would hand the buttons a null
	     * action.
	     */
	    private Action defaultColorAction = 
	    	new AbstractAction(I18nTexts.I18N_RP.getString("restoreDefaults")) {
	    		public void actionPerformed(ActionEvent e) {
	    			// The first test also covers the null event from restoreDefaults, so that call
	    			// passes through all seven branches.
	    			if ((e == null) || (e.getSource().equals(activitiesDefaultButton))){
	    				activitiesSampleBarColor.setBackground(ganttAreaConfig.TASK_DEFAULT_COLOR);
	    				ganttAreaConfig.setTaskColor(ganttAreaConfig.TASK_DEFAULT_COLOR);
	    				// The row's button is disabled once its colour equals the default, and
	    				// stateChanged enables it again when a new colour is picked.
	    				activitiesDefaultButton.setEnabled(false);
	    			}
	    			if ((e == null) || (e.getSource().equals(phasesDefaultButton))){
	    				phasesSampleBarColor.setBackground(ganttAreaConfig.PHASE_DEFAULT_COLOR);
	    				ganttAreaConfig.setPhaseTaskColor(ganttAreaConfig.PHASE_DEFAULT_COLOR);
	    				phasesDefaultButton.setEnabled(false);
	    			}
	    			if ((e == null) || (e.getSource().equals(milestonesDefaultButton))){
	    				milestonesSampleBarColor.setBackground(ganttAreaConfig.MILESTONE_DEFAULT_COLOR);
	    				ganttAreaConfig.setMilestoneColor(ganttAreaConfig.MILESTONE_DEFAULT_COLOR);
	    				milestonesDefaultButton.setEnabled(false);
	    			}
	    			if ((e == null) || (e.getSource().equals(projectsDefaultButton))){
	    				projectsSampleBarColor.setBackground(ganttAreaConfig.PROJECT_DEFAULT_COLOR);
	    				ganttAreaConfig.setProjectTaskColor(ganttAreaConfig.PROJECT_DEFAULT_COLOR);
	    				projectsDefaultButton.setEnabled(false);
	    			}
	    			if ((e == null) || (e.getSource().equals(criticalDefaultButton))){
	    				criticalSampleBarColor.setBackground(ganttAreaConfig.TASK_CRITICAL_DEFAULT_COLOR);
	    				ganttAreaConfig.setTaskCriticalColor(ganttAreaConfig.TASK_CRITICAL_DEFAULT_COLOR);
	    				criticalDefaultButton.setEnabled(false);
	    			}
	    			if ((e == null) || (e.getSource().equals(baselineDefaultButton))){
	    				baselineSampleBarColor.setBackground(ganttAreaConfig.BASELINE_DEFAULT_COLOR);
	    				ganttAreaConfig.setBaselineColor(ganttAreaConfig.BASELINE_DEFAULT_COLOR);
	    				baselineDefaultButton.setEnabled(false);
	    			}
	    			if ((e == null) || (e.getSource().equals(completionDefaultButton))){
	    				completionSampleBarColor.setBackground(ganttAreaConfig.TASK_COMPLETION_DEFAULT_COLOR);
	    				ganttAreaConfig.setTaskCompletionColor(ganttAreaConfig.TASK_COMPLETION_DEFAULT_COLOR);
	    				completionDefaultButton.setEnabled(false);
	    			}
	    			// Invalidate and repaint so the chart shows the changed colours at once.
	    			jGanttArea.invalidate();
	    			jGanttArea.repaint();
	    		}
	    	};
	    /**
	     * Groups the seven radio buttons so at most one is selected, which decides the single row
	     * that stateChanged recolours.
	     */
	    private ButtonGroup allRadio = new ButtonGroup();

	    private JPanel      activitiesSampleBarColor  = new JPanel();
	    private JRadioButton activitiesRadio            = new JRadioButton(I18nTexts.I18N_RP.getString("color.activities"));
	    private JButton      activitiesDefaultButton    = new JButton(defaultColorAction);
	    private JPanel      milestonesSampleBarColor  = new JPanel();
	    private JRadioButton milestonesRadio            = new JRadioButton(I18nTexts.I18N_RP.getString("color.milestones"));
	    private JButton      milestonesDefaultButton    = new JButton(defaultColorAction);
	    private JPanel      phasesSampleBarColor      = new JPanel();
	    private JRadioButton phasesRadio                = new JRadioButton(I18nTexts.I18N_RP.getString("color.phases"));
	    private JButton      phasesDefaultButton        = new JButton(defaultColorAction);
	    private JPanel      projectsSampleBarColor    = new JPanel();
	    private JRadioButton projectsRadio              = new JRadioButton(I18nTexts.I18N_RP.getString("color.projects"));
	    private JButton      projectsDefaultButton      = new JButton(defaultColorAction);
	    private JPanel      criticalSampleBarColor    = new JPanel();
	    private JPanel      baselineSampleBarColor    = new JPanel();
	    private JRadioButton criticalRadio              = new JRadioButton(I18nTexts.I18N_RP.getString("color.critical"));
	    private JRadioButton baselineRadio              = new JRadioButton(I18nTexts.I18N_RP.getString("color.baselines"));
	    private JButton      criticalDefaultButton      = new JButton(defaultColorAction);
	    private JButton      baselineDefaultButton      = new JButton(defaultColorAction);
	    private JPanel      completionSampleBarColor  = new JPanel();
	    private JRadioButton completionRadio            = new JRadioButton(I18nTexts.I18N_RP.getString("color.completion"));
	    private JButton      completionDefaultButton    = new JButton(defaultColorAction);

	    /**
	     * Called on every change of the chooser's selected colour. It applies the colour to the
	     * swatch and chart setting of the row whose radio is selected, enables that row's default
	     * button, and repaints the chart.
	     */
	    public void stateChanged(ChangeEvent e) {
	        // The colour is read before the ignore check, but it is applied only if the flag is
	        // false.
	        Color currentColor = colorChooser.getColor();
	        if (temporaryIgnoreMessages) { return; }

	        // The constructor selects activitiesRadio and the ButtonGroup keeps one radio
	        // selected, so exactly one of these branches runs per change.
	        if (activitiesRadio.isSelected()) {
	            activitiesSampleBarColor.setBackground(currentColor);
	            ganttAreaConfig.setTaskColor(currentColor);
	            activitiesDefaultButton.setEnabled(true);
	        }
	        if (phasesRadio.isSelected()) {
	            phasesSampleBarColor.setBackground(currentColor);
	            ganttAreaConfig.setPhaseTaskColor(currentColor);
	            phasesDefaultButton.setEnabled(true);
	        }
	        if (milestonesRadio.isSelected()) {
	            milestonesSampleBarColor.setBackground(currentColor);
	            ganttAreaConfig.setMilestoneColor(currentColor);
	            milestonesDefaultButton.setEnabled(true);
	        }
	        if (projectsRadio.isSelected()) {
	            projectsSampleBarColor.setBackground(currentColor);
	            ganttAreaConfig.setProjectTaskColor(currentColor);
	            projectsDefaultButton.setEnabled(true);
	        }
	        if (criticalRadio.isSelected()) {
	            criticalSampleBarColor.setBackground(currentColor);
	            ganttAreaConfig.setTaskCriticalColor(currentColor);
	            criticalDefaultButton.setEnabled(true);
	        }
	        if (baselineRadio.isSelected()) {
	            baselineSampleBarColor.setBackground(currentColor);
	            ganttAreaConfig.setBaselineColor(currentColor);
	            baselineDefaultButton.setEnabled(true);
	        }
	        if (completionRadio.isSelected()) {
	            completionSampleBarColor.setBackground(currentColor);
	            ganttAreaConfig.setTaskCompletionColor(currentColor);
	            completionDefaultButton.setEnabled(true);
	        }
		jGanttArea.invalidate();
		jGanttArea.repaint();
	    }

	    /**
	     * The event argument is ignored. Passing null to the shared action makes it reset all
	     * seven rows instead of matching one button.
	     */
	    public void restoreDefaults(ActionEvent e) {
	        defaultColorAction.actionPerformed(null);
	    }

	    /**
	     * Builds the colour tab against the live Gantt configuration. The chooser change listener
	     * is registered only after every swatch and button exists, and the final snapshot records
	     * the starting colours for Cancel.
	     */
	    public BarCustomizePanel() {
	        setLayout(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		setBorder(BorderFactory.createTitledBorder(I18nTexts.I18N_RP.getString("setApplicationDefaultColors") + ": "));

		allRadio.add(activitiesRadio);
		allRadio.add(milestonesRadio);
		allRadio.add(phasesRadio);
		allRadio.add(projectsRadio);
		allRadio.add(criticalRadio);
		allRadio.add(baselineRadio);
		allRadio.add(completionRadio);
		// A default selection keeps the radio group from being empty, so the first colour pick has
		// a row to go to.
		activitiesRadio.setSelected(true);
		
		colorChooser	= new ColorChooserNoHSB();
		// An empty JPanel as the preview removes the chooser's built-in preview, and the swatches
		// in the radio rows show the chosen colours.
		colorChooser.setPreviewPanel(new JPanel());

		// Assumes the workspace's area view has a Gantt component at JAreaView.GANTT that is a
		// JProjectViewGantt; otherwise the cast fails and the dialog cannot be built.
		JProjectViewGantt jGantt = (JProjectViewGantt)
			SwingCommon.getApplication().getWorkspace().getJProject().
			 getAreaView().getViewComponent(JAreaView.GANTT);

		jGanttArea      = jGantt.getGantt().getArea();
		ganttAreaConfig = jGanttArea.getChartUIConfiguration();

		// Each default button starts enabled only if its colour differs from the default. For
		// example, an unchanged task colour leaves the activities button disabled.
		activitiesDefaultButton.setEnabled(! ganttAreaConfig.getTaskColor().equals(ganttAreaConfig.TASK_DEFAULT_COLOR));
		phasesDefaultButton.setEnabled(! ganttAreaConfig.getPhaseTaskColor().equals(ganttAreaConfig.PHASE_DEFAULT_COLOR));
		milestonesDefaultButton.setEnabled(! ganttAreaConfig.getMilestoneColor().equals(ganttAreaConfig.MILESTONE_DEFAULT_COLOR));
		projectsDefaultButton.setEnabled(! ganttAreaConfig.getProjectTaskColor().equals(ganttAreaConfig.PROJECT_DEFAULT_COLOR));
		criticalDefaultButton.setEnabled(! ganttAreaConfig.getTaskCriticalColor().equals(ganttAreaConfig.TASK_CRITICAL_DEFAULT_COLOR));
		baselineDefaultButton.setEnabled(! ganttAreaConfig.getBaselineColor().equals(ganttAreaConfig.BASELINE_DEFAULT_COLOR));
		completionDefaultButton.setEnabled(! ganttAreaConfig.getTaskCompletionColor().equals(ganttAreaConfig.TASK_COMPLETION_DEFAULT_COLOR));

		// Each swatch is 70x15 pixels and starts with the colour currently configured for its row.
		activitiesSampleBarColor.setPreferredSize(new Dimension(70,15));
		activitiesSampleBarColor.setBackground(ganttAreaConfig.getTaskColor());

		phasesSampleBarColor.setPreferredSize(new Dimension(70,15));
		phasesSampleBarColor.setBackground(ganttAreaConfig.getPhaseTaskColor());

		milestonesSampleBarColor.setPreferredSize(new Dimension(70,15));
		milestonesSampleBarColor.setBackground(ganttAreaConfig.getMilestoneColor());

		projectsSampleBarColor.setPreferredSize(new Dimension(70,15));
		projectsSampleBarColor.setBackground(ganttAreaConfig.getProjectTaskColor());

		criticalSampleBarColor.setPreferredSize(new Dimension(70,15));
		criticalSampleBarColor.setBackground(ganttAreaConfig.getTaskCriticalColor());

		baselineSampleBarColor.setPreferredSize(new Dimension(70,15));
		baselineSampleBarColor.setBackground(ganttAreaConfig.getBaselineColor());

		completionSampleBarColor.setPreferredSize(new Dimension(70,15));
		completionSampleBarColor.setBackground(ganttAreaConfig.getTaskCompletionColor());

		JPanel colorChooserPanel = new JPanel(new GridBagLayout());
		colorChooserPanel.setBorder(BorderFactory.createTitledBorder(I18nTexts.I18N_RP.getString("chooseAColor")));
		colorChooserPanel.add(colorChooser, new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
		add(colorChooserPanel, new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));	        
	        
		JPanel radioPanel = new JPanel(new GridBagLayout());
		radioPanel.setBorder(BorderFactory.createTitledBorder(I18nTexts.I18N_RP.getString("useSelectedColor") + ": "));
		// Each row resets the column to 0 and advances the row, giving the layout radio, swatch,
		// button in columns 0 to 2.
		int posRadioNr = 0;
		int posRadioCol = 0;
		radioPanel.add(activitiesRadio, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(activitiesSampleBarColor, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(activitiesDefaultButton, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		posRadioNr++;
		posRadioCol = 0;
		radioPanel.add(phasesRadio, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(phasesSampleBarColor, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(phasesDefaultButton, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		posRadioNr++;
		posRadioCol = 0;
		radioPanel.add(milestonesRadio, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(milestonesSampleBarColor, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(milestonesDefaultButton, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		posRadioNr++;
		posRadioCol = 0;
		radioPanel.add(projectsRadio, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(projectsSampleBarColor, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(projectsDefaultButton, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		posRadioNr++;
		posRadioCol = 0;
		radioPanel.add(criticalRadio, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(criticalSampleBarColor, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(criticalDefaultButton, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		posRadioNr++;
		posRadioCol = 0;
		radioPanel.add(baselineRadio, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(baselineSampleBarColor, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(baselineDefaultButton, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		posRadioNr++;
		posRadioCol = 0;
		radioPanel.add(completionRadio, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(completionSampleBarColor, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		radioPanel.add(completionDefaultButton, new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		// An empty filler after the last row with weights 1,1 takes the spare space, keeping the
		// rows packed at the top left.
		radioPanel.add(new JPanel(), new GridBagConstraints(posRadioCol++, posRadioNr, 1, 1, 1., 1., GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		posRadioNr++;
		add(radioPanel, new GridBagConstraints(0, 2, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));

		// Registered last, so construction does not route changes through stateChanged while
		// fields are still being set up.
		colorChooser.getSelectionModel().addChangeListener(this);
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		JButton defaultButton = new JButton(I18nTexts.I18N_RP.getString("restoreDefaults"));
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Goes through the outer field, which createContent sets after this constructor
				// returns. The field is set by the time a click can happen.
				barCustomizePanel.restoreDefaults(null);
			}});
		
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("cancel"));
		// Writes the snapshot back into the swatches and the chart configuration, undoing all
		// picks since the last OK, then hides the whole dialog.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				activitiesSampleBarColor.setBackground(activitiesSampleBarColorSave);
				phasesSampleBarColor.setBackground(phasesSampleBarColorSave);
				milestonesSampleBarColor.setBackground(milestonesSampleBarColorSave);
				projectsSampleBarColor.setBackground(projectsSampleBarColorSave);
				criticalSampleBarColor.setBackground(criticalSampleBarColorSave);
				baselineSampleBarColor.setBackground(baselineSampleBarColorSave);
				completionSampleBarColor.setBackground(completionSampleBarColorSave);
				ganttAreaConfig.setTaskColor(activitiesSampleBarColorSave);
				ganttAreaConfig.setPhaseTaskColor(phasesSampleBarColorSave);
				ganttAreaConfig.setMilestoneColor(milestonesSampleBarColorSave);
				ganttAreaConfig.setProjectTaskColor(projectsSampleBarColorSave);
				ganttAreaConfig.setTaskCriticalColor(criticalSampleBarColorSave);
				ganttAreaConfig.setBaselineColor(baselineSampleBarColorSave);
				ganttAreaConfig.setTaskCompletionColor(completionSampleBarColorSave);
				JOptionsDialog.this.setVisible(false);
			}});
		
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("ok"));
		// The picks are already in the chart configuration, so OK only hides, repaints the
		// project, and moves the snapshot to the current swatch colours for the next Cancel.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionsDialog.this.setVisible(false);
				SwingCommon.getApplication().getWorkspace().getJProject().repaint();
				activitiesSampleBarColorSave = activitiesSampleBarColor.getBackground();
				phasesSampleBarColorSave = phasesSampleBarColor.getBackground();
				milestonesSampleBarColorSave = milestonesSampleBarColor.getBackground();
				projectsSampleBarColorSave = projectsSampleBarColor.getBackground();
				criticalSampleBarColorSave = criticalSampleBarColor.getBackground();
				baselineSampleBarColorSave = baselineSampleBarColor.getBackground();
				completionSampleBarColorSave = completionSampleBarColor.getBackground();
			}});
		
		buttonPanel.add(defaultButton, new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		buttonPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		add(buttonPanel, new GridBagConstraints(0, 3, 1, 1, 1., 1., GridBagConstraints.SOUTH, GridBagConstraints.NONE, insets, 0, 0));
	    
		// The first snapshot, taken once the swatches hold the configured colours, is what a
		// Cancel before any OK returns to.
		activitiesSampleBarColorSave = activitiesSampleBarColor.getBackground();
		phasesSampleBarColorSave = phasesSampleBarColor.getBackground();
		milestonesSampleBarColorSave = milestonesSampleBarColor.getBackground();
		projectsSampleBarColorSave = projectsSampleBarColor.getBackground();
		criticalSampleBarColorSave = criticalSampleBarColor.getBackground();
		baselineSampleBarColorSave = baselineSampleBarColor.getBackground();
		completionSampleBarColorSave = completionSampleBarColor.getBackground();
	    }

	}
}
