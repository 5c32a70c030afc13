package com.raltalin.util.macwidgets;

import com.explodingpixels.macwidgets.MacButtonFactory;

import javax.swing.AbstractButton;

/**
 * Adds a toggle-button variant to the unified toolbar buttons of MacButtonFactory.
 */
public class ExtendedMacButtonFactory extends MacButtonFactory {

    /**
     * Makes the given button a toggle button suitable for use in a unified
     * toolbar by installing the matching UI on it.
     * 
     * @param button
     *            the button to decorate.
     * 
     * @return the given button, now suitable for use in a unified toolbar.
     */
    public static AbstractButton makeUnifiedToolBarToggleButton(AbstractButton button) {
        // Replaces any UI already installed on the button.
        button.setUI(new UnifiedToolbarToggleButtonUI());
        return button;
    }

}
