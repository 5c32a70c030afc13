package com.raltalin.jpm.ui.component.util;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

/**
 * Formatted text field whose content is right-aligned, so numbers line up by their last digit.
 */
public class JCustomFormatedTextField extends JFormattedTextField {
	
	public JCustomFormatedTextField(){
		this.setHorizontalAlignment(JTextField.RIGHT);
	}
	
}
