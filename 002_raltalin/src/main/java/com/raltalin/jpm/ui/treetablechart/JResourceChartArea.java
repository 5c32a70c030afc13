package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.ui.treetablechart.mouse.ChartArea;
import com.raltalin.jpm.ui.treetablechart.mouse.MouseDispatcher;
import com.raltalin.jpm.ui.treetablechart.mouse.ResourceSheetArea;
import com.raltalin.jpm.ui.treetablechart.time.BackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.ResourceBackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.TreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.WorkTreeTableManager;

/**
 * 
 * manage the area painting to adapt/dispatch the mouse events to the right
 * widget the painting is also managed
 * 
 */
public class JResourceChartArea extends JChartArea {

	private static final long serialVersionUID = 1L;

	/**
	 * basic ctor
	 * @param treeTableChart
	 * @param treeTable
	 */
	public JResourceChartArea(JTreeTableChart treeTableChart, JResourceTreeTable treeTable) {
		super(treeTableChart, treeTable);
	}

	/**
	 * create the adapted tree table manager
	 */
	protected TreeTableManager createTreeTableManager() {
		// The cast requires the tree table to be a JResourceTreeTable, as the constructor takes.
		return new WorkTreeTableManager((JResourceTreeTable)treeTable, timeScaleManager);
	}

	/**
	 * create the backround manager
	 */
	protected BackgroundManager createBackgroundManager() {
		return new ResourceBackgroundManager(treeTable, timeScaleManager);
	}

	/**
	 * create the adapted mouse dispatcher
	 */
	protected MouseDispatcher createMouseDispatcher() {
		return new ResourceMouseDispatcher(this);
	}

	/**
	 * the adapted mouse dispatcher
	 * 
	 */
	public class ResourceMouseDispatcher extends MouseDispatcher {
		public ResourceMouseDispatcher(JResourceChartArea area) {
			super(area);
		}

		protected ChartArea createChartArea() {
			return new ResourceSheetArea(JResourceChartArea.this, this);
		}
	}
}
