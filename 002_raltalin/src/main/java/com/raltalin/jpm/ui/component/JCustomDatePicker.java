/*
 * Date picker whose preferred size follows the application's font scale from the UIManager
 * singleton.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.UIManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Dimension;

public class JCustomDatePicker extends JDatePicker {
    private static final long serialVersionUID = 1L;

    public JCustomDatePicker() {
        super();
    }

    public JCustomDatePicker(boolean editable) {
        super(editable);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        double scale = UIManager.getInstance().getFontScale();
        // The casts truncate: a 100x20 base at scale 1.33 gives 133x26.
        return new Dimension((int) (d.getWidth() * scale), (int) (d.getHeight() * scale));
    }
}
