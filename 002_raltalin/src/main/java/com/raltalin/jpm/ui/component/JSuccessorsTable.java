/*
 * Makes the inherited dependency table work on successors. Two protected methods put a combo-box
 * editor on the shared tasksCombo and a task renderer over the given tasks into the SUCCESSOR
 * column.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.component.model.SuccessorsTableModel;
import com.raltalin.jpm.ui.component.renderer.CellEditorInvertedColorAndBorderModel;
import com.raltalin.jpm.ui.component.renderer.TaskComboBoxRenderer;
import com.raltalin.jpm.util.SystemUtilities;

import java.util.List;

public class JSuccessorsTable extends JDependencyTable {

  private static final long serialVersionUID = 1L;

  protected void setTaskEditor() {
    TaskComboCellEditor col = new TaskComboCellEditor(this.tasksCombo);
    this.getColumn(SuccessorsTableModel.SUCCESSOR).setCellEditor(col);
  }

  protected void setTaskRenderer(List<Task> tasks) {
    // The third renderer argument is false only on macOS.
    TaskComboBoxRenderer renderer = new TaskComboBoxRenderer(tasks.toArray(), new CellEditorInvertedColorAndBorderModel(), !SystemUtilities.isOSMac(), true, false);
    this.getColumn(SuccessorsTableModel.SUCCESSOR).setCellRenderer(renderer);
  }

}
