package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.JSuccessorsTable;
import com.raltalin.jpm.ui.component.model.AbstractDependencyTableModel;
import com.raltalin.jpm.ui.component.model.SuccessorsTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * JPM project.
 *
 * Task successor view. Shows successor task table.
 *
 */
public class JTaskSuccessorsView extends JTaskAbstractView
{
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	// td: move from here elsewhere
	/** Insets object. */
	static final Insets insets0All = new Insets(0, 0, 0, 0);

	/**
	 * Row header.
	 */
	JRowHeader successorRowHeader;
	/**
	 * Successors table.
	 */
	private JSuccessorsTable successorsTable;


	/**
	 * Returns the table.
	 * @return the table
	 */
	public JSuccessorsTable getSuccessorsTable()
	{
		return this.successorsTable;
	}

	/**
	 * Sets empty values.
	 */
	@Override
	protected void setEmptyValues()
	{
		// No listeners are registered in this view, so this pair is kept only to mirror the other
		// task views.
		removeListeners();
		// An empty model keeps the cast to AbstractDependencyTableModel valid in the undo and init
		// methods.
		SuccessorsTableModel model = new SuccessorsTableModel();
		this.successorsTable.setModel(model);
		this.successorsTable.setEditable(false);
		this.successorsTable.setEnabled(false);
		addListeners();
	}

	/**
	 * Adds listeners.
	 */
	@Override
	protected void addListeners()
	{
	}

	/**
	 * Removes listeners.
	 */
	@Override
	protected void removeListeners()
	{
	}

	/**
	 * Creates the panel with the successors table.
	 */
	@Override
	protected JComponent createContents()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		this.successorsTable = new JSuccessorsTable();

		// setup the successor table and row header
		JScrollPane scrollPane = new JScrollPane(this.successorsTable);
		this.successorRowHeader = new JRowHeader(this.successorsTable);
		this.successorRowHeader.setFixedCellWidth(20);
		scrollPane.setRowHeaderView(this.successorRowHeader);
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JCorner());
		scrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new JCorner());

		panel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0All, 0, 0));

		return panel;
	}

	/**
	 * This method is called whenever the scenario changes. The view should
	 * respond by updating its contents.
	 */
	@Override
	protected void updateValues()
	{
	}

	/**
	 * Adds undo listeners for the table and the table model.
	 */
	@Override
	protected void addUndoListeners()
	{
		this.successorsTable.addUndoableEditListener(this.undoHandler);
		((AbstractDependencyTableModel) this.successorsTable.getModel())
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
		((AbstractDependencyTableModel) this.successorsTable.getModel()).discard();
		// This assumes at least one task. The company comes from the first task only and is used
		// for the whole selection.
		this.successorsTable.setModel(new SuccessorsTableModel(this.tasks,
				this.tasks.get(0).getCompany()));
		this.successorRowHeader.setTableModel(this.successorsTable.getModel());
		this.successorRowHeader.revalidate();
	}

	/**
	 * Removes undo listeners from the table and the table model.
	 */
	@Override
	protected void removeUndoListeners()
	{
		this.successorsTable.removeUndoableEditListener(this.undoHandler);
		((AbstractDependencyTableModel) this.successorsTable.getModel())
				.removeUndoableEditListener(this.undoHandler);
	}

	/**
	 * Updates the enable state of controls according to the view context.
	 */
	@Override
	protected void updateEnableState()
	{
		boolean canChange = true;
		User currentUser = SessionManager.getInstance().getUser();
		for (Task task : this.tasks)
		{
			// isExternal is only ever set to true here, never reset, so once an external task has
			// been seen the table stays read-only for later selections of this view.
			if (task.isExternal())
			{
				this.isExternal = true;
			}
			if (currentUser != null)
			{
				// With no logged-in user the permission check is skipped and the table stays
				// editable outside the viewer build.
				if (!Permission.canChangeTaskSchedule(currentUser, task))
				{
					canChange = false;
				}
			}
		}

		if (BuildFlags.VIEWER || this.isExternal)
		{
			// no editing allowed for viewer
			this.successorsTable.setEnabled(false);
			this.successorsTable.setEditable(false);
		}
		else
		{
			// enable table
			this.successorsTable.setEnabled(true);
			this.successorsTable.setEditable(canChange);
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
	}

	/**
	 * Task company listener.
	 */
	 private class CompanyHandler extends CompanyAdapter
	{
	}

}
