package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

/**
 * Inherits all columns and tree behaviour from TaskTreeTableModel and adds only constructors.
 */
public class GanttTreeTableModel extends TaskTreeTableModel {
	
	public GanttTreeTableModel() {
		super(); 	
	}		
	
    /**
     * Create a new instance of this class for the given root node
     */
	public GanttTreeTableModel(JTreeTable treeTable,Task rootTask) {
		super(treeTable,rootTask);    
	}		
}
