package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.SessionManager;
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
 * Handler of the import project action for tasks and projects.
 * 
 */
class ActionProjectImportProjects extends AbstractAction {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /**
     * Create a new instance of the action for import projects menu item.
     */
    public ActionProjectImportProjects() {

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("project.importProject") + "...");
        putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
                .getString("project.importProject.tooltip"));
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

            // The action is enabled only when a document is selected and the session user is
            // allowed to add projects. The right is read only when the selection changes.
            if (event.getNewDocument() != null) {
                User user = SessionManager.getInstance().getUser();
                ActionProjectImportProjects.this.setEnabled(Right.canAddProjects(user));
            } else {
                ActionProjectImportProjects.this.setEnabled(false);
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * Add the project(s) selected to the current project document.
     */
    public void actionPerformed(ActionEvent event) {

        try {
            // Passing false separates import from restore, which calls the same method with true.
            SwingCommon.getProjectDocumentManager().importProject(false);
        } catch (DocumentException e) {
            // Import failures are logged, printed and shown in an error dialog; the exception is
            // not rethrown.
            LOGGER.logException("Error:", e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), I18nTexts.I18N_MESSAGES
                    .getString("project.failedToImport"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
