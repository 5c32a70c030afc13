/*
 * Asks the user for a name and stores the current UI settings under that name, with the settings
 * file type appended, through the file-based client configuration. Unlike the load and delete
 * actions, the dialog is created once, held in a static field and reused by every instance and
 * invocation. An empty name means nothing is stored.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.core.io.FileType;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JSettingsSaveDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionSettingsStore extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
	protected static JSettingsSaveDialog settingsDialog = null;

	public ActionSettingsStore() 
	{
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("settings.store"));
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.store.tooltip"));
	}

	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		getSettingsDialog();
		settingsDialog.setVisible(true);
		String s = settingsDialog.getSettings();
		// getSettings must return a non-null string here. Only a non-empty name is saved, with
		// FileType.SETTINGS appended as the suffix.
		if (!s.equals("")) 
		{
			((ClientConfigurationFileBased) Common.getConfiguration()).storeUISettings(s + FileType.SETTINGS);
		}
	}

	private JSettingsSaveDialog getSettingsDialog()
	{
		JApplication app = SwingCommon.getApplication();
		// Created lazily on first use and then kept, so any state the dialog holds carries over
		// between invocations.
		if (settingsDialog == null) {
			settingsDialog = new JSettingsSaveDialog(app, "");
		}
		return settingsDialog;
	}
}
