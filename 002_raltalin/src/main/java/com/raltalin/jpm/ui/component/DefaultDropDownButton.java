package com.raltalin.jpm.ui.component;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;

/**
 * AbstractButton with a dropdown button to show a popup menu when pressed.
 */
public class DefaultDropDownButton extends JAbstractDropDownButton {
    private JPopupMenu popup;

    /**
     * The same popup instance is returned every time; this button does not rebuild it.
     */
    public DefaultDropDownButton(AbstractButton button, JPopupMenu popup) {
        super(button);
        this.popup = popup;
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        return this.popup;
    }
}
