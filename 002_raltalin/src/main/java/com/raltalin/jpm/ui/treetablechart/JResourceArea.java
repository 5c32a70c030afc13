/*
 * Resource-view area that measures time with a SheetScaleManager and builds a JResourceChartArea
 * over the same chart and resource tree table.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.ui.treetablechart.time.SheetScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

public class JResourceArea extends JArea {

	private static final long serialVersionUID = 1L;

	public JResourceArea(JTreeTableChart treeTableChart, JResourceTreeTable treetable) {
		super(treeTableChart, treetable);		
	}
	
	@Override
	protected TimeScaleManager createTimeScaleManager() {
		return new SheetScaleManager();
	}	
	
	@Override
	protected JChartArea createChartArea() {
		return new JResourceChartArea(this.treeTableChart, (JResourceTreeTable) this.treetable);
	}

}
