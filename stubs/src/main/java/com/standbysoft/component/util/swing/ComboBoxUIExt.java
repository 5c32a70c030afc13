// Stand-in for the combo box UI extension of the com.standbysoft components (not served by any registry).
package com.standbysoft.component.util.swing;

import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box UI that shows a popup given from outside instead of its own list popup.
 */
public interface ComboBoxUIExt {

	void setComboPopup(ComboPopup popup);
}
