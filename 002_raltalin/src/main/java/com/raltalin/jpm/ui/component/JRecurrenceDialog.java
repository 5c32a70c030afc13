/*
 * Modal Swing dialog that collects a task name, a duration, a start and end date, and a daily,
 * weekly or monthly repetition rule, and builds a Recurrence from them when OK is pressed.
 * createContents builds the controls and keeps the ones the OK handler reads in fields. Three
 * radio buttons swap cards in a CardLayout and record the chosen RecurrenceType. The duration
 * field parses text through a TaskDurationFormat bound to the task and commits on Enter or focus
 * loss through DurationHandler. Callers show the dialog, then read getRecurrence and getTaskName;
 * only the OK handler assigns the recurrence.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.recurrence.Recurrence;
import com.raltalin.jpm.core.recurrence.RecurrenceRuleDay;
import com.raltalin.jpm.core.recurrence.RecurrenceRuleMonth;
import com.raltalin.jpm.core.recurrence.RecurrenceRuleWeek;
import com.raltalin.jpm.core.recurrence.RecurrenceType;
import com.raltalin.jpm.core.util.TaskDurationFormat;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.Utils;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

public class JRecurrenceDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Card names: each must match both the key used when a panel is added to the CardLayout and
	 * the key passed to show(), or the switch silently fails.
	 */
	private final String DAILY = "daily";
	private final String WEEKLY = "weekly";
	private final String MONTHLY = "monthly";
	private final String YEARLY = "yearly";
	private JTextField taskNameField;
	private JFormattedTextField taskDurationField;
	private JDatePicker taskStartDatePicker;
	private JDatePicker taskEndDatePicker;
	private JRadioButton daily;
	private JRadioButton weekly;
	private JRadioButton monthly;
	private JRadioButton yearly;
	private JSpinner frequencyDaySpinner;
	private JRadioButton workingDay;
	private JRadioButton day;
	private JSpinner frequencyWeekSpinner;
	private JCheckBox sundayCheck;
	private JCheckBox mondayCheck;
	private JCheckBox tuesdayCheck;
	private JCheckBox wednesdayCheck;
	private JCheckBox thursdayCheck;
	private JCheckBox fridayCheck;
	private JCheckBox saturdayCheck;
	private JSpinner frequencyMonthSpinner;
	private JSpinner dayOfMonthSpinner;

	/**
	 * One handler instance serves as both action and focus listener so addListeners and
	 * removeListeners can attach and detach the same object.
	 */
	private DurationHandler durationListener;

	/**
	 * Created before createContents because the duration field's formatter wraps this instance; it
	 * is bound to the task passed to the constructor.
	 */
	private TaskDurationFormat durationFormat;

	/**
	 * Tracks the selected rule radio button; the OK handler switches on it to decide which
	 * spinners and checkboxes to read.
	 */
	private RecurrenceType recurrenceType;

	/**
	 * Stays null until the OK handler runs, so a caller that gets null knows the dialog was closed
	 * without confirming.
	 */
	private Recurrence recurrence;

	/**
	 * The third super argument makes the dialog modal, so showing it blocks the caller until
	 * setVisible(false) runs in the OK or Cancel handler. Order matters: durationFormat and
	 * durationListener must exist before createContents and addListeners, and addListeners needs
	 * the duration field that createContents creates.
	 */
	public JRecurrenceDialog(Frame owner, Task task) {
		super(owner, I18nTexts.I18N_RP.getString("task.recurrent"), true);
		setLayout(new BorderLayout());
		durationFormat = new TaskDurationFormat();
		durationFormat.setTask(task);
		// Matches the weekly button that createContents selects; that selection fires its item
		// listener, which sets the same value again.
		recurrenceType = RecurrenceType.WEEKLY;
		durationListener = new DurationHandler();
		Utils.addEscapeListener(this);
		add(createContents(), BorderLayout.CENTER);
		addListeners();
	}

	/**
	 * Returns the value built by the last OK press, or null if OK was never pressed.
	 */
	public Recurrence getRecurrence() {
		return recurrence;
	}

	/**
	 * Reads the text field live, so it returns whatever is typed even after Cancel.
	 */
	public String getTaskName() {
		return taskNameField.getText();
	}

	/**
	 * Builds the daily card: an interval spinner plus a choice between counting working days or
	 * calendar days; the OK handler reads these through the frequencyDaySpinner, workingDay and
	 * day fields.
	 */
	private JPanel createPanelDaily() {
		final JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new java.awt.GridBagLayout());
		Insets insets = new Insets(2, 2, 2, 2);

		JLabel frequencyLabel = new JLabel(I18nTexts.I18N_RP.getString("recurrency.every"));
		// Model bounds 1 to Integer.MAX_VALUE keep the interval at least 1, and its Integer values
		// make the OK handler's Integer cast valid.
		frequencyDaySpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		// Only the width is forced to 70; the height keeps the spinner's own preferred value.
		Dimension d = frequencyDaySpinner.getPreferredSize();
		d.width = 70;
		frequencyDaySpinner.setPreferredSize(d);
		frequencyDaySpinner.setValue(1);

		workingDay = new JRadioButton(I18nTexts.I18N_RP.getString("recurrency.workingDays"));
		day = new JRadioButton(I18nTexts.I18N_RP.getString("recurrency.days"));
		ButtonGroup group = new ButtonGroup();
		group.add(workingDay);
		group.add(day);
		// Working days is the default; the OK handler passes workingDay.isSelected() to the rule,
		// so day needs no separate read.
		workingDay.setSelected(true);

		bodyPanel.add(frequencyLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(frequencyDaySpinner, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(workingDay, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(day, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		// An empty filler with weight 1,1 and BOTH fill takes all spare space, keeping the
		// controls packed at the top-left.
		bodyPanel.add(new JPanel(), new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		return bodyPanel;

	}

	/**
	 * Builds the weekly card: an interval spinner and one checkbox per weekday, laid out four on
	 * the first row and three on the second.
	 */
	private JPanel createPanelWeekly() {
		final JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new java.awt.GridBagLayout());
		Insets insets = new Insets(2, 2, 2, 2);

		JLabel frequencyLabel1 = new JLabel(I18nTexts.I18N_RP.getString("recurrency.every"));
		frequencyWeekSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		frequencyWeekSpinner.setValue(1);
		Dimension d = frequencyWeekSpinner.getPreferredSize();
		d.width = 70;
		frequencyWeekSpinner.setPreferredSize(d);
		JLabel frequencyLabel2 = new JLabel(I18nTexts.I18N_RP.getString("recurrency.weeksOn") + ":");

		JPanel weekPanel = new JPanel();
		weekPanel.setLayout(new java.awt.GridBagLayout());
		DateFormatSymbols dfs = new DateFormatSymbols();
		// getWeekdays is indexed by the Calendar day constants, where SUNDAY is 1 and SATURDAY is
		// 7, so index 1 through 7 gives localized names from Sunday to Saturday and index 0 is
		// unused.
		String[] weekdays = dfs.getWeekdays();
		sundayCheck = new JCheckBox(weekdays[1]);
		mondayCheck = new JCheckBox(weekdays[2]);
		tuesdayCheck = new JCheckBox(weekdays[3]);
		wednesdayCheck = new JCheckBox(weekdays[4]);
		thursdayCheck = new JCheckBox(weekdays[5]);
		fridayCheck = new JCheckBox(weekdays[6]);
		saturdayCheck = new JCheckBox(weekdays[7]);
		weekPanel.add(sundayCheck, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		weekPanel.add(mondayCheck, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		weekPanel.add(tuesdayCheck, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		weekPanel.add(wednesdayCheck, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		weekPanel.add(thursdayCheck, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		weekPanel.add(fridayCheck, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		weekPanel.add(saturdayCheck, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		bodyPanel.add(frequencyLabel1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(frequencyWeekSpinner, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(frequencyLabel2, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		bodyPanel.add(weekPanel, new GridBagConstraints(0, 1, 3, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		bodyPanel.add(new JPanel(), new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		return bodyPanel;

	}

	/**
	 * Builds the monthly card: a month interval and a fixed day of the month, each row wrapped in
	 * its own FlowLayout panel.
	 */
	private JPanel createPanelMonthly() {
		final JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new java.awt.GridBagLayout());
		Insets insets = new Insets(2, 2, 2, 2);

		JLabel frequencyLabel1 = new JLabel(I18nTexts.I18N_RP.getString("recurrency.every"));
		frequencyMonthSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		frequencyMonthSpinner.setValue(1);
		Dimension d = frequencyMonthSpinner.getPreferredSize();
		d.width = 70;
		frequencyMonthSpinner.setPreferredSize(d);
		JLabel frequencyLabel2 = new JLabel(I18nTexts.I18N_RP.getString("recurrency.months"));

		JLabel frequencyLabel3 = new JLabel(I18nTexts.I18N_RP.getString("recurrency.dayOfMonth") + ":");

		// Limited to 1 through 31; the OK handler passes this number unchanged as the absolute day
		// of the month.
		dayOfMonthSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 31, 1));
		dayOfMonthSpinner.setValue(1);
		d = dayOfMonthSpinner.getPreferredSize();
		d.width = 70;
		dayOfMonthSpinner.setPreferredSize(d);

		JPanel panel1 = new JPanel();
		panel1.add(frequencyLabel1);
		panel1.add(frequencyMonthSpinner);
		panel1.add(frequencyLabel2);

		bodyPanel.add(panel1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		JPanel panel2 = new JPanel();
		panel2.add(frequencyLabel3);
		panel2.add(dayOfMonthSpinner);

		bodyPanel.add(panel2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		return bodyPanel;
	}

	/**
	 * Assigns new components to the same frequencyDaySpinner, workingDay and day fields the daily
	 * card uses, so calling it after createPanelDaily would make the OK handler read this panel's
	 * controls instead. The no-argument JSpinner gets a default number model with no minimum or
	 * maximum.
	 */
	private JPanel createPanelYearly() {
		final JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new java.awt.GridBagLayout());
		Insets insets = new Insets(2, 2, 2, 2);

		JLabel frequencyDayLabel = new JLabel(I18nTexts.I18N_RP.getString("recurrency.every"));
		frequencyDaySpinner = new JSpinner();
		workingDay = new JRadioButton("#working days");
		day = new JRadioButton("#days");

		bodyPanel.add(frequencyDayLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(frequencyDaySpinner, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		bodyPanel.add(day, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(workingDay, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		bodyPanel.add(new JPanel(), new GridBagConstraints(3, 0, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		return bodyPanel;
	}

	/**
	 * Hooks the duration field so Enter and focus loss both commit its text.
	 */
	private void addListeners() {
		taskDurationField.addActionListener(durationListener);
		taskDurationField.addFocusListener(durationListener);
	}

	/**
	 * Called before the dialog hides so that the focus change during hiding does not run another
	 * commit on the duration field.
	 */
	private void removeListeners() {
		taskDurationField.removeActionListener(durationListener);
		taskDurationField.removeFocusListener(durationListener);
	}

	/**
	 * Assembles the whole dialog on one grid: a name and duration row, the rule list beside the
	 * rule card, the date interval row, and the OK and Cancel buttons in the bottom-right corner.
	 */
	private JComponent createContents() {
		final JPanel bodyPanel = new JPanel();
		bodyPanel.setLayout(new java.awt.GridBagLayout());
		Insets insets = new Insets(2, 2, 2, 2);

		JLabel taskNameLabel = new JLabel(I18nTexts.I18N_RP.getString("task.name") + ":");
		JLabel durationLabel = new JLabel(I18nTexts.I18N_RP.getString("task.duration") + ":");

		taskNameField = new JTextField();
		taskDurationField = new JFormattedTextField();
		taskDurationField.setHorizontalAlignment(JTextField.RIGHT);
		// The formatter converts between the text and the value through durationFormat, so what
		// the user may type depends on that format and the task it holds.
		taskDurationField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(durationFormat)));
		// Sets the initial value as a Long; the OK handler casts getValue() to Long.
		taskDurationField.setValue(28800000L);

		JPanel durationPanel = new JPanel();
		durationPanel.setLayout(new java.awt.GridBagLayout());
		durationPanel.add(taskNameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		// Weights 0.85 and 0.15 divide extra width between the name field and the duration field.
		durationPanel.add(taskNameField, new GridBagConstraints(1, 0, 1, 1, 0.85, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		durationPanel.add(durationLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		durationPanel.add(taskDurationField, new GridBagConstraints(3, 0, 1, 1, 0.15, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		// A single column with as many rows as buttons; the matte border draws only a right-hand
		// line that separates the list from the rule card.
		final JPanel rulePanel = new JPanel(new GridLayout(0, 1));
		rulePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.LIGHT_GRAY));

		daily = new JRadioButton(I18nTexts.I18N_RP.getString("recurrency.daily"));
		weekly = new JRadioButton(I18nTexts.I18N_RP.getString("recurrency.weekly"));
		monthly = new JRadioButton(I18nTexts.I18N_RP.getString("recurrency.monthly"));
		yearly = new JRadioButton("#Yearly");

		ButtonGroup group = new ButtonGroup();
		group.add(daily);
		group.add(weekly);
		group.add(monthly);
		group.add(yearly);

		rulePanel.add(daily);
		rulePanel.add(weekly);
		rulePanel.add(monthly);

		// CardLayout first shows the first card added, the daily one, until a radio button's
		// listener calls show() for another card.
		final JPanel ruleDetailsPanel = new JPanel(new CardLayout());
		ruleDetailsPanel.add(createPanelDaily(), DAILY);
		ruleDetailsPanel.add(createPanelWeekly(), WEEKLY);
		ruleDetailsPanel.add(createPanelMonthly(), MONTHLY);

		// Each listener acts only on SELECTED; the deselect event from the ButtonGroup is ignored,
		// so the card and recurrenceType change once per switch.
		daily.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					((CardLayout) ruleDetailsPanel.getLayout()).show(ruleDetailsPanel, DAILY);
					recurrenceType = RecurrenceType.DAILY;
				}
			}

		});
		weekly.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					((CardLayout) ruleDetailsPanel.getLayout()).show(ruleDetailsPanel, WEEKLY);
					recurrenceType = RecurrenceType.WEEKLY;
				}
			}

		});
		monthly.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					((CardLayout) ruleDetailsPanel.getLayout()).show(ruleDetailsPanel, MONTHLY);
					recurrenceType = RecurrenceType.MONTHLY;
				}
			}

		});
		yearly.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					((CardLayout) ruleDetailsPanel.getLayout()).show(ruleDetailsPanel, YEARLY);
					recurrenceType = RecurrenceType.YEARLY;
				}
			}

		});
		// The listeners are already attached, so this call shows the weekly card and sets
		// recurrenceType to WEEKLY at startup.
		weekly.setSelected(true);

		JLabel taskStartDateLabel = new JLabel(I18nTexts.I18N_RP.getString("column.from") + ":");
		JLabel taskEndDateLabel = new JLabel(I18nTexts.I18N_RP.getString("column.to") + ":");

		final UIManager app = UIManager.getInstance();
		taskStartDatePicker = new JCustomDatePicker(true);
		try {
			// Declared to throw a checked DateSelectionException; it is logged and construction
			// goes on with the picker's other settings.
			taskStartDatePicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
			LOGGER.logException("Error:", e);
		}
		taskStartDatePicker.setEmptySelectionText("");
		taskStartDatePicker.setDateFormat(app.getDateFormat());
		taskStartDatePicker.setTimeZone(TimeZone.getDefault());
		// The same Calendar is used for both pickers: it is first moved to the start of today for
		// the start date, then to the end of that day for the end date.
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		c.setTimeInMillis(CalendarManager.getDayStartTime(c));
		CalendarManager.STANDARD_CALENDAR.getFirstTime(c, true, Long.MAX_VALUE);
		taskStartDatePicker.setSelectedDate(c.getTime());
		taskEndDatePicker = new JCustomDatePicker(true);
		try {
			taskEndDatePicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
			LOGGER.logException("Error:", e);
		}
		taskEndDatePicker.setEmptySelectionText("");
		taskEndDatePicker.setDateFormat(app.getDateFormat());
		taskEndDatePicker.setTimeZone(TimeZone.getDefault());
		// Works on the Calendar already holding the start date, so the default end date falls on
		// the same day as the start date.
		CalendarManager.setToDayEndTime(c);
		CalendarManager.STANDARD_CALENDAR.getFirstTime(c, true, false, Long.MAX_VALUE);
		taskEndDatePicker.setSelectedDate(c.getTime());

		final JPanel intervalPanel = new JPanel();
		intervalPanel.setLayout(new java.awt.GridBagLayout());
		intervalPanel.add(taskStartDateLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		intervalPanel.add(taskStartDatePicker, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		intervalPanel.add(taskEndDateLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		intervalPanel.add(taskEndDatePicker, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel leaves recurrence unchanged, so a dialog never confirmed still returns
				// null from getRecurrence.
				removeListeners();
				setVisible(false);
			}
		});
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The pickers disallow an empty selection, so both dates are expected to be set
				// here; the recurrence always uses the end date.
				recurrence = new Recurrence(taskStartDatePicker.getSelectedDate(), taskEndDatePicker.getSelectedDate());
				// The cast relies on the field's value being a Long, as set by the initial value
				// and kept by the duration formatter.
				recurrence.setDuration((Long) taskDurationField.getValue());
				recurrence.setUseEndDate(true);
				// Only the rule matching the active card is built; controls on other cards are
				// ignored even if the user changed them.
				switch (recurrenceType) {
				case DAILY: {
					RecurrenceRuleDay rule = new RecurrenceRuleDay();
					rule.setUseWorkingDays(workingDay.isSelected());
					rule.setFrequency((Integer) frequencyDaySpinner.getValue());
					recurrence.setRecurrenceRule(rule);
				}
					break;
				case WEEKLY: {
					RecurrenceRuleWeek rule = new RecurrenceRuleWeek();
					// Size 8 so the Calendar constants 1 to 7 can be used directly as indexes;
					// index 0 stays false. For example, checking Monday and Friday sets days[2]
					// and days[6].
					boolean[] days = new boolean[8];
					days[Calendar.MONDAY] = mondayCheck.isSelected();
					days[Calendar.TUESDAY] = tuesdayCheck.isSelected();
					days[Calendar.WEDNESDAY] = wednesdayCheck.isSelected();
					days[Calendar.THURSDAY] = thursdayCheck.isSelected();
					days[Calendar.FRIDAY] = fridayCheck.isSelected();
					days[Calendar.SATURDAY] = saturdayCheck.isSelected();
					days[Calendar.SUNDAY] = sundayCheck.isSelected();
					rule.setDays(days);
					rule.setFrequency((Integer) frequencyWeekSpinner.getValue());
					recurrence.setRecurrenceRule(rule);
				}
					break;
				case MONTHLY: {
					RecurrenceRuleMonth rule = new RecurrenceRuleMonth();
					// Absolute mode: the rule repeats on a fixed day number, such as the 15th
					// every 2 months for spinner values 15 and 2.
					rule.setAbsolute(true);
					rule.setAbsoluteDay((Integer) dayOfMonthSpinner.getValue());
					rule.setFrequency((Integer) frequencyMonthSpinner.getValue());
					recurrence.setRecurrenceRule(rule);
				}
					break;
				// Any other type, including YEARLY, leaves the recurrence with dates and duration
				// but with no rule set.
				default:
					break;
				}
				removeListeners();

				setVisible(false);
			}
		});
		final JPanel buttonPanel = new JPanel(new GridLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Bottom insets of 25 put space between the rows; the top row spans both columns and
		// stretches horizontally.
		bodyPanel.add(durationPanel, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 25, 2), 0, 0));
		bodyPanel.add(rulePanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL, new Insets(2, 2, 25, 25), 0, 0));
		bodyPanel.add(ruleDetailsPanel, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 2, 25, 2), 0, 0));
		bodyPanel.add(intervalPanel, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 2, 25, 2), 0, 0));

		// Row 4 with weight 1,1 takes all leftover space and anchors the buttons at the
		// bottom-right corner.
		bodyPanel.add(buttonPanel, new GridBagConstraints(0, 4, 2, 1, 1, 1, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		return bodyPanel;
	}

	/**
	 * Commits the duration text so that getValue() returns the parsed duration when OK is pressed.
	 */
	private class DurationHandler implements FocusListener, java.awt.event.ActionListener {

		/**
		 * commitEdit parses the text through the formatter and replaces the field's value only
		 * when parsing succeeds.
		 */
		private void doIt() {
			try {
				taskDurationField.commitEdit();
			} catch (ParseException e) {
				// invalid input leaves the last valid value in place
			}
			taskDurationField.getValue();
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			doIt();
		}

		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent focusEvent) {
			doIt();
		}
	}
}
