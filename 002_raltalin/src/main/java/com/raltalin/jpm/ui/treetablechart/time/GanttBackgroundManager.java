/*
 * Draws the Gantt chart's background grid using the inherited BackgroundManager drawing, with two
 * changes. Each line it creates is restyled as a unit delimiter. Horizontal and vertical grid
 * lines are drawn only when the matching setting on the shared UIManager instance is on.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Graphics;

public class GanttBackgroundManager extends BackgroundManager {

    public GanttBackgroundManager(JTreeTable treeTable, TimeScaleManager scaleManager) {
        super(treeTable, scaleManager);
    }

    @Override
    protected GraphicPrimitiveContainer.Line createLine(double startx, double starty, double finishx, double finishy, boolean selectable) {
        // The base class builds the line, and only its style is replaced before the line is
        // returned.
        GraphicPrimitiveContainer.Line delimiter = super.createLine(startx, starty, finishx, finishy,selectable);
        delimiter.setStyle(PrimitiveStyle.UNIT_DELIMITER);
        return delimiter;
    }
    
    @Override
    protected void renderHorizontalLines(TimeFrame currentTimeFrame, Graphics g) {
        UIManager uiManager = UIManager.getInstance();
        // The setting is read on every render call, so toggling it takes effect on the next
        // repaint.
        if (uiManager.isShowHorizontalGrid()){
            super.renderHorizontalLines(currentTimeFrame, g);
        }
    }

    @Override
    protected void renderVerticalLines(TimeFrame currentTimeFrame, int height) {
        UIManager uiManager = UIManager.getInstance();
        if (uiManager.isShowVerticalGrid()){
            super.renderVerticalLines(currentTimeFrame, height);
        }

    }


}
