/*
 * Drop-down button whose popup is the JPopupMenu passed to the constructor, returned as-is
 * whenever the base class asks for it.
 */
package com.raltalin.jpm.ui.component;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

public class JDefaultDropDownButton extends JAbstractDropDownButton {
	
	private JPopupMenu popup;

	public JDefaultDropDownButton(AbstractButton button, JPopupMenu popup) {
		super(button);
		this.popup = popup;
	}

	@Override
	protected JPopupMenu getPopupMenu() {
		return popup;
	}
}
