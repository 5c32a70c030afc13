/*
 * A Gantt tree table for tracking progress. It builds a TrackingTreeTableModel for each project,
 * and after the base class installs that model it hides the planned duration, date, work and cost
 * columns and shows the actual and remaining ones. When requested, saved column settings are
 * loaded last, so they override these defaults.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TrackingTreeTableModel;

import javax.swing.undo.UndoManager;

public class JTrackingTreeTable extends JGanttTreeTable {

	/*
	 ********************************************************************************
	 * Implementation
	 *******************************************************************************/
	private static final long serialVersionUID = 1L;

	
	
	public JTrackingTreeTable(JTreeTableChart treeTableChart, TrackingTreeTableModel model) {
		super(treeTableChart, model);
	}
	
	/**
	 * Starts with an empty TrackingTreeTableModel, which setProject later replaces with one bound
	 * to a project.
	 */
	public JTrackingTreeTable(JTreeTableChart treeTableChart) {
		this(treeTableChart, new TrackingTreeTableModel());
	}

	@Override
	protected ChartTreeTableModel createModel(Task t) {
		return new TrackingTreeTableModel(this, t);
	}
	
	@Override
	public void setProject(Task project, boolean loadSettings, UndoManager undoManager) {
		// The base call swaps in the new model and rebuilds its columns, so column visibility can
		// only be set after it returns.
		super.setProject(project, loadSettings, undoManager);

		getColumnExt(TaskTreeTableModel.DURATION).setVisible(false);
		getColumnExt(TaskTreeTableModel.START).setVisible(false);
		getColumnExt(TaskTreeTableModel.END).setVisible(false);
		getColumnExt(TaskTreeTableModel.CALENDAR).setVisible(false);
		getColumnExt(TaskTreeTableModel.PERCENT_WORK_COMPLETE).setVisible(false);
		getColumnExt(TaskTreeTableModel.FIXED_COST).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACCRUAL).setVisible(false);
		getColumnExt(TaskTreeTableModel.WORK).setVisible(false);
		getColumnExt(TaskTreeTableModel.COST).setVisible(false);

		getColumnExt(TaskTreeTableModel.ACTUAL_DURATION).setVisible(true);
		getColumnExt(TaskTreeTableModel.REMAINING_DURATION).setVisible(true);
		getColumnExt(TaskTreeTableModel.ACTUAL_START).setVisible(true);
		getColumnExt(TaskTreeTableModel.ACTUAL_END).setVisible(true);
		getColumnExt(TaskTreeTableModel.ACTUAL_WORK).setVisible(true);
		getColumnExt(TaskTreeTableModel.REMAINING_WORK).setVisible(true);
		getColumnExt(TaskTreeTableModel.ACTUAL_COST).setVisible(true);
		getColumnExt(TaskTreeTableModel.REMAINING_COST).setVisible(true);
		// Loading after the defaults lets stored settings win. This assumes the configuration is
		// file based; otherwise the cast throws ClassCastException.
		if (loadSettings) {
			//load tracking columns settings
			((ClientConfigurationFileBased) SwingCommon.getConfiguration()).loadColumnsSettings();
		}
	}
}
