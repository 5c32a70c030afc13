/*
 * Sets up the area used for the task sheet. It supplies a SheetScaleManager as its time scale and
 * a JTaskChartArea built on the same JTaskSheetTreeTable as its chart.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.ui.treetablechart.time.SheetScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

public class JTaskArea extends JArea {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param treeTableChart
	 * @param treetable
	 */
	public JTaskArea(JTreeTableChart treeTableChart, JTaskSheetTreeTable treetable) {
		super(treeTableChart, treetable);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltalin.jpm.ui.treetablechart.JArea#createTimeScaleManager()
	 */
	protected TimeScaleManager createTimeScaleManager() {
		return new SheetScaleManager();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltalin.jpm.ui.treetablechart.JArea#createChartArea()
	 */
	protected JChartArea createChartArea() {
		// The cast matches the JTaskSheetTreeTable type the constructor accepts.
		return new JTaskChartArea(treeTableChart, (JTaskSheetTreeTable) treetable);
	}
}
