package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JPrivacyDialog;
import com.raltalin.jpm.ui.component.JProjectListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Handler of the publish project action for tasks and projects.
 * 
 */
class ActionProjectPublishProjects extends AbstractAction {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /** Privacy dialog. */
    private JPrivacyDialog privacyDialog;

    /**
     * Create an action for publishing projects.
     */
    public ActionProjectPublishProjects() {

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("project.publishProject") + "...");
        putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
                .getString("project.publishProject.tooltip"));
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
     * Handler for project document manager events and task events dealing with the availability of this action.
     */
    class DocumentManagerHandler extends DocumentManagerAdapter {

        /** Listener used to determine when this action is available. */
        private TaskListener taskHandler = new TaskHandler();

        /**
         * {@inheritDoc}
         * 
         * @see DocumentManagerAdapter#documentSelectionChanged(DocumentManagerEvent)
         */
        @Override
        public void documentSelectionChanged(DocumentManagerEvent event) {

            // The old document's root task no longer needs listening to.

            CompanyDocument oldProjectDocument = (CompanyDocument) event.getOldDocument();
            if (oldProjectDocument != null) {
                // The listener is detached from the previous root so that task events from a
                // document that is no longer selected cannot change this action's state.
                oldProjectDocument.getData().getRootTask().removeTaskListener(taskHandler);
            }

            // Only allow this action if a document is selected and it contains at least one project.

            CompanyDocument newProjectDocument = (CompanyDocument) event.getNewDocument();
            if (newProjectDocument != null) {
                newProjectDocument.getData().getRootTask().addTaskListener(taskHandler);
                // This is enabled only if the root task has at least one project child, which
                // actionPerformed relies on when it calls getProjectChildAt(0).
                ActionProjectPublishProjects.this.setEnabled(newProjectDocument.getData().getRootTask()
                        .getProjectChildNumber() != 0);
            } else {
                ActionProjectPublishProjects.this.setEnabled(false);
            }
        }
    }

    /**
     * Handler for task events dealing with the availability of this action.
     */
    class TaskHandler extends TaskAdapter {

        /**
         * {@inheritDoc}
         * 
         * @see TaskListener#childAdded(TaskEvent)
         */
        @Override
        public void childAdded(TaskEvent event) {

            // Any added child enables the action, without checking whether it is a project.
            ActionProjectPublishProjects.this.setEnabled(true);
        }

        /**
         * {@inheritDoc}
         * 
         * @see TaskListener#childRemoved(TaskEvent)
         */
        @Override
        public void childRemoved(TaskEvent event) {

            // The count is checked again because removing a child may leave the root with no
            // projects.
            ActionProjectPublishProjects.this
                    .setEnabled(event.getTask().getCompany().getRootTask().getProjectChildNumber() != 0);
        }
    }

    /**
     * {@inheritDoc}
     * Let the user choose a project and publish it.
     */
    public void actionPerformed(ActionEvent event) {

        // Work on a copy of the company so the original stays untouched.
        try {
            Company helper = ((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getData();

            Company helperClone = (Company) helper.clone();

            Task project = helper.getCurrentTask();

            // When the root task is current it is not a project, so the first project child is
            // offered instead; the action is only enabled while the root has at least one project
            // child.
            if (helper.getRootTask().equals(project)) {
                project = project.getProjectChildAt(0);
            }

            JProjectListDialog listDialog = new JProjectListDialog(project, I18nTexts.I18N_MESSAGES
                    .getString("project.selectProjectToBePublished"));

            listDialog.pack();

            listDialog.setLocationRelativeTo(SwingCommon.getApplication());

            // Ask what project the user wants to publish.

            listDialog.setVisible(true);

            // No project means the dialog was cancelled.

            project = listDialog.getProject();

            // A null project means the dialog was cancelled, and in that case nothing is
            // published.
            if (project != null) {

                try {
                    // A failure here is only logged, and publishing still goes ahead on the clone.
                    helperClone.setRootTask(project);
                } catch (Exception e) {
                    LOGGER.logException("Error:", e);
                    e.printStackTrace();
                }

                // Ask for the publishing privacy settings.
                privacyDialog = getPrivacyDialog();
                // The dialog's result is not read here. Publishing runs once the modal dialog
                // returns, whatever the user chose.
                privacyDialog.pack();
                privacyDialog.setLocationRelativeTo(SwingCommon.getApplication());
                privacyDialog.setVisible(true);

                // Let a document built on the copy, with the chosen project as root task, do the publishing.

                CompanyDocument document = new CompanyDocument(helperClone);

                // exportProject(2) selects publishing, while the export action passes 0 for the
                // same call.
                helperClone.setMultiProject(1);
                try {
                    document.exportProject(2);
                } finally {
                    // Give the project back to the original company and renumber its tasks, also
                    // when the export fails.
                    project.setCompany(helper);
                    helper.computeTasksId();
                }
            }
        } catch (DocumentException e) {
            LOGGER.logException("Error:", e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), I18nTexts.I18N_MESSAGES
                    .getString("project.failedToPublish"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns privacy dialog.
     * 
     * @return privacy dialog
     */
    private JPrivacyDialog getPrivacyDialog() {

        JApplication application = SwingCommon.getApplication();
        // The dialog is created lazily and reused, so settings from the last publish stay in
        // place.
        if (this.privacyDialog == null) {
            this.privacyDialog = new JPrivacyDialog(application);
        }
        return this.privacyDialog;
    }
}
