package com.raltalin.util;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * A check box with a third state, DONT_CARE, shown as a dash in the box, for a value that
 * differs between the several objects it stands for. While tristate is enabled a click goes
 * NOT_SELECTED, SELECTED, DONT_CARE, NOT_SELECTED; otherwise it only toggles.
 */
public class TristateCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	public enum State { SELECTED, NOT_SELECTED, DONT_CARE }

	public static final State SELECTED = State.SELECTED;
	public static final State NOT_SELECTED = State.NOT_SELECTED;
	public static final State DONT_CARE = State.DONT_CARE;

	private State state = NOT_SELECTED;
	private boolean tristateEnabled = true;

	public TristateCheckBox(String text) {
		super(text);
		// This model handles the release that ends a click, so that SELECTED leads to DONT_CARE
		// instead of straight to NOT_SELECTED.
		setModel(new JToggleButton.ToggleButtonModel() {
			private static final long serialVersionUID = 1L;

			public void setPressed(boolean b) {
				// Only a release that completes a click, while pressed and armed, counts here;
				// with tristate disabled the plain toggle runs.
				if (!b && isPressed() && isArmed() && tristateEnabled) {
					if (state == TristateCheckBox.DONT_CARE) {
						// leaves DONT_CARE for NOT_SELECTED, the box is unselected already
						setArmed(false);
						super.setPressed(false);
						setState(TristateCheckBox.NOT_SELECTED);
						return;
					}
					// The state is read first because super.setPressed(false) toggles the
					// selection and the item listener then overwrites state.
					State before = state;
					super.setPressed(false);
					if (before == TristateCheckBox.SELECTED)
						setState(TristateCheckBox.DONT_CARE);
					return;
				}
				super.setPressed(b);
			}
		});
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Any change of selection, also one made through setSelected, leaves only SELECTED
				// or NOT_SELECTED, so DONT_CARE is lost.
				state = isSelected() ? SELECTED : NOT_SELECTED;
				repaint();
			}
		});
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		// setSelected comes first because its item event resets state; assigning afterwards keeps
		// DONT_CARE.
		setSelected(state == SELECTED);
		this.state = state;
		repaint();
	}

	public boolean isTristateEnabled() {
		return tristateEnabled;
	}

	/** Whether clicks lead to DONT_CARE too. */
	public void setTristateEnabled(boolean enabled) {
		tristateEnabled = enabled;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (state == DONT_CARE) {
			// With no icon from the button or the look and feel there is no box, and no dash is
			// drawn.
			Icon icon = getIcon() != null ? getIcon() : UIManager.getIcon("CheckBox.icon");
			if (icon == null)
				return;
			Insets in = getInsets();
			// The box is on the leading side: after the left inset left to right, otherwise
			// against the right inset.
			int x = getComponentOrientation().isLeftToRight() ? in.left : getWidth() - in.right - icon.getIconWidth();
			int y = (getHeight() - icon.getIconHeight()) / 2;
			g.setColor(isEnabled() ? getForeground() : UIManager.getColor("CheckBox.disabledText") != null ? UIManager.getColor("CheckBox.disabledText") : getForeground());
			// The dash is half the icon wide, centred, and 2 px high around the middle; a 13 px
			// icon gives x + 3, width 6, top y + 5.
			g.fillRect(x + icon.getIconWidth() / 4, y + icon.getIconHeight() / 2 - 1, icon.getIconWidth() / 2, 2);
		}
	}
}
