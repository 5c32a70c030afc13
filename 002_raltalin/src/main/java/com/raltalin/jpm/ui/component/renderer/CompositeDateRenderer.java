package com.raltalin.jpm.ui.component.renderer;

import com.standbysoft.component.date.swing.DateRenderer;
import com.standbysoft.component.date.swing.JMonth;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

/**
 * A renderer made of layers: every renderer of the list that renders the date paints over the
 * ones before it, in list order. Null is returned when no renderer renders the date.
 */
public class CompositeDateRenderer extends JComponent implements DateRenderer
{

    private static final long serialVersionUID = 1L;

    /**
     * The renderers, bottom layer first
     */
    protected List<DateRenderer> renderers = new ArrayList<DateRenderer>();

    /**
     * The components of the date being rendered
     */
    private final List<Component> layers = new ArrayList<Component>();

    /**
     * Returns this composite when at least one renderer gives a component, and null when none
     * does. The components kept here are what paint draws, so paint always shows the date of the
     * last call.
     */
    public Component getDateRendererComponent(final JMonth month, final Date date)
    {
        // The layers of the previous date are dropped, so none of them is painted under the new
        // date.
        this.layers.clear();
        for (DateRenderer renderer : this.renderers)
        {
            Component c = renderer.getDateRendererComponent(month, date);
            if (c != null)
            {
                this.layers.add(c);
            }
        }
        return this.layers.isEmpty() ? null : this;
    }

    /**
     * paint the layers over each other
     */
    public void paint(final Graphics g)
    {
        for (Component c : this.layers)
        {
            // Each layer is sized to this component so that all layers draw over the same area.
            c.setBounds(0, 0, this.getWidth(), this.getHeight());
            // Each layer gets its own copy of the graphics, so the font and colors one layer sets
            // do not carry over to the next. The copy is disposed right after.
            Graphics cg = g.create();
            cg.setFont(c.getFont());
            c.paint(cg);
            cg.dispose();
        }
    }
}
