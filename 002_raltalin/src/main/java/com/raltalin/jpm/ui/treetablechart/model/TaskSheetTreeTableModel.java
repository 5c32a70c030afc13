/*
 * Provides a task-sheet tree-table model that adds nothing to TaskTreeTableModel; both
 * constructors only pass their arguments on to it.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

@SuppressWarnings("unchecked")
public class TaskSheetTreeTableModel extends TaskTreeTableModel {
    public TaskSheetTreeTableModel() {
        super();
    }

    public TaskSheetTreeTableModel(JTreeTable table, Task root) {
        super(table, root);
    }
}
