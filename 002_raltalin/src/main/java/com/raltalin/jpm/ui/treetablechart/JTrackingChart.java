/*
 * A Gantt chart whose tree table is a JTrackingTreeTable, so its columns show actual and remaining
 * values instead of planned ones.
 */
package com.raltalin.jpm.ui.treetablechart;

public class JTrackingChart extends JGanttChart {

	/*
	 ********************************************************************************
	 * Implementation
	 *******************************************************************************/
	private static final long serialVersionUID = 1L;

	@Override
	protected JTreeTable createTreeTable() {
		return new JTrackingTreeTable(this);
	}

}
