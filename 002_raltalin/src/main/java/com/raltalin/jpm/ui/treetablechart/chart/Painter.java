package com.raltalin.jpm.ui.treetablechart.chart;

import java.awt.Graphics;

/**
 * Draws the primitives of a GraphicPrimitiveContainer on the graphics set by setGraphics.
 */
public interface Painter {

    /**
     * Must be called before the paint methods, which draw on this graphics.
     */
    public void setGraphics(Graphics g);

    public void paint(GraphicPrimitiveContainer.Rectangle rectangle);

    public void paint(GraphicPrimitiveContainer.Line line);

    public void paint(GraphicPrimitiveContainer.Text text);

    public void paint(GraphicPrimitiveContainer.Image image);
}
