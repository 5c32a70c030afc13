package com.raltalin.jpm.ui.component;

import com.explodingpixels.macwidgets.UnifiedToolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A button with a narrow arrow button beside it. The arrow button opens the popup menu of
 * {@link #getPopupMenu()} below the main button. Both are added together with
 * {@link #addToToolBar(JToolBar)}.
 */
public abstract class JAbstractDropDownButton {

	protected final AbstractButton mainButton;
	/**
	 * A 7 by 4 pixel triangle, drawn by ArrowIcon.
	 */
	protected final JButton arrowButton = new JButton(new ArrowIcon());

	public JAbstractDropDownButton(AbstractButton button) {
		this.mainButton = button;
		// Kept out of focus traversal, so keyboard focus stays on the main button.
		arrowButton.setFocusable(false);
		// Copies the main button's state now. The listener below keeps the two in step afterwards.
		arrowButton.setEnabled(button.isEnabled());
		arrowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JPopupMenu popup = getPopupMenu();
				// A null menu makes the click do nothing. The menu opens under the main button's
				// left edge, not under the arrow.
				if (popup != null)
					popup.show(mainButton, 0, mainButton.getHeight());
			}
		});
		// the arrow follows the enabled state of the main button
		button.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				arrowButton.setEnabled(mainButton.isEnabled());
			}
		});
	}

	/**
	 * @return the popup menu shown by the arrow button
	 */
	protected abstract JPopupMenu getPopupMenu();

	public AbstractButton getMainButton() {
		return mainButton;
	}

	public JButton getArrowButton() {
		return arrowButton;
	}

	/** Enables or disables the main button and the arrow together. */
	public void setEnabled(boolean enabled) {
		mainButton.setEnabled(enabled);
		arrowButton.setEnabled(enabled);
	}

	/** Sets the icon of the main button. */
	public void setIcon(Icon icon) {
		mainButton.setIcon(icon);
	}

	/**
	 * Colors only the arrow button; the main button keeps its own background.
	 */
	public void setBackground(Color bg) {
		arrowButton.setBackground(bg);
	}

	/** Adds the main button and the arrow to toolBar. */
	public void addToToolBar(JToolBar toolBar) {
		toolBar.add(mainButton);
		toolBar.add(arrowButton);
	}

	/** Adds the main button and the arrow to the left side of toolBar. */
	public void addToUnifiedToolBar(UnifiedToolBar toolBar) {
		toolBar.addComponentToLeft(mainButton);
		toolBar.addComponentToLeft(arrowButton);
	}

	/** A small downward triangle. */
	private static class ArrowIcon implements Icon {

		public int getIconWidth() {
			return 7;
		}

		public int getIconHeight() {
			return 4;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Gray when the button is disabled, otherwise the button's foreground.
			g.setColor(c.isEnabled() ? c.getForeground() : Color.GRAY);
			// Four rows, each one pixel shorter at both ends, with widths 7, 5, 3 and 1. Together
			// they fill the 7 by 4 icon.
			for (int i = 0; i < 4; i++)
				g.drawLine(x + i, y + i, x + 6 - i, y + i);
		}
	}
}
