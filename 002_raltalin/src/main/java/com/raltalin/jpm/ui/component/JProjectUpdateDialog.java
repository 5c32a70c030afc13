/*
 * Runs a modal dialog that sets the reschedule date of the project held by a project view and can
 * first split in-progress tasks where their completed work ends. The constructor reads the project
 * once and builds the date picker, split check box and OK/Cancel buttons. OK runs okAction, which
 * checks the user's schedule right and calls the recursive split on the root task. It then stores
 * the date, re-plans the whole task tree and ends one compound edit. That edit is sent to the
 * view, so a single undo reverts the splits and the date change.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.timezone.TimeZoneManager;
import com.raltalin.jpm.timezone.event.TimeZoneManagerEvent;
import com.raltalin.jpm.timezone.event.TimeZoneManagerListener;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ProjectRescheduleDateEdit;
import com.raltalin.jpm.undo.Split;
import com.raltalin.jpm.undo.SplitIDs;
import com.raltalin.jpm.undo.SplitPart;
import com.raltalin.jpm.undo.SplitPartIDs;
import com.raltalin.jpm.undo.TaskPartSplitEdit;
import com.raltalin.jpm.undo.TaskSplitEdit;
import com.raltalin.jpm.util.Utils;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

public class JProjectUpdateDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the chosen date; okAction reads it, and the selection listener can replace the user's
	 * pick with a corrected one.
	 */
	private JDatePicker datePicker;
	private Task project;
	private JCheckBox splitCheck;
	private JProjectView projectView;

	/**
	 * The project is taken from the view only here, so the dialog keeps working on that task even
	 * if the view later shows another.
	 */
	public JProjectUpdateDialog(JProjectView projectView) {
		super(SwingCommon.getApplication(), I18nTexts.I18N_RP.getString("reschedule.tasks.title"), true);
		this.projectView = projectView;
		project = projectView.getProject();
		setIconImage(SwingCommon.getApplication().getIconImage());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		// Packing comes before centring so the position is computed from the final size.
		pack();
		setLocationRelativeTo(SwingCommon.getApplication());
		setResizable(false);

		Utils.addEscapeListener(this);
	}

	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		datePicker = new JCustomDatePicker(true);
		datePicker.setDateFormat(DateFormat.LONG, DateFormat.MEDIUM);
		
		// Shows the current reschedule date, which is null when the project has never been
		// rescheduled.
		datePicker.setSelectedDate(project.getRescheduleDate());
		datePicker.addDateSelectionListener(new DateSelectionAdapter() {
			@Override
			public void dateSelectionChanged(DateSelectionEvent event) {
				Date date = event.getFirstDate();
				// Snapping only happens while the project has no reschedule date yet; once one is
				// stored, any picked time is kept unchanged.
				if (project.getRescheduleDate() == null && date != null) {// if project is not yet rescheduled
					Calendar c = Calendar.getInstance(TimeZone.getDefault());
					c.setTime(date);
					// Resetting to midnight makes the calendar search start at the beginning of
					// the picked day: choosing 14:30 becomes 00:00, which getFirstTime then moves
					// to the first working moment, e.g. 09:00 for a day that starts work at 09:00.
					c.setTimeInMillis(CalendarManager.getDayStartTime(c));// start of the selected day
					project.getUsedCalendar().getFirstTime(c, true, Long.MAX_VALUE);// set time to the first working period
					datePicker.setSelectedDate(c.getTime());// selects the corrected date
				}
			}
		});
		splitCheck = new JCheckBox(I18nTexts.I18N_RP.getString("reschedule.tasks.split"));
		// Keeps the picker's displayed times in the JVM default zone whenever the application time
		// zone changes.
		TimeZoneManager.getInstance().addTimeZoneManagerListener(
			new TimeZoneManagerListener() {
				@Override
				public void timeZoneChanged(TimeZoneManagerEvent e) {
					datePicker.setTimeZone(TimeZone.getDefault());
				}
			});
		// One column, four rows: caption, picker, split option, then the buttons aligned to the
		// line end.
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("reschedule.tasks.message") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		panel.add(datePicker, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(splitCheck, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(createButtonsPanel(), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0,
				0));

		return panel;
	}

	private JPanel createButtonsPanel() {
		JPanel panel = new JPanel(new GridLayout());
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		// Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);

		panel.add(okButton);
		panel.add(cancelButton);

		return panel;
	}

	private void okAction() {
		Date date = datePicker.getSelectedDate();
		// All edits of this action go into this one compound, so undo reverts them together.
		CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);

		User user = SessionManager.getInstance().getUser();
		// Without the schedule right a warning is shown; Cancel leaves with nothing sent. OK goes
		// on, but the block below is skipped for the same reason, so the date is not changed.
		if (!Permission.canChangeTaskSchedule(user, project))
			if (JOptionPane.showConfirmDialog(this, I18nTexts.I18N_MESSAGES.getString("rights.project.no"), "", JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE) == JOptionPane.CANCEL_OPTION)
				return;

		if (Permission.canChangeTaskSchedule(user, project)) {
			// Built before setRescheduleDate, so it captures the old date as well as the new one.
			ProjectRescheduleDateEdit edit = new ProjectRescheduleDateEdit(project, project.getRescheduleDate(), date,
					"26/07/13 15:39:00");
			// Splitting happens before the date is stored and the tree is re-planned, so tasks are
			// cut at their completion dates in the current schedule. A null date clears the
			// reschedule and never splits.
			if (splitCheck.isSelected() && date != null)
				split(project, date, compoundEdit);
			project.setRescheduleDate(date);
			TaskPlanner.rescheduleTree(project);
			// The date edit is added after the split edits, keeping the compound in the order the
			// changes were made.
			compoundEdit.addEdit(edit);
		}
		compoundEdit.end();
		UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
		projectView.fireUndoableEditHappened(event);
		setVisible(false);
	}

	/**
	 * Recurses down the tree and skips external and empty tasks and those at 0 or 100 percent. A
	 * leaf is split at its completion date; for an already split task, only the first part that is
	 * partly done is considered. With 40 percent done up to Monday noon and a Wednesday reschedule
	 * date, the cut falls at Monday noon. A split is made only when the reschedule date lies after
	 * the completion date and the user may change the task; with no user logged in, it is allowed.
	 */
	private void split(Task task, Date rescheduleDate, CompoundEdit compoundEdit) {
		if (!task.isExternal())
			if (!task.isEmpty() && task.getCompletion() != 0 && task.getCompletion() != 100) {// not empty tasks
				boolean isLeaf = task.isLeaf();
				boolean isSplitted = task.isSplitted();
				if (isLeaf) {// leaf works with progress
					if (rescheduleDate.after(task.getCompletionDate())) {
						User user = SessionManager.getInstance().getUser();
						boolean isWorkDurationEditable = true;
						if (user != null) {
							isWorkDurationEditable = Permission.canChangeTaskSchedule(user, task);
						}
						if (isWorkDurationEditable) {
							Split split = task.split(task.getCompletionDate(), (SplitIDs) null);
							AbstractUndoableEdit edit = new TaskSplitEdit(split);
							compoundEdit.addEdit(edit);
						}
					}
				}
				// A split task keeps its parts as children. A task that is both a leaf and split
				// passes through both blocks.
				if (isSplitted) {
					for (Task t : task.getChildList())
						if (t.getCompletion() != 100 && t.getCompletion() != 0) {
							if (rescheduleDate.after(t.getCompletionDate())) {
								User user = SessionManager.getInstance().getUser();
								boolean isWorkDurationEditable = true;
								if (user != null) {
									isWorkDurationEditable = Permission.canChangeTaskSchedule(user, t);
								}
								if (isWorkDurationEditable) {
									SplitPart splitPart = t.splitPart(t.getCompletionDate(), (SplitPartIDs) null);
									AbstractUndoableEdit edit = new TaskPartSplitEdit(splitPart);
									compoundEdit.addEdit(edit);
								}
							}
							// The loop stops at the first partly done part even when no split was
							// made for it.
							break;// only the first part in progress is considered
						}
				}
				// Plain summary tasks have no progress of their own, so the rule is applied to
				// each child instead.
				if (!isLeaf && !isSplitted)
					for (Task t : task.getChildList())
						split(t, rescheduleDate, compoundEdit);
			}
	}

}
