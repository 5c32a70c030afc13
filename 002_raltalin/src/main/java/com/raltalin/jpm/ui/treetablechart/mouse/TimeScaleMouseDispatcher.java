/*
 * Routes mouse events on the time scale to a TimeScaleArea handler, which is given this dispatcher
 * as its interaction listener. Moves, presses and clicks go straight to the handler. Drags go only
 * to the interaction registered through startMouseInteraction. A release goes to that interaction
 * first and then to the handler.
 */
package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.ui.treetablechart.JTimeScaleArea;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * A MouseDispatcher dispatches mouse events to the currently corresponding mouse handler.
 * A MouseInteraction gets started via a MouseListener (a button down), handles all of the mouse
 * motion, and
 * terminates at the MouseUp event.
 */
public class TimeScaleMouseDispatcher extends MouseInputAdapter
    implements MouseInteractionListener {

    protected JTimeScaleArea area;
    protected TimeScaleArea timeScaleArea;
    protected final Cursor RESIZE_CURSOR = new Cursor(Cursor.W_RESIZE_CURSOR);
    protected final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    /**
     * Interaction that receives drag and release events, or null when none is running.
     */
    protected MouseInteraction currentMouseInteraction;

    public TimeScaleMouseDispatcher(JTimeScaleArea area) {
        this.area = area;
        timeScaleArea = new TimeScaleArea(area, this);
    }

    public void startMouseInteraction(MouseInteraction mouseInteraction) {
        currentMouseInteraction = mouseInteraction;
    }

    public void endMouseInteraction(MouseInteraction mouseInteraction) {
        // The argument is not compared, so any call ends whatever interaction is current.
        currentMouseInteraction = null;
    }

    public void mouseMoved(MouseEvent e) {
        timeScaleArea.mouseMoved(e);
    }

    public void mousePressed(MouseEvent e) {
        timeScaleArea.mousePressed(e);
    }

    public void mouseDragged(MouseEvent e) {
        // Drags that happen while no interaction is running are ignored.
        if (currentMouseInteraction != null) {
            currentMouseInteraction.mouseDragged(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        // The interaction sees the release before the area handler does.
        if (currentMouseInteraction != null) {
            currentMouseInteraction.mouseReleased(e);
        }
        timeScaleArea.mouseReleased(e);
    }

    public void mouseClicked(MouseEvent e) {
        timeScaleArea.mouseClicked(e);
    }

    public MouseInteraction getCurrentMouseInteraction() {
        return currentMouseInteraction;
    }
}
