/*
 * Lets the user pick a stored UI settings entry from the configuration's settings directory and
 * deletes it from disk. The dialog is shown, its selection is read once setVisible returns, and
 * nothing is deleted when that selection is null.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JSettingsLoadDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for settings : Delete user settings.
 */

public class ActionSettingsDelete
    extends AbstractAction {
    private static final long serialVersionUID = 1l;

    /**
     * Static, so all instances share it; each run of the action overwrites it with a new dialog.
     */
    protected static JSettingsLoadDialog settingsDialog = null;

    public ActionSettingsDelete() {
        super();
        putValue(NAME, I18nTexts.I18N_ACTIONS.getString("settings.delete") + "...");
        putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.delete.tooltip"));
    }

    
    public void actionPerformed(ActionEvent evt) {
        // The cast requires a file-based configuration, which supplies both the settings directory
        // name and the delete operation.
        ClientConfigurationFileBased c = (ClientConfigurationFileBased)
                                         SwingCommon.getConfiguration();

        getSettingsDialog(c.getUiSettingsDirectoryName());
        settingsDialog.setVisible(true);

        // A null selection skips deletion; otherwise the selection's toString names the entry
        // passed to deleteUISettings.
        Object s = settingsDialog.getSettings();
        if (s != null) {

            // Delete preferences stored on the disk
            c.deleteUISettings(s.toString());
        }
    }

    /**
     * Creates a new dialog for the given directory name with the application and an empty string,
     * stores it in the shared field and returns it; actionPerformed reads the field.
     */
    private JSettingsLoadDialog getSettingsDialog(String settings) {
        JApplication app = SwingCommon.getApplication();
        settingsDialog = new JSettingsLoadDialog(app, "", settings);
        return settingsDialog;
    }
}
