/*
 * Shows a dialog listing saved UI settings in the configuration's settings directory, then deletes
 * the chosen entry through the file-based client configuration. The selection is read right after
 * setVisible(true) returns, so the dialog must block until it is closed. A null selection deletes
 * nothing.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JSettingsLoadDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionSettingsDelete extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * This field is static, so all instances share it. It is replaced on every invocation, so each
	 * dialog reflects the directory as it is at that moment.
	 */
	protected static JSettingsLoadDialog settingsDialog = null;

	public ActionSettingsDelete() 
	{
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("settings.delete") + "...");
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.delete.tooltip"));
	}

	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		// The cast requires the configuration to be file-based; any other implementation throws
		// ClassCastException here.
		ClientConfigurationFileBased c = ((ClientConfigurationFileBased)Common.getConfiguration());
		getSettingsDialog(c.getUiSettingsDirectoryName());
		settingsDialog.setVisible(true);
		Object s = settingsDialog.getSettings();
		if (s != null) 
		{
			// The entry is identified by the selection's toString value.
			c.deleteUISettings(s.toString());
		}
	}

	private JSettingsLoadDialog getSettingsDialog(String settings)
	{
		JApplication app = SwingCommon.getApplication();
		settingsDialog = new JSettingsLoadDialog(app, "", settings);
		return settingsDialog;
	}
}
