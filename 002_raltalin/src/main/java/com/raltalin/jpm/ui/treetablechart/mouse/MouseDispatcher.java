package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.ui.treetablechart.JChartArea;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * <p>Manages mouse interactions for the chart.
 */
public abstract class MouseDispatcher extends MouseInputAdapter implements MouseInteractionListener {

    protected JChartArea area;

    protected ChartArea chartArea;

    /**
     * Standard AWT cursors, separate from the custom cursors of the same names in ChartArea.
     */
    protected final Cursor RESIZE_CURSOR = new Cursor(Cursor.W_RESIZE_CURSOR);

    protected final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

    protected MouseInteraction currentMouseInteraction;

    /**
     * Constructor.
     *
     * @param area Area containing this listener
     */
    public MouseDispatcher(JChartArea area) {
        this.area = area;
        // Called from the constructor before subclass field initializers run, so implementations
        // must not rely on their own fields.
        chartArea = createChartArea();
    }

    /**
     * Abstract method to be implementd by subclass final classes.
     *
     * @return Current chart area
     */
    protected abstract ChartArea createChartArea();

    /**
     * @see MouseInteractionListener
     */
    public void startMouseInteraction(MouseInteraction mouseInteraction) {
        currentMouseInteraction = mouseInteraction;
    }

    /**
     * @see MouseInteractionListener
     */
    public void endMouseInteraction(MouseInteraction mouseInteraction) {
        // The argument is ignored; whichever interaction is current is cleared.
        currentMouseInteraction = null;
    }

    /**
     * Sends mouse interactions to current chart.
     *
     * @param e Mouse event information
     */
    public void mouseMoved(MouseEvent e) {
        chartArea.mouseMoved(e);
    }

    /**
     * Sends mouse interactions to current chart.
     *
     * @param e Mouse event information
     */
    public void mousePressed(MouseEvent e) {
        // Focus is taken before dispatch so keyboard input reaches the chart after any press.
        area.grabFocus();
        chartArea.mousePressed(e);
    }

    /**
     * Sends mouse interactions to current mouse interaction.
     *
     * @param e Mouse event information
     */
    public void mouseDragged(MouseEvent e) {
        // Drags with no active interaction are dropped.
        if (currentMouseInteraction != null) currentMouseInteraction.mouseDragged(e);
    }

    /**
     * Sends mouse interactions to current chart.
     *
     * @param e Mouse event information
     */
    public void mouseReleased(MouseEvent e) {
        // The interaction sees the release first and may end itself; the chart area then gets the
        // same event, for example to show a popup.
        if (currentMouseInteraction != null) currentMouseInteraction.mouseReleased(e);
        chartArea.mouseReleased(e);
    }

    /**
     * Sends mouse interactions to current chart.
     *
     * @param evt Mouse event information
     */
    public void mouseClicked(MouseEvent evt) {
        chartArea.mouseClicked(evt);
    }

    /**
     * @return Current chart area
     */
    public ChartArea getChartArea() {
        return chartArea;
    }

    /**
     * @return Current mouse interaction
     */
    public MouseInteraction getCurrentMouseInteraction() {
        return currentMouseInteraction;
    }
}
