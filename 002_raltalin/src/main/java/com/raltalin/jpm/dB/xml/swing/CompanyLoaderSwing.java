/*
 * Swing variant of the XML company loader: before storing, it copies each task's expanded or
 * collapsed state from the Gantt chart tree table into the task itself.
 */
package com.raltalin.jpm.dB.xml.swing;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.xml.CompanyLoaderXML;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.treetablechart.JGanttChart;

public class CompanyLoaderSwing extends CompanyLoaderXML {

	private static CompanyLoaderSwing instance;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static final CompanyLoaderSwing getInstance() {
		if (instance == null) {
			instance = new CompanyLoaderSwing();
		}
		return instance;
	}
	
	@Override
	protected void storeExpandedState() {
		JGanttChart ganttPanel = ((JProjectViewGantt)SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.GANTT)).getGantt();
		// Only rows the tree table currently shows are visited, and tasks for which isEmpty is
		// true keep their stored state.
		for (int i=0;i<ganttPanel.getTreeTable().getRowCount();i++) {
			Task t = (Task) ganttPanel.getTreeTable().getPathForRow(i).getLastPathComponent();
			if (!t.isEmpty()) {
				t.setExpanded(ganttPanel.getTreeTable().isExpanded(i));
			}
		}
	}
	
}
