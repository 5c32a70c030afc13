/*
 * Stacks several time scale layers into one header. The constructor sums the layers' heights once.
 * Each paint clears one shared primitive container, lets every layer add its primitives at a
 * stacked y offset, and then hands the container to the painter. Element 0 is treated as the
 * bottom layer and element 1 as the layer just above it.
 */
package com.raltalin.jpm.ui.treetablechart.time.renderer;

import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.Painter;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

import java.awt.Graphics;
import java.util.TimeZone;

public class TimeScaleRendererCombination {

    private TimeScaleRenderer[] timeScales;

    private GraphicPrimitiveContainer graphicPrimitiveContainer;

    private int height = 0;

    /**
     * The total height is summed only here, so it keeps the heights the layers had at
     * construction; two 20-pixel layers give 40.
     */
    public TimeScaleRendererCombination(TimeScaleRenderer[] timeScales) {
        this.timeScales = timeScales;
        graphicPrimitiveContainer = new GraphicPrimitiveContainer();
        for (int i = 0; i < timeScales.length; i++) {
            height += timeScales[i].getHeight();
        }
    }

    /**
     * Sets the new time zone to all time scale renderers.
     *
     * @param timeZone the time zone to be set.
     */
    public void setTimeZone(TimeZone timeZone) {
        for (TimeScaleRenderer renderer: timeScales) {
            renderer.setTimeZone(timeZone);
        }
    }

    /**
     * Returns the approximate unit duration of the first (the bottom) element in array.
     *
     * @return approximate unit duration in ms.
     */
    public long getApproximateUnitDuration() {
        // The index-0 accessors need a non-empty array; an empty one throws
        // ArrayIndexOutOfBoundsException.
        return timeScales[0].getApproximateUnitDuration();
    }

    public TimeScaleRenderer getBottomRenderer() {
        return timeScales[0];
    }

    public TimeScaleRenderer getNextBottomRenderer() {
        // This returns null when only one layer exists.
        return (timeScales.length > 1 ? timeScales[1] : null);
    }

    public int getPrefferedWidth() {
        return timeScales[0].getPrefferedWidth();
    }

    public int getHeight() {
        return height;
    }


    public void paint(
        TimeFrame timeFrame, TimeScaleManager scaleManager, Painter painter, Graphics g,
        int x, int y) {
        // The primitives are rebuilt on every paint, because render clears the container first.
        render(timeFrame, scaleManager, graphicPrimitiveContainer, x, y);
        graphicPrimitiveContainer.paint(painter, g);
    }

    /**
     * Renders all time scales in combination
     */
    private void render(
        TimeFrame timeFrame, TimeScaleManager scaleManager,
        GraphicPrimitiveContainer graphicPrimitiveContainer, int x, int y) {
        graphicPrimitiveContainer.clear();
        int height = 0;
        // The loop walks from the last element down to index 0, so index 0 gets the largest offset
        // and sits lowest. With heights 20 and 15 for elements 0 and 1, element 1 is drawn at y
        // and element 0 at y+15.
        for (int i = timeScales.length - 1; i >= 0; i--) {
            timeScales[i].render(timeFrame, scaleManager, graphicPrimitiveContainer, x, y + height);
            height += timeScales[i].getHeight();
        }
    }

    public int getTimeScalesNumber() {
        return timeScales.length;
    }

}
