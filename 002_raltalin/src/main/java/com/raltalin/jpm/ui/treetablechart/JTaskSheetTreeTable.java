/*
 * Provides the task-sheet view of the task tree table, built on a TaskSheetTreeTableModel. Each
 * time a project is set it hides the schedule, progress and most cost columns on top of those its
 * parent hides. On the first load it reads saved column settings from the file-based client
 * configuration. Its field listener, which the parent's setProject registers with the project's
 * company, renames the matching column header whenever a custom task field is renamed.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldAdapter;
import com.raltalin.jpm.core.field.FieldEvent;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskSheetTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;

import javax.swing.SwingConstants;
import javax.swing.undo.UndoManager;

public class JTaskSheetTreeTable extends JTaskTreeTable {

	private static final long serialVersionUID = 1L;

	public JTaskSheetTreeTable(JTreeTableChart treeTableChart) {
		super(treeTableChart, new TaskSheetTreeTableModel());
		addHighlighter(new TaskHighlighter(SwingConstants.LEFT));
		setHorizontalScrollEnabled(false);
		setRootVisible(UIManager.getInstance().isShowProjectRoot());
		fieldHandler = new FieldAdapter() {
			@Override
			public void taskNameChanged(FieldEvent event) {
				int taskIndex = event.getTaskIndex();
				String name = event.getName();
				// the task fields are the last 10 columns of the model
				int i = JTaskSheetTreeTable.this.getModel().getColumnCount() - 10;
				// Maps the field's index to a model column, e.g. with 30 model columns i is 20, so
				// the field at taskIndex 3 becomes column 23.
				int j = taskIndex + i;
				// The old name is read before setColumnName, so it can still be used below to find
				// the view column through getColumnExt.
				String oldName = JTaskSheetTreeTable.this.getModel().getColumnName(j);
				ChartTreeTableModel model = (ChartTreeTableModel) JTaskSheetTreeTable.this.getTreeTableModel();
				model.setColumnName(j, name);
				JTaskSheetTreeTable.this.getColumnExt(oldName).setHeaderValue(name);
				// A new name can change the header's width, so the header is laid out again and
				// repainted.
				JTaskSheetTreeTable.this.getTableHeader().resizeAndRepaint();
			}
		};
	}

	@Override
	public void setProject(Task project, boolean firstTime, UndoManager undoManager) {
		super.setProject(project, firstTime, undoManager);
		getColumnExt(TaskTreeTableModel.DURATION).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_DURATION).setVisible(false);
		getColumnExt(TaskTreeTableModel.REMAINING_DURATION).setVisible(false);
		getColumnExt(TaskTreeTableModel.START).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_START).setVisible(false);
		getColumnExt(TaskTreeTableModel.END).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_END).setVisible(false);
		getColumnExt(TaskTreeTableModel.CALENDAR).setVisible(false);
		getColumnExt(TaskTreeTableModel.PERCENT_COMPLETE).setVisible(false);
		getColumnExt(TaskTreeTableModel.PERCENT_WORK_COMPLETE).setVisible(false);
		getColumnExt(TaskTreeTableModel.DEADLINE).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_WORK).setVisible(false);
		getColumnExt(TaskTreeTableModel.REMAINING_WORK).setVisible(false);
		getColumnExt(TaskTreeTableModel.ACTUAL_COST).setVisible(false);
		getColumnExt(TaskTreeTableModel.REMAINING_COST).setVisible(false);
		// Runs after all the hides above and only on the first load; the cast throws
		// ClassCastException if the configuration is not file-based.
		if (firstTime) {
			((ClientConfigurationFileBased) SwingCommon.getConfiguration()).loadColumnsSettings();
		}
	}

	@Override
	protected ChartTreeTableModel createModel(Task project) {
		// Unlike the empty model passed in the constructor, this model is bound to this table and
		// to the given project.
		return new TaskSheetTreeTableModel(this, project);
	}
}
