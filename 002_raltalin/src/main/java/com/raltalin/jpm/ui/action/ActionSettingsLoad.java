/*
 * Lets the user choose a stored UI settings entry, loads it through the file-based configuration
 * and re-applies the application's view settings. The configuration's settings directory name goes
 * to the dialog, the selection is read once setVisible returns, and a null selection leaves
 * everything unchanged.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ApplicationViewsSettings;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JSettingsLoadDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for settings : Load user settings.
 */
public class ActionSettingsLoad
    extends AbstractAction {
    private static final long serialVersionUID = 1l;

    /**
     * Static, so all instances share it; each run replaces it with a new dialog.
     */
    protected static JSettingsLoadDialog settingsDialog = null;

    public ActionSettingsLoad() {
        super();
        putValue(NAME, I18nTexts.I18N_ACTIONS.getString("settings.custom") + "...");
        putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.custom.tooltip"));
    }

    
    public void actionPerformed(ActionEvent evt) {
        // The cast requires a file-based configuration, which supplies the directory name and
        // loadUISettings.
        ClientConfigurationFileBased c = (ClientConfigurationFileBased)
                                         SwingCommon.getConfiguration();
        getSettingsDialog(c.getUiSettingsDirectoryName());
        settingsDialog.setVisible(true);
        // Read right after setVisible returns, so this relies on the dialog being closed by then.
        Object s = settingsDialog.getSettings();
        if (s != null) {

            // Load preferences from disk
            c.loadUISettings(s.toString());
            JApplication jApplication = SwingCommon.getApplication();
            // Fetched and applied only after the load, so any change the load makes to these
            // settings reaches the views.
            ApplicationViewsSettings applicationViewsSettings = jApplication.getApplicationViewsSettings();
            jApplication.applySettings(applicationViewsSettings);
        }

    }

    /**
     * Builds a fresh dialog for the given directory name on every call and stores it in the shared
     * field that actionPerformed reads.
     */
    private JSettingsLoadDialog getSettingsDialog(String settings) {
        JApplication app = SwingCommon.getApplication();
        settingsDialog = new JSettingsLoadDialog(app, "", settings);
        return settingsDialog;
    }
}
