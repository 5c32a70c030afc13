/*
 * Specializes the chart area for teams, supplying a Gantt time scale and a team chart area built
 * over the team tree table.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.ui.treetablechart.time.GanttScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

	public class JTeamArea extends JArea {
		
		public JTeamArea(JTreeTableChart gantt, JTeamTreeTable ganttTree) {
			super(gantt, ganttTree);
		}

		protected TimeScaleManager createTimeScaleManager() {
			return new GanttScaleManager();
		}
		
		/**
		 * The cast relies on the tree table given to the constructor being a JTeamTreeTable.
		 */
		protected JChartArea createChartArea() {
			return new JTeamChartArea(treeTableChart, (JTeamTreeTable) treetable);
		}
	}
