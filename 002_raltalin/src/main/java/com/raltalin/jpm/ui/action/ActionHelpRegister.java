/*
 * Registers the application by opening a license request dialog for the configured serial number,
 * as a Swing action with a localized menu label and mnemonic. When triggered, it reads the serial
 * number from the configuration singleton and looks up the matching license through the
 * serial-number manager. It then shows the dialog positioned relative to the application window,
 * logging before and after.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.Configuration;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;
import com.raltalin.jpm.license.SNManager;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JLicenseRequestDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionHelpRegister extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new instance of the register action.
	 */
	public ActionHelpRegister() {
		// The application name fills the first placeholder of the localized "help.register"
		// template, and the appended ellipsis signals that the action opens a dialog.
		Object[] arguments = {JApplication.getApplicationName()};
		putValue(Action.NAME, MessageFormat.format(I18nTexts.I18N_ACTIONS.getString("help.register"), arguments)+"...");
		putValue(Action.MNEMONIC_KEY,new Integer(KeyEvent.VK_R));
	}

	public void actionPerformed(ActionEvent e) {
		// Gets the serial number from config
		Configuration clientConfiguration = Configuration.getInstance();
		// The cast assumes this setting holds a String; any other stored type makes the cast throw
		// ClassCastException.
		String serialNumber = (String) clientConfiguration.getValue(ConfigurationSetting.SERIAL_NUMBER);
		// Gets the corresponding license
		License license = SNManager.getInstance().getLicense(serialNumber);

		LOGGER.log("Ask for the license file");
		
		JLicenseRequestDialog dialog = new JLicenseRequestDialog(license, null, false);
		// Positioning uses the application window from the shared Swing helper, so the dialog
		// appears over the main frame.
		dialog.setLocationRelativeTo(SwingCommon.getApplication());
		dialog.setVisible(true);
		
		LOGGER.log("dialog dismissed.");
	}
}
