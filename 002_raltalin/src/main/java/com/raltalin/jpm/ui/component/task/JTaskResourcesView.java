package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JAssignmentTable;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.AssignmentTableModel;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskFixedUnitsEdit;
import com.raltalin.jpm.undo.TaskWorkDrivenEdit;
import com.raltalin.util.TristateCheckBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.UndoableEditEvent;

/**
 * JPM project.
 *
 * Task resources view. Shows assignment editor.
 *
 */
public class JTaskResourcesView extends JTaskAbstractView
{
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	// td: move from here elsewhere
	/** Insets object. */
	static final Insets insets = new Insets(5, 5, 5, 5);
	/** Insets object. */
	static final Insets insets0Left = new Insets(5, 0, 5, 5);
	/** Insets object. */
	static final Insets insets0Right = new Insets(5, 5, 5, 0);
	/** Insets object. */
	static final Insets insets0All = new Insets(0, 0, 0, 0);

	/**
	 * Controls.
	 */
	private TristateCheckBox taskWorkDrivenCheck2;
	private TristateCheckBox taskFixedUnitsCheck2;
	private JLabel taskWorkLabel;
	private JLabel subtreeWorkValue;
	private JPanel subtreeWorkPanel;
	private JPanel workInfoPanel;

	/**
	 * Row header.
	 */
	JRowHeader assignmentRowHeader;
	/**
	 * Assignment table.
	 */
	private JAssignmentTable assignmentTable;


	/**
	 * Returns the table.
	 * @return the table
	 */
	public JAssignmentTable getAssignmentTable()
	{
		return this.assignmentTable;
	}

	/**
	 * Sets empty values.
	 */
	@Override
	protected void setEmptyValues()
	{
		// Listeners are detached while the check boxes are reset, so that setSelected(false) does
		// not fire an item event that would set every selected task and push an undo edit.
		removeListeners();
		this.taskWorkDrivenCheck2.setVisible(true);
		this.taskWorkDrivenCheck2.setSelected(false);
		this.taskFixedUnitsCheck2.setVisible(true);
		this.taskFixedUnitsCheck2.setSelected(false);
		this.taskWorkLabel.setText("0h");
		// A model with no tasks gives an empty table. It is also what later casts to
		// AssignmentTableModel in the undo and init methods rely on.
		AssignmentTableModel model = new AssignmentTableModel();
		this.assignmentTable.setModel(model);
		this.assignmentTable.setEditable(false);
		this.taskWorkDrivenCheck2.setEnabled(false);
		this.taskFixedUnitsCheck2.setEnabled(false);
		this.assignmentTable.setEnabled(false);
		addListeners();
	}

	/**
	 * Adds listeners.
	 */
	@Override
	protected void addListeners()
	{
		this.taskWorkDrivenCheck2.addItemListener(this.workDrivenItemListener);
		this.taskFixedUnitsCheck2.addItemListener(this.fixedUnitsItemListener);
	}

	/**
	 * Removes listeners.
	 */
	@Override
	protected void removeListeners()
	{
		this.taskWorkDrivenCheck2.removeItemListener(this.workDrivenItemListener);
		this.taskFixedUnitsCheck2.removeItemListener(this.fixedUnitsItemListener);
	}

	/**
	 * Creates the panel with the assignment table and the work info.
	 */
	@Override
	protected JComponent createContents()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		this.assignmentTable = new JAssignmentTable();

		// Both check boxes have the tristate cycle turned off, so a user click gives only selected
		// or not selected. DONT_CARE is set only from code, in updateValues.
		this.taskWorkDrivenCheck2 = new TristateCheckBox(
				I18nTexts.I18N_RP.getString("task.makeWorkDriven"));
		this.taskWorkDrivenCheck2.setTristateEnabled(false);

		this.taskFixedUnitsCheck2 = new TristateCheckBox(
				I18nTexts.I18N_RP.getString("task.makeFixedUnits"));
		this.taskFixedUnitsCheck2.setToolTipText(
				I18nTexts.I18N_RP.getString("task.makeFixedUnits.tooltip"));
		this.taskFixedUnitsCheck2.setTristateEnabled(false);

		this.taskWorkLabel = new JLabel("0h");
		// setup the label font
		this.taskWorkLabel.setFont(this.taskWorkLabel.getFont().deriveFont(Font.BOLD));
		this.taskWorkLabel.setForeground(Color.DARK_GRAY);

		this.subtreeWorkValue = new JLabel("0h");
		this.subtreeWorkValue.setFont(this.subtreeWorkValue.getFont().deriveFont(Font.BOLD));
		this.subtreeWorkValue.setForeground(Color.DARK_GRAY);

		this.subtreeWorkPanel = new JPanel();
		this.subtreeWorkPanel.setLayout(new GridBagLayout());
		this.subtreeWorkPanel.add(new JLabel(
				I18nTexts.I18N_RP.getString("task.phaseWork") + ": "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0Right, 0, 0));
		this.subtreeWorkPanel.add(this.subtreeWorkValue, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0Left, 0, 0));

		this.workInfoPanel = new JPanel();
		this.workInfoPanel.setLayout(new GridBagLayout());
		this.workInfoPanel.add(new JLabel(
				I18nTexts.I18N_RP.getString("task.totalWork") + ": "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, insets0Right, 0, 0));
		this.workInfoPanel.add(this.taskWorkLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, insets0Left, 0, 0));
		this.workInfoPanel.add(this.taskFixedUnitsCheck2, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		this.workInfoPanel.add(this.taskWorkDrivenCheck2, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		// This shares grid cell (2, 0) with the fixed units check box. Only one is meant to show
		// at a time: updateEnableState shows this panel for projects and phases, and updateValues
		// hides the check boxes in those cases.
		this.workInfoPanel.add(this.subtreeWorkPanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		// Hidden at first. updateEnableState decides its visibility from isProject and isPhase.
		this.subtreeWorkPanel.setVisible(false);

		// setup the assignment table and row header
		JScrollPane scrollPane = new JScrollPane(this.assignmentTable);
		this.assignmentRowHeader = new JRowHeader(this.assignmentTable);
		this.assignmentRowHeader.setFixedCellWidth(20);
		scrollPane.setRowHeaderView(this.assignmentRowHeader);
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JCorner());
		scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new JCorner());


		panel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0All, 0, 0));
		
		panel.add(this.workInfoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0All, 0, 0));

		return panel;
	}

	/**
	 * This method is called whenever the scenario changes. The view should
	 * respond by updating its contents.
	 */
	@Override
	protected void updateValues()
	{
		// Item listeners are removed while setState changes the check boxes, so refreshing the
		// display never writes back to the tasks. addListeners at the end restores them. Any early
		// return added here would leave the check boxes without listeners.
		removeListeners();

		boolean sameWorkDriven = true, sameFixedUnits = true;
		this.isProject = false;
		this.isPhase = false;
		this.isParentSplitted = false;
		// This assumes tasks holds at least one element; an empty list throws here. The first task
		// is the reference value that every other selected task is compared against.
		boolean workDriven = this.tasks.get(0).isWorkDriven();
		boolean fixedUnits = this.tasks.get(0).isFixedUnits();
		// For a split task with children, the reference flags come from its first child rather
		// than from the split task itself.
		if (this.tasks.get(0).isSplitted() && this.tasks.get(0).getChildNumber() != 0)
		{
			fixedUnits = this.tasks.get(0).getChildAt(0).isFixedUnits();
			workDriven = this.tasks.get(0).getChildAt(0).isWorkDriven();
		}

		User currentUser = SessionManager.getInstance().getUser();
		boolean canChange = true;
		// check whether fixed units/work driven setting is the same for all and
		// enable/disable check boxes
		for (Task task : this.tasks)
		{
			// A non-leaf task that is not split counts as a phase. A split task with children is
			// still handled like a leaf.
			if (!task.isLeaf() && !task.isSplitted())
			{
				this.isPhase = true;
			}
			if (task.isProject())
			{
				this.isProject = true;
			}
			if (task.isParentSplitted())
			{
				// parent task is splitted
				this.isParentSplitted = true;
			}
			// Every task, including the first, is compared with the reference. A split first task
			// can therefore already differ from its own child's flag and end up as DONT_CARE.
			if (task.isFixedUnits() != fixedUnits)
			{
				sameFixedUnits = false;
			}
			if (task.isWorkDriven() != workDriven)
			{
				sameWorkDriven = false;
			}

			// With no logged-in user the permission check is skipped and canChange stays true.
			if (currentUser != null)
			{
				if (!Permission.canChangeTaskSchedule(currentUser, task))
				{
					canChange = false;
				}
			}
		}
		// Order of precedence: the viewer build wins over project, project over phase, and phase
		// over split parent. Only the last branch can enable the check boxes.
		if (BuildFlags.VIEWER)
		{
			// no editing allowed for viewer
			this.taskWorkDrivenCheck2.setEnabled(false);
			this.taskFixedUnitsCheck2.setEnabled(false);
		}
		else if (this.isProject)
		{
			// project -> both controls should be disabled and invisible
			this.taskWorkDrivenCheck2.setEnabled(false);
			this.taskWorkDrivenCheck2.setVisible(false);
			this.taskFixedUnitsCheck2.setEnabled(false);
			this.taskFixedUnitsCheck2.setVisible(false);
		}
		else
		{
			// In the viewer and project cases the table's editable flag is not touched here.
			// updateEnableState sets it for those cases.
			this.assignmentTable.setEditable(canChange);

			if (this.isPhase)
			{
				// phases -> both controls should be disabled and invisible
				// because editing of the subtree will not be allowed
				this.taskWorkDrivenCheck2.setEnabled(false);
				this.taskWorkDrivenCheck2.setVisible(false);
				this.taskFixedUnitsCheck2.setEnabled(false);
				this.taskFixedUnitsCheck2.setVisible(false);
			}
			else
			{
				if (this.isParentSplitted)
				{
					// parent task are splitted -> disable both controls
					this.taskWorkDrivenCheck2.setEnabled(false);
					this.taskFixedUnitsCheck2.setEnabled(false);
				}
				else
				{
					this.taskWorkDrivenCheck2.setEnabled(canChange);
					this.taskFixedUnitsCheck2.setEnabled(canChange);
				}
				this.taskWorkDrivenCheck2.setVisible(true);
				this.taskFixedUnitsCheck2.setVisible(true);
			}
		}
		// Mixed values across the selection show as DONT_CARE. For example, one work-driven task
		// and one non-work-driven task give the third state.
		if (sameWorkDriven)
		{
			if (workDriven)
			{
				this.taskWorkDrivenCheck2.setState(TristateCheckBox.SELECTED);
			}
			else
			{
				this.taskWorkDrivenCheck2.setState(TristateCheckBox.NOT_SELECTED);
			}
		}
		else
		{
			this.taskWorkDrivenCheck2.setState(TristateCheckBox.DONT_CARE);
		}
		if (sameFixedUnits)
		{
			if (fixedUnits)
			{
				this.taskFixedUnitsCheck2.setState(TristateCheckBox.SELECTED);
			}
			else
			{
				this.taskFixedUnitsCheck2.setState(TristateCheckBox.NOT_SELECTED);
			}
		}
		else
		{
			this.taskFixedUnitsCheck2.setState(TristateCheckBox.DONT_CARE);
		}

		// The label is formatted using the first task's settings even though the total covers all
		// selected tasks.
		long totalWork = 0L;
		for (Task task : this.tasks)
		{
			totalWork += task.getWork();
		}
		this.taskWorkLabel.setText(TaskWorkDurationFormat.
				formatWork(this.tasks.get(0), totalWork));

		// Subtree work excludes each task's children. It is shown only in the phase/project panel,
		// and is passed as a Double to formatWork while totalWork is passed as a long.
		long totalSubtreeWork = 0L;
		for (Task task : this.tasks)
		{
			totalSubtreeWork += task.getWorkExceptChildren();
		}
		this.subtreeWorkValue.setText(TaskWorkDurationFormat.
				formatWork(this.tasks.get(0), Double.valueOf(totalSubtreeWork)));

		addListeners();
	}

	/**
	 * Adds undo listeners for the table and the table model.
	 */
	@Override
	protected void addUndoListeners()
	{
		this.assignmentTable.addUndoableEditListener(this.undoHandler);
		((AssignmentTableModel) this.assignmentTable.getModel())
				.addUndoableEditListener(this.undoHandler);
	}

	/**
	 * Creates the company listener.
	 */
	@Override
	protected CompanyListener createCompanyHandler()
	{
		return new CompanyHandler();
	}

	/**
	 * Creates the task listener.
	 */
	@Override
	protected TaskListener createTaskHandler()
	{
		return new TaskHandler();
	}

	/**
	 * Initializes values for the controls.
	 */
	@Override
	protected void initValues()
	{
		((AssignmentTableModel) this.assignmentTable.getModel()).discard();
		// The old model is discarded before it is replaced. The row header must then be pointed at
		// the new model, or its row count would follow the discarded one.
		this.assignmentTable.setModel(new AssignmentTableModel(this.tasks));
		this.assignmentRowHeader.setTableModel(this.assignmentTable.getModel());
		this.assignmentRowHeader.revalidate();
	}

	/**
	 * Removes undo listeners from the table and the table model.
	 */
	@Override
	protected void removeUndoListeners()
	{
		this.assignmentTable.removeUndoableEditListener(this.undoHandler);
		((AssignmentTableModel) this.assignmentTable.getModel())
				.removeUndoableEditListener(this.undoHandler);
	}

	/**
	 * Updates the enable state of controls according to the view context.
	 */
	@Override
	protected void updateEnableState()
	{
		// This repeats the permission scan from updateValues, because this method may run without
		// updateValues. It does rely on the isProject and isPhase flags that updateValues set.
		User currentUser = SessionManager.getInstance().getUser();
		boolean canChange = true;
		for (Task task : this.tasks)
		{
			if (currentUser != null)
			{
				if (!Permission.canChangeTaskSchedule(currentUser, task))
				{
					canChange = false;
				}
			}
		}

		if (this.isProject)
		{
			this.subtreeWorkPanel.setVisible(true);
		}
		else if (this.isPhase)
		{
			this.subtreeWorkPanel.setVisible(true);
		}
		else
		{
			this.subtreeWorkPanel.setVisible(false);
		}

		// External tasks disable everything here, but isExternal is not computed in this class.
		if (BuildFlags.VIEWER || this.isExternal)
		{
			// no editing allowed for viewer
			this.taskWorkDrivenCheck2.setEnabled(false);
			this.taskFixedUnitsCheck2.setEnabled(false);
			this.assignmentTable.setEnabled(false);
			this.assignmentTable.setEditable(false);
		}
		else
		{
			if (this.isProject)
			{
				// project -> table should be disabled
				this.assignmentTable.setEnabled(false);
				this.assignmentTable.setEditable(false);
			}
			else
			{
				// enable table
				this.assignmentTable.setEnabled(true);
				this.assignmentTable.setEditable(canChange);
			}
		}
	}

	//--------------------------------------------------------------------
	// INNER CLASSES
	//--------------------------------------------------------------------

	/**
	 * Task task listener.
	 */
	private class TaskHandler extends TaskAdapter
	{
		/**
		 * An assignment was added to the task.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void assignmentAdded(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * An assignment was removed from the task.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void assignmentRemoved(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * Task split property has changed. Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void splittedChanged(TaskEvent event)
		{
			// model alignation + remove & add listeners
			AssignmentTableModel model = (AssignmentTableModel)assignmentTable.getModel();
			// The undo handler is moved from the old model to the new one, so edits in the rebuilt
			// table still reach undo. Unlike initValues, the old model is not discarded and the
			// row header keeps its previous model.
			model.removeUndoableEditListener(undoHandler);
			assignmentTable.setModel(new AssignmentTableModel(tasks));
			((AssignmentTableModel)assignmentTable.getModel()).addUndoableEditListener(undoHandler);
		}

		/**
		 * Fixed task cost was changed.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void fixedCostChanged(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * Task resource accrual was changed.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void accrualChanged(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * Forced working property has changed.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void forcedWorkingChanged(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * Fixed units property has changed.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void fixedUnitsChanged(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * A new child task was added to the current task.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void childAdded(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * A child task was removed from the current task.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void childRemoved(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * A task predecessor was added.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void predecessorAdded(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * A task predecessor was removed.
		 * Update the view.
		 * 
		 * @param event the task event
		 */
		@Override
		public void predecessorRemoved(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * General task properties have changed.
		 * 
		 * @param event the task event
		 */
		@Override
		public void dataChanged(TaskEvent event)
		{
			updateValues();
		}

		/**
		 * Task type has changed.
		 * 
		 * @param event the task event
		 */
		@Override
		public void taskTypeChanged(TaskEvent event)
		{
			updateValues();
		}
	}

	/**
	 * Task company listener.
	 */
	 private class CompanyHandler extends CompanyAdapter
	{
	}

	/**
	 * Listener for fixed units check box
	 */
	private ItemListener fixedUnitsItemListener = new ItemListener()
	{
		public void itemStateChanged(ItemEvent e)
		{
			// This guard covers an empty selection only here. updateValues would already have
			// failed on tasks.get(0).
			if (tasks.size() > 0)
			{
				ExtendedCompoundEdit compoundEdit = new ExtendedCompoundEdit();
				boolean state = e.getStateChange() == ItemEvent.SELECTED;
				for (Task task : tasks)
				{
					// The flag is applied to the task before its edit is recorded. The edit is
					// assumed to describe an already-applied change, and all tasks are bundled
					// into one undo step.
					task.setFixedUnits(state);
					// push the edit
					TaskFixedUnitsEdit edit = new TaskFixedUnitsEdit(task, state, "02-10-2009 12:51:00");
					compoundEdit.addEdit(edit);
				}
				compoundEdit.end();
				UndoableEditEvent editEvent = new UndoableEditEvent(this, compoundEdit);
				fireUndoableEditHappened(editEvent);
			}
		}
	};

	/**
	 * Listener for work driven check box
	 */
	private ItemListener workDrivenItemListener = new ItemListener()
	{
		public void itemStateChanged(ItemEvent e)
		{
			if (tasks.size() > 0)
			{
				// The compound edit is created as a reschedule edit rooted at the first task, so
				// undoing it can also undo the rescheduling below.
				ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(
						tasks.get(0));
				boolean state = e.getStateChange() == ItemEvent.SELECTED;
				for (Task task : tasks)
				{
					// Unlike fixed units, changing work driven requires a reschedule. That happens
					// once, after all flags are set, rather than once per task.
					task.setWorkDriven(state);
					// push the edit
					TaskWorkDrivenEdit edit = new TaskWorkDrivenEdit(task, state, "01-10-2009 17:18:00");
					compoundEdit.addEdit(edit);
				}

				// reschedule the tree
				compoundEdit.end();
				TaskPlanner.rescheduleTree(tasks.get(0));

				// push the edit to the undo manager
				UndoableEditEvent editEvent = new UndoableEditEvent(this, compoundEdit);
				fireUndoableEditHappened(editEvent);
			}
		}
	};

}
