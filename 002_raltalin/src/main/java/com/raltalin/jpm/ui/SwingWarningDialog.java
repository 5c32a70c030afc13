/*
 * Shows warnings as Swing message boxes: MessageFormat fills the pattern with the arguments, and
 * the result is shown as a modal warning dialog over the given parent component.
 */
package com.raltalin.jpm.ui;

import com.raltalin.jpm.WarningDialog;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class SwingWarningDialog implements WarningDialog {

	private Component parentFrame;

	public SwingWarningDialog(Component parentFrame) {
		this.parentFrame = parentFrame;
	}

	public void warningDialog(String title, String pattern, Object[] arguments) {
		JOptionPane.showMessageDialog(parentFrame, MessageFormat.format(
				pattern, arguments), title, JOptionPane.WARNING_MESSAGE);
	}

}
