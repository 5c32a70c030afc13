/*
 * Tracking tree table model that adds nothing to GanttTreeTableModel; both constructors only pass
 * through to it.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

public class TrackingTreeTableModel extends GanttTreeTableModel {

	public TrackingTreeTableModel() {
	}

	public TrackingTreeTableModel(JTreeTable treeTable, Task root) {
		super(treeTable, root);
	}
}
