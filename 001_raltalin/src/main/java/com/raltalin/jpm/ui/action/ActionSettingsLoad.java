/*
 * Lets the user pick a saved UI settings entry from the settings directory, loads it into the
 * file-based client configuration, and applies it to the running application. Loading must come
 * before applying: the application's view settings are read after the load, so they carry the
 * chosen values. A null selection changes nothing.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ApplicationViewsSettings;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JSettingsLoadDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionSettingsLoad extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
	protected static JSettingsLoadDialog settingsDialog = null;

	public ActionSettingsLoad() 
	{
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("settings.custom") + "...");
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.custom.tooltip"));
	}

	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		ClientConfigurationFileBased c = ((ClientConfigurationFileBased)Common.getConfiguration());
		getSettingsDialog(c.getUiSettingsDirectoryName());
		// Reading getSettings right after setVisible assumes the dialog blocks until the user
		// closes it.
		settingsDialog.setVisible(true);
		Object s = settingsDialog.getSettings();
		if (s != null) 
		{
			// This updates only the stored configuration; the lines below push it into the open
			// views.
			c.loadUISettings(s.toString());
			// load the settings in the GUI
			JApplication jApplication = SwingCommon.getApplication();
			// These are read after loadUISettings so that the values just loaded are the ones
			// applied.
			ApplicationViewsSettings applicationViewsSettings = jApplication.getApplicationViewsSettings();
			jApplication.applySettings(applicationViewsSettings);
		}
	}

	private JSettingsLoadDialog getSettingsDialog(String settings)
	{
		JApplication app = SwingCommon.getApplication();
		// A new dialog is built on every invocation, so the directory listing is always current.
		settingsDialog = new JSettingsLoadDialog(app, "", settings);
		return settingsDialog;
	}
}
