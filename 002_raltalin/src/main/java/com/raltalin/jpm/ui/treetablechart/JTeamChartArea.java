/*
 * Team variant of the chart area: each overridden factory supplies a team-specific tree table
 * manager, background manager or mouse dispatcher built on the shared treeTable and
 * timeScaleManager.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.ui.treetablechart.mouse.ChartArea;
import com.raltalin.jpm.ui.treetablechart.mouse.MouseDispatcher;
import com.raltalin.jpm.ui.treetablechart.mouse.TeamArea;
import com.raltalin.jpm.ui.treetablechart.time.BackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.TeamBackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.TeamTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TreeTableManager;

public class JTeamChartArea extends JChartArea {

	public JTeamChartArea(JTreeTableChart gantt, JTeamTreeTable ganttTree) {
		super(gantt, ganttTree);
	}

	@Override
	protected TreeTableManager createTreeTableManager() {
		// The cast succeeds only if treeTable holds a JTeamTreeTable.
		return new TeamTreeTableManager((JTeamTreeTable) treeTable, timeScaleManager);
	}

	@Override
	protected BackgroundManager createBackgroundManager() {
		return new TeamBackgroundManager(treeTable, timeScaleManager);
	}

	@Override
	protected MouseDispatcher createMouseDispatcher() {
		return new ResourceMouseDispatcher(this);
	}

	/**
	 * Inner class so it reaches the outer area's treeTableManager, which must be the
	 * TeamTreeTableManager from createTreeTableManager for the cast in createChartArea to succeed.
	 */
	public class ResourceMouseDispatcher extends MouseDispatcher {

		public ResourceMouseDispatcher(JTeamChartArea area) {
			super(area);
		}

		@Override
		protected ChartArea createChartArea() {
			return new TeamArea(JTeamChartArea.this, (TeamTreeTableManager) JTeamChartArea.this.treeTableManager, this);
		}

	}

}
