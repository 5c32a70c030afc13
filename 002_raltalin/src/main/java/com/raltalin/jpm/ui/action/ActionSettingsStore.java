/*
 * Asks the user for a name and stores the current UI settings on disk under that name with the
 * settings file suffix appended. Unlike loading and deleting, one save dialog is created on first
 * use and reused by later runs.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JSettingsSaveDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for settings : Store user settings.
 */

public class ActionSettingsStore
    extends AbstractAction {
    private static final long serialVersionUID = 1l;
    /**
     * Static and created lazily, so every instance and every run share one dialog.
     */
    protected static JSettingsSaveDialog settingsDialog = null;

    public ActionSettingsStore() {
        super();
        putValue(NAME, I18nTexts.I18N_ACTIONS.getString("settings.store"));
        putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.store.tooltip"));
    }

    
    public void actionPerformed(ActionEvent evt) {

        getSettingsDialog();
        settingsDialog.setVisible(true);
        String s = settingsDialog.getSettings();

        // An empty name skips storing; otherwise FileType.SETTINGS is appended, so "mine" is
        // stored as "mine" followed by that suffix.
        if (!s.equals("")) {
            ClientConfigurationFileBased c = (ClientConfigurationFileBased)
                                             SwingCommon.getConfiguration();
            c.storeUISettings(s + FileType.SETTINGS);
        }
    }

    /**
     * Returns the shared dialog, constructing it with the application and an empty string only
     * while the field is still null.
     */
    private JSettingsSaveDialog getSettingsDialog() {
        JApplication app = SwingCommon.getApplication();
        if (settingsDialog == null) {

            // Only the first time
            settingsDialog = new JSettingsSaveDialog(app, "");
        }
        return settingsDialog;
    }

}
