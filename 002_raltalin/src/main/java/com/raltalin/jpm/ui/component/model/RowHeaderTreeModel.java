/*
 * Gives each row of a tree table its header label. Task rows show the task id, or else a 1-based
 * row number with the root task hidden. Resource rows show the resource id, or else the resource's
 * 1-based position among its owner's children. Tables that are not tree tables use the base row
 * header model.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

import javax.swing.JTable;

/**
 * Model of row header of a tree table
 */
public class RowHeaderTreeModel extends RowHeaderModel {

	private static final long serialVersionUID = 1L;

	public RowHeaderTreeModel(JTable table) {
		super(table);
	}

	public Object getElementAt(int index) {
		boolean showID = UIManager.getInstance().isShowID();
		if (table instanceof JTreeTable) {
			JTreeTable treeTable = (JTreeTable) table;
			Object component = treeTable.getPathForRow(index)
					.getLastPathComponent();
			if (component instanceof Task) {
				Object root = treeTable.getTreeTableModel().getRoot();
				// Task labels are only given when the tree's root is itself a task.
				if (root instanceof Task) {
					Task task = (Task) component;
					if (!showID) {
						if (task.getParent() == null)
							return null; // hide root
						// Without ids, row 0 shows 1 and row 4 shows 5.
						return index + 1;
					} else
						return task.getId();
				} else
					return null;
			} else if (component instanceof Resource) {
				if (!showID) {
					Resource resource = (Resource) component;
					// The cast requires any tree table with resource nodes to be a
					// JResourceTreeTable.
					JResourceTreeTable resourceTreeTable = (JResourceTreeTable) table;
					return resourceTreeTable.getTreeTableModel()
							.getIndexOfChild(resource.getOwner(), resource) + 1;
				}
				return ((Resource) component).getId();
			}
		} else
			return super.getElementAt(index);
		// Reached for tree nodes that are neither tasks nor resources, which get no label.
		return null;
	}
}
