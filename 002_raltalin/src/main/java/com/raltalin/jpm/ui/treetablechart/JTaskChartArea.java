/*
 * Supplies the task-sheet versions of the chart area's helpers. A TaskCostTreeTableManager and a
 * TaskBackgroundManager are built on the shared tree table and time scale manager, and the mouse
 * dispatcher's ChartArea is a TaskSheetArea.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.ui.treetablechart.mouse.ChartArea;
import com.raltalin.jpm.ui.treetablechart.mouse.MouseDispatcher;
import com.raltalin.jpm.ui.treetablechart.mouse.TaskSheetArea;
import com.raltalin.jpm.ui.treetablechart.time.BackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.TaskBackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.TaskCostTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TreeTableManager;

public class JTaskChartArea extends JChartArea {
	private static final long serialVersionUID = 1L;

	public JTaskChartArea(JTreeTableChart treeTableChart,
			JTaskSheetTreeTable treetable) {
		super(treeTableChart, treetable);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltalin.jpm.ui.treetablechart.JChartArea#createTreeTableManager()
	 */
	protected TreeTableManager createTreeTableManager() {
		// The cast matches the JTaskSheetTreeTable type that the constructor accepts; the manager
		// shares this area's timeScaleManager.
		return new TaskCostTreeTableManager((JTaskSheetTreeTable) treeTable,
				timeScaleManager);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltalin.jpm.ui.treetablechart.JChartArea#createBackgroundManager()
	 */
	protected BackgroundManager createBackgroundManager() {
		return new TaskBackgroundManager(treeTable, timeScaleManager);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltalin.jpm.ui.treetablechart.JChartArea#createMouseDispatcher()
	 */
	protected MouseDispatcher createMouseDispatcher() {
		// The dispatcher is an inner class, so it is tied to this chart area instance.
		return new TaskMouseDispatcher(this);
	}

	public class TaskMouseDispatcher extends MouseDispatcher {

		public TaskMouseDispatcher(JTaskChartArea chartArea) {
			super(chartArea);
		}

		protected ChartArea createChartArea() {
			// Uses the enclosing area's timeScaleManager and passes both the enclosing area and
			// this dispatcher, so the TaskSheetArea can reach each of them.
			return new TaskSheetArea(JTaskChartArea.this, timeScaleManager, this);
		}

	}
}
