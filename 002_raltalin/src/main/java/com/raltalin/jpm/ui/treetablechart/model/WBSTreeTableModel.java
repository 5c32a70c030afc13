/*
 * WBSTreeTableModel takes all behaviour from TaskTreeTableModel; its constructors only forward the
 * tree table and root task.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

public class WBSTreeTableModel extends TaskTreeTableModel {

	public WBSTreeTableModel() {

	}

	public WBSTreeTableModel(JTreeTable treeTable, Task root) {
		super(treeTable, root);
	}
}
