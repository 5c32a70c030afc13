/*
 * Base for chart components that handle mouse events and pass interactions on: subclasses call the
 * start and end methods, which forward the given interaction to the listener supplied at
 * construction.
 */
package com.raltalin.jpm.ui.treetablechart.mouse;

import javax.swing.event.MouseInputAdapter;

/**
 * Abstract class for components to handle mouse events and interactions.
 *
 */
public abstract class MouseSensitiveComponent extends MouseInputAdapter {
    protected MouseInteraction mouseInteraction;
    protected MouseInteractionListener mouseInteractionListener;

    protected MouseSensitiveComponent(final MouseInteractionListener mouseInteractionListener) {
        // The listener is stored without a null check, so the start and end methods throw
        // NullPointerException if it is null.
        this.mouseInteractionListener = mouseInteractionListener;
    }

    protected void startMouseInteraction(final MouseInteraction mouseInteraction) {
        mouseInteractionListener.startMouseInteraction(mouseInteraction);
    }

    protected void endMouseInteraction(final MouseInteraction mouseInteraction) {
        mouseInteractionListener.endMouseInteraction(mouseInteraction);
    }
}
