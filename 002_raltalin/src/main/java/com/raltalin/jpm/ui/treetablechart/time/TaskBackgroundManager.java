/*
 * Draws background lines for the task chart through the base BackgroundManager, but gives each
 * line it creates the grid-unit-delimiter style.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

public class TaskBackgroundManager extends BackgroundManager {

    public TaskBackgroundManager(JTreeTable treeTable, TimeScaleManager timeScaleManager) {
        super(treeTable, timeScaleManager);
    }

    @Override
    protected GraphicPrimitiveContainer.Line createLine(double sourceX, double sourceY, double destX, double destY, boolean showSafer) {
        GraphicPrimitiveContainer.Line line = super.createLine(sourceX, sourceY, destX, destY, showSafer);
        line.setStyle(PrimitiveStyle.GRID_UNIT_DELIMITER);
        return line;
    }
}
