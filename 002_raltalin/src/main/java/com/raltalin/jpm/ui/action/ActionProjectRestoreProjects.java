package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.Document;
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
 * Handler of the restore project action for tasks and projects.
 * 
 */
class ActionProjectRestoreProjects extends AbstractAction {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /**
     * Create an action for restoring projects.
     */
    public ActionProjectRestoreProjects() {

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("project.restoreProject") + "...");
        putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
                .getString("project.restoreProject.tooltip"));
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
     * Handler for project document manager events dealing with the availability of this action.
     */
    class DocumentManagerHandler extends DocumentManagerAdapter {

        /**
         * {@inheritDoc}
         * 
         * @see DocumentManagerAdapter#documentSelectionChanged(DocumentManagerEvent)
         */
        @Override
        public void documentSelectionChanged(DocumentManagerEvent event) {

            // Only allow this action if a document is selected and it is not a server document.

            Document document = event.getNewDocument();

            if (document != null) {
                // Restoring is offered only for a selected document that is not a server document.
                if (document.isServer()) {
                    ActionProjectRestoreProjects.this.setEnabled(false);
                } else {
                    ActionProjectRestoreProjects.this.setEnabled(true);
                }
            } else {
                ActionProjectRestoreProjects.this.setEnabled(false);
            }

        }

        /**
         * Closing any document disables the action until the next selection change enables it
         * again.
         */
        @Override
        public void documentClosed(DocumentManagerEvent event) {
            ActionProjectRestoreProjects.this.setEnabled(false);
        }

        /**
         * Opening a server disables restore even if a local document was selected before.
         */
        @Override
        public void serverOpened(DocumentManagerEvent event) {
            ActionProjectRestoreProjects.this.setEnabled(false);
        }

    }

    /**
     * {@inheritDoc}
     * Restore projects into the current project document.
     */
    public void actionPerformed(ActionEvent event) {

        try {
            // Passing true marks this call as a restore rather than a plain import, which passes
            // false.
            SwingCommon.getProjectDocumentManager().importProject(true);
        } catch (DocumentException e) {
            LOGGER.logException("Error:", e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), I18nTexts.I18N_MESSAGES
                    .getString("project.failedToRestore"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
