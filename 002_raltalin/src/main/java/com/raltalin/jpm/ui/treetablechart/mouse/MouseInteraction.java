package com.raltalin.jpm.ui.treetablechart.mouse;

import java.awt.Graphics;

import javax.swing.event.MouseInputAdapter;

/**
 * Base class for mouse interaction with the chart area.
 * 
 */
public class MouseInteraction extends MouseInputAdapter {

    /**
     * Custom Paints its mouse iteraction
     * 
     * @param g Graphic to paint to
     */
	public void paint(Graphics g) {
		// Paints nothing by default. Subclasses override this to draw their own feedback.
		;
	}

}
