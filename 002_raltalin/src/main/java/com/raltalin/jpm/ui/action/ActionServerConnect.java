/*
 * Menu action that connects to the server named in the application settings. It reads the server
 * URL and stops with an error dialog when that setting is empty. Otherwise it asks the shared
 * project document manager to open the server, and reports any DocumentException in a dialog.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Server open latest.
 * 
 */
class ActionServerConnect extends AbstractAction {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an instance of the action class.
     */
    public ActionServerConnect() {

        // Only the name is set here; this class sets no tooltip and never changes its own enabled
        // state.
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("server.latest"));
    }

    /**
     * {@inheritDoc}
     * 
     * Open latest server.
     */
    public void actionPerformed(ActionEvent event) {

        // The setting is cast to String, so it must be stored as a string value.
        String serverUrl = (String) SwingCommon.getConfiguration().getValue(ConfigurationSetting.SERVER_URL);

        // With an empty URL the open call is skipped and the user sees an error dialog instead.
        if (serverUrl.equals("")) {
            JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES
                    .getString("server.URL.message"),
                    I18nTexts.I18N_MESSAGES.getString("server.URL.title"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        DocumentManager serverDocumentManager = SwingCommon.getProjectDocumentManager();

        // Try to open latest server
        try {
            // A DocumentException from opening is logged and shown to the user, not rethrown to
            // the caller.
            serverDocumentManager.openServer();
        } catch (DocumentException e) {
            LOGGER.logException("Error:", e);
            JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES
                    .getString("file.failedToSaveOnClose.message"), I18nTexts.I18N_MESSAGES
                    .getString("file.failedToSaveOnClose.title"), JOptionPane.ERROR_MESSAGE);
        }

    }
}
