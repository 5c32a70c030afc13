/*
 * Makes a dependency table for predecessors: the PREDECESSOR column is edited with a task combo
 * built on the inherited tasksCombo and rendered from the supplied task list. JDependencyTable
 * decides when these hooks run.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.component.model.PredecessorsTableModel;
import com.raltalin.jpm.ui.component.renderer.CellEditorInvertedColorAndBorderModel;
import com.raltalin.jpm.ui.component.renderer.TaskComboBoxRenderer;
import com.raltalin.jpm.util.SystemUtilities;

import java.util.List;

public class JPredecessorsTable extends JDependencyTable {
	private static final long serialVersionUID = 1L;

	protected void setTaskEditor() {
		JDependencyTable.TaskComboCellEditor editor = new JDependencyTable.TaskComboCellEditor(
				tasksCombo);
		getColumn(PredecessorsTableModel.PREDECESSOR)
				.setCellEditor(editor);
	}

	protected void setTaskRenderer(List<Task> vector) {
		// The rendering flag is true everywhere except Mac.
		final CellEditorInvertedColorAndBorderModel invertedModel = new CellEditorInvertedColorAndBorderModel();
		getColumn(PredecessorsTableModel.PREDECESSOR)
				.setCellRenderer(
						new TaskComboBoxRenderer(vector.toArray(),
								invertedModel, !SystemUtilities.isOSMac(),
								true, false));
	}
}
