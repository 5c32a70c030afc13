/*
 * Defines the Help → About action, which shows one about dialog owned by the application window.
 * The menu label is built by substituting the product name into a localized message pattern.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JAboutDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.Format;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

public class ActionHelpAbout extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private JDialog aboutDialog;

	public ActionHelpAbout() {
		Object[] arguments = {BuildFlags.getProductName()};
		// `MessageFormat` fills placeholder {0} in the localized text with the product name; the
		// ellipsis is then appended because the action opens a dialog.
		Format formatter = new MessageFormat(I18nTexts.I18N_ACTIONS.getString("help.about"));
		putValue(NAME, formatter.format(arguments)+ "...");
		putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("help.about.tooltip"));
		putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_A));
	}

	public void actionPerformed(ActionEvent e) {
		// The dialog is built lazily on first use and reused afterwards. Each showing re-centres
		// it on its owner in case the window has moved.
		if (aboutDialog == null) {
			aboutDialog = new JAboutDialog(SwingCommon.getApplication());
		}
		aboutDialog.setLocationRelativeTo(aboutDialog.getOwner());
		aboutDialog.setVisible(true);
	}

}
