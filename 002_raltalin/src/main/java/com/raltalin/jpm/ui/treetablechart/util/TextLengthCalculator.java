package com.raltalin.jpm.ui.treetablechart.util;

import java.awt.Graphics;

/**
 * Measures the width of texts as they are drawn on a graphics.
 */
public interface TextLengthCalculator {

	public void setGraphics(Graphics graphics);

	/**
	 * The width as measured on the graphics last given to setGraphics.
	 */
	public int getTextLength(String text);

	/**
	 * An object that is equal for two calls exactly when the measures they give are the same.
	 */
	public Object getState();
}
