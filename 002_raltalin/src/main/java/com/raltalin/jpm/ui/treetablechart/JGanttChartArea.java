/*
 * Builds the Gantt form of the chart area by returning Gantt-specific tree-table, background and
 * mouse-dispatch helpers from the base class's factory methods.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.ui.treetablechart.mouse.ChartArea;
import com.raltalin.jpm.ui.treetablechart.mouse.GanttArea;
import com.raltalin.jpm.ui.treetablechart.mouse.MouseDispatcher;
import com.raltalin.jpm.ui.treetablechart.time.BackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.GanttBackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.GanttTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TreeTableManager;

public class JGanttChartArea extends JChartArea {
	
	private static final long serialVersionUID = 1L;

	public JGanttChartArea(JTreeTableChart treeTableChart, JGanttTreeTable treeTable) {
		super(treeTableChart, treeTable);
	}

	@Override
	protected TreeTableManager createTreeTableManager() {
		return new GanttTreeTableManager((JGanttTreeTable) treeTable, timeScaleManager);
	}

	@Override
	protected BackgroundManager createBackgroundManager() {
		return new GanttBackgroundManager(treeTable, timeScaleManager);
	}

	@Override
	protected MouseDispatcher createMouseDispatcher() {
		return new GanttMouseDispatcher(this);
	}

	/**
	 * Inner class so its chart area can reach the enclosing area's treeTableManager; the cast
	 * holds because createTreeTableManager returns a GanttTreeTableManager.
	 */
	public class GanttMouseDispatcher extends MouseDispatcher {
		public GanttMouseDispatcher(JGanttChartArea chartArea) {
			super(chartArea);
		}
		@Override
		protected ChartArea createChartArea() {
			return new GanttArea(JGanttChartArea.this, (GanttTreeTableManager) JGanttChartArea.this.treeTableManager, this);
		}
	}
}
