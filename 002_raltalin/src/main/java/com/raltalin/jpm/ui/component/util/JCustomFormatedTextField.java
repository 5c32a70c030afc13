package com.raltalin.jpm.ui.component.util;

import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

/**
 * Formatted text field whose content is right-aligned, so numbers line up by their last digit.
 */
public class JCustomFormatedTextField extends JFormattedTextField {
	
	public JCustomFormatedTextField(){
		this.setHorizontalAlignment(JTextField.RIGHT);
	}

	@Override
	protected void processFocusEvent(FocusEvent e) {
		// A table editor starts with the whole text selected so typing replaces it; the reformat
		// done on focus gained would drop that selection and put the typed key in front.
		boolean allSelected = getSelectionStart() == 0 && getSelectionEnd() > 0 && getSelectionEnd() == getDocument().getLength();
		super.processFocusEvent(e);
		if (allSelected && e.getID() == FocusEvent.FOCUS_GAINED)
			selectAll();
	}
	
}
