package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Action to disconnect from the server.
 * 
 */
public class ActionServerDisconnect extends AbstractAction {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates an instance of the action class.
     */
    public ActionServerDisconnect() {

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("server.disconnect"));
    }

    /**
     * Register this action as a document manager listener, so that its enabled property is updated correctly.
     * 
     * @see com.raltalin.jpm.document.DocumentManager#addDocumentManagerListener(DocumentManagerListener)
     */
    public void registerAsDocumentManagerListener(DocumentManager documentManager) {

        documentManager.addDocumentManagerListener(new DocumentManagerHandler());
    }

    /**
     * {@inheritDoc}
     * 
     * Close the server connection of the selected document.
     */
    public void actionPerformed(ActionEvent event) {

        DocumentManager serverDocumentManager = SwingCommon.getProjectDocumentManager();

        try {

            // This closes the server connection of whichever document is selected at the moment.
            serverDocumentManager.closeServer(serverDocumentManager.getSelectedDocument());

        } catch (DocumentException e) {
            LOGGER.logException("Error:", e);
            JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES
                    .getString("file.failedToSaveOnClose.message"), I18nTexts.I18N_MESSAGES
                    .getString("file.failedToSaveOnClose.title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Handler for project document manager events dealing with the availability of this action.
     */
    class DocumentManagerHandler extends DocumentManagerAdapter {

        /**
         * {@inheritDoc}
         * @see DocumentManagerAdapter#documentCreated(DocumentManagerEvent)
         */
        @Override
        public void documentCreated(DocumentManagerEvent event) {

            // A new local document has no server connection, so the action is disabled.
            ActionServerDisconnect.this.setEnabled(false);
        }

        /**
         * {@inheritDoc}
         * @see DocumentManagerAdapter#serverOpened(DocumentManagerEvent)
         */
        @Override
        public void serverOpened(DocumentManagerEvent event) {

            // Opening a server or a server version is the only thing that enables this action.
            ActionServerDisconnect.this.setEnabled(true);
        }

        /**
         * {@inheritDoc}
         * @see DocumentManagerAdapter#serverVersionOpened(DocumentManagerEvent)
         */
        @Override
        public void serverVersionOpened(DocumentManagerEvent event) {

            ActionServerDisconnect.this.setEnabled(true);
        }

        /**
         * {@inheritDoc}
         * 
         * @see DocumentManagerAdapter#serverClosed(DocumentManagerEvent)
         */
        @Override
        public void serverClosed(DocumentManagerEvent event) {

            ActionServerDisconnect.this.setEnabled(false);
        }

        @Override
        public void documentOpened(DocumentManagerEvent event) {
            // Opening or closing a document disables the action, even if a server document is
            // still open.
            ActionServerDisconnect.this.setEnabled(false);
        }

        @Override
        public void documentClosed(DocumentManagerEvent event) {
            ActionServerDisconnect.this.setEnabled(false);
        }

    }

}
