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
import com.raltalin.jpm.ui.component.JProjectListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Handler of the export project action for tasks and projects.
 * 
 */
class ActionProjectExportProjects extends AbstractAction {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /**
     * Create an action for exporting projects.
     */
    public ActionProjectExportProjects() {

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("project.exportProject") + "...");
        putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
                .getString("project.exportProject.tooltip"));
    }

    /**
     * Register this action as a document manager listener, so that its enabled property is updated correctly.
     * 
     * @see com.raltalin.jpm.document.DocumentManager#addDocumentManagerListener(DocumentManagerListener)
     */
    public void registerAsDocumentManagerListener(DocumentManager documentManager) {

        // A new handler is added on every call, so registering twice would update the enabled
        // state twice per event.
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
                ActionProjectExportProjects.this.setEnabled(newProjectDocument.getData().getRootTask()
                        .getProjectChildNumber() != 0);
            } else {
                ActionProjectExportProjects.this.setEnabled(false);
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
            ActionProjectExportProjects.this.setEnabled(true);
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
            ActionProjectExportProjects.this
                    .setEnabled(event.getTask().getCompany().getRootTask().getProjectChildNumber() != 0);
        }
    }

    /**
     * {@inheritDoc}
     * Let the user choose a project and export it.
     */
    public void actionPerformed(ActionEvent event) {

        // Work on a copy of the company so the original stays untouched.
        try {
            Company helper = ((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getData();

            // The clone is taken before the project is chosen, so it reflects the company as it
            // stands when the action starts.
            Company helperClone = (Company) helper.clone();

            Task project = helper.getCurrentTask();

            // When the root task is current it is not a project, so the first project child is
            // offered instead; the action is only enabled while the root has at least one project
            // child.
            if (helper.getRootTask().equals(project)) {
                project = project.getProjectChildAt(0);
            }

            JProjectListDialog listDialog = new JProjectListDialog(project, I18nTexts.I18N_MESSAGES
                    .getString("project.selectProjectToBeExported"));

            listDialog.pack();

            listDialog.setLocationRelativeTo(SwingCommon.getApplication());

            // Ask what project the user wants to export.

            listDialog.setVisible(true);

            // No project means the dialog was cancelled.

            project = listDialog.getProject();

            // A null project means the dialog was cancelled, and in that case nothing is exported.
            if (project != null) {

                try {
                    // A failure here is only logged, and the export still goes ahead on the clone
                    // with whatever root task it already had.
                    helperClone.setRootTask(project);
                } catch (Exception e) {

                    LOGGER.logException("Error:", e);
                    e.printStackTrace();
                }

                // Let a document built on the copy, with the chosen project as root task, do the export.

                CompanyDocument document = new CompanyDocument(helperClone);

                // The clone is marked before the export runs; exportProject(0) selects plain
                // export, while the publish action passes 2 for the same call.
                helperClone.setMultiProject(1);
                try {
                    document.exportProject(0);
                } finally {
                    // Give the project back to the original company and renumber its tasks, also
                    // when the export fails.
                    project.setCompany(helper);
                    helper.computeTasksId();
                }
            }
        } catch (DocumentException e) {
            // Any DocumentException ends up here, and its message is shown to the user.
            LOGGER.logException("Error:", e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage(), I18nTexts.I18N_MESSAGES
                    .getString("project.failedToExport"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
