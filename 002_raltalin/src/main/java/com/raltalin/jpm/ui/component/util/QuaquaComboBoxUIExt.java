package com.raltalin.jpm.ui.component.util;

import ch.randelshofer.quaqua.QuaquaComboBoxUI;

import com.standbysoft.component.util.swing.ComboBoxUIExt;

import javax.swing.plaf.basic.ComboPopup;

/**
 * <p>This class extends {@link QuaquaComboBoxUI} so that a preset
 * {@link ComboPopup} can be used instead of creating a new one.</p>
 * <p>If no popup has been set, the default Quaqua popup is created.</p>
 */
public class QuaquaComboBoxUIExt extends QuaquaComboBoxUI implements ComboBoxUIExt {

	private ComboPopup	popup;

	@Override
	protected ComboPopup createPopup() {

		// Without a preset popup the standard Quaqua popup is built.
		if (popup == null)
			return super.createPopup();
		else
			return popup;

	}
	
	/**
	 * Must be called before the UI creates its popup for the preset popup to take effect.
	 */
	public void setComboPopup(ComboPopup popup) {
		
		this.popup = popup;
		
	}

}
