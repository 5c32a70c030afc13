/*
 * A Gantt form of JArea that supplies a GanttScaleManager as its time scale and builds a
 * JGanttChartArea from the chart and the inherited treetable, cast to JGanttTreeTable.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.ui.treetablechart.time.GanttScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

public class JGanttArea extends JArea
{

    private static final long serialVersionUID = 1L;

    public JGanttArea(JTreeTableChart treeTableChart, JGanttTreeTable jGanttTreeTable)
    {
        super(treeTableChart, jGanttTreeTable);
    }

    @Override
    protected TimeScaleManager createTimeScaleManager()
    {
        return new GanttScaleManager();
    }

    @Override
    protected JChartArea createChartArea()
    {
        return new JGanttChartArea(treeTableChart, (JGanttTreeTable) treetable);
    }

}
