/*
 * Composite Swing icon: icons are painted left to right in the order added, the width is their sum
 * and the height their tallest.
 */
package com.raltalin.jpm.ui.treetablechart.util;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * An icon made of several icons drawn side by side, from left to right, each centred vertically.
 */
public class MultiIcon implements Icon {

	private final List<Icon> icons = new ArrayList<Icon>();

	public void addIcon(Icon icon) {
		icons.add(icon);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int height = getIconHeight();
		for (Icon icon : icons) {
			// Each icon is centred in the tallest height; e.g. an 8-pixel icon in a 16-pixel row
			// is drawn 4 pixels down.
			icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
			x += icon.getIconWidth();
		}
	}

	public int getIconWidth() {
		int width = 0;
		for (Icon icon : icons) {
			width += icon.getIconWidth();
		}
		return width;
	}

	public int getIconHeight() {
		int height = 0;
		for (Icon icon : icons) {
			height = Math.max(height, icon.getIconHeight());
		}
		return height;
	}
}
