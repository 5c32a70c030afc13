/*
 * Archives one project: the user picks it in a list dialog, a clone of the company rooted at that
 * project is exported, and after a successful export the project is deleted from the live company
 * as one undoable edit. A DocumentManagerHandler follows the selected document and attaches a
 * TaskHandler to its root task. The TaskHandler keeps the action enabled only while the root has
 * project children. The DocumentManagerHandler also creates an UndoHandler for the selected
 * document's undo manager, and actionPerformed fires its edit to the registered
 * UndoableEditListeners, which is how the deletion reaches that document's undo history.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JProjectListDialog;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;

class ActionProjectArchiveProjects extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Listener for the selected document's undo manager; it is replaced on each local selection
     * and removed when the selection moves on.
     */
    private UndoHandler undoHandler;

    class DocumentManagerHandler extends DocumentManagerAdapter {

        private TaskListener taskHandler = new TaskHandler();

        /**
         * The old document is detached first so its task events stop toggling the action. Server
         * documents and a null selection get no listeners, and the enabled state is left as it
         * was.
         */
        public void documentSelectionChanged(DocumentManagerEvent e) {
            CompanyDocument oldDoc = (CompanyDocument) e.getOldDocument();
            if (oldDoc != null) {
                oldDoc.getData().getRootTask().removeTaskListener(taskHandler);
                removeUndoableEditListener(undoHandler);
            }

            CompanyDocument doc = (CompanyDocument) e.getNewDocument();
            if ((doc != null) && !doc.isServer()) {
                doc.getData().getRootTask().addTaskListener(taskHandler);
                // Example: a root with zero project children gives 0, so the action is disabled.
                setEnabled(doc.getData().getRootTask().getProjectChildNumber() != 0);

                undoHandler = new UndoHandler(doc.getUndoManager());
                addUndoableEditListener(undoHandler);
            }
        }

        public void documentClosed(DocumentManagerEvent e) {
            setEnabled(false);
        }

        /**
         * Opening a server disables archiving; selecting a local document afterwards evaluates the
         * enabled state again.
         */
        public void serverOpened(DocumentManagerEvent e) {
            setEnabled(false);

        }
    }

    class TaskHandler extends TaskAdapter {

        /**
         * Any added child enables the action, without checking that the child is a project.
         */
        public void childAdded(TaskEvent e) {
            setEnabled(true);
        }

        public void childRemoved(TaskEvent e) {
            // Recounts from the company's root, since the removed child may have been the last
            // project.
            setEnabled(e.getTask().getCompany().getRootTask().getProjectChildNumber() != 0);
        }
    }

    private EventListenerList listeners;

    public ActionProjectArchiveProjects() {
        putValue(NAME, I18nTexts.I18N_ACTIONS.getString("project.archiveProject") + "..."); //$NON-NLS-1$
        putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("project.archiveProject.tooltip"));
        listeners = new EventListenerList();
    }

    /**
     * Each call adds a new handler, so calling it twice doubles the listeners.
     */
    public void registerAsDocumentManagerListener(DocumentManager dm) {
        dm.addDocumentManagerListener(new DocumentManagerHandler());
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Needs a selected CompanyDocument; the enabled state set by the handlers is what
            // keeps this from running without one.
            CompanyDocument doc = (CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument();
            Company company = doc.getData();
            // Works on a clone so the exported archive can be rooted at the chosen project; the
            // project is lent to the clone for the export and given back after it.
            Company archive = (Company) company.clone();

            // The root task itself cannot be archived, so preselect its first project
            Task currentTask = company.getCurrentTask();
            // Example: if the root is current, the dialog opens on the root's project child at
            // index 0, which exists because the action is enabled only while that count is
            // non-zero.
            if (company.getRootTask().equals(currentTask)) {
                currentTask = currentTask.getProjectChildAt(0);
            }
            JProjectListDialog projectsDialog = new JProjectListDialog(currentTask,
                    I18nTexts.I18N_MESSAGES.getString("project.selectProjectToBeArchived"));
            projectsDialog.pack();
            projectsDialog.setLocationRelativeTo(SwingCommon.getApplication());
            projectsDialog.setVisible(true);

            // Null means no project was chosen, and then nothing is exported or changed.
            Task deletedTask = projectsDialog.getProject();
            if (deletedTask != null) {
                try {
                    // A failure here is only logged, and the export still runs.
                    archive.setRootTask(deletedTask);
                } catch (Exception exception) {
                    LOGGER.logException("Error:", exception);
                    exception.printStackTrace();
                }

                CompanyDocument archiveDocument = new CompanyDocument(archive);
                archive.setMultiProject(1);
                boolean archived;
                try {
                    archived = archiveDocument.exportProject(1);
                } finally {
                    // Ties the task back to the live company and its task ids, since it was used as
                    // the root of the clone; also when the file dialog is cancelled.
                    deletedTask.setCompany(company);
                    company.computeTasksId();
                }
                if (archived) {
                    // The deletion and the rescheduling of the whole tree are recorded in one
                    // compound edit, ended before it is fired, so a single undo restores the
                    // project and the earlier schedule.
                    CompoundEdit ce = ExtendedCompoundEdit.createRescheduleMultipleEdit(deletedTask);
                    UndoHandler.deleteTask(deletedTask, ce);
                    TaskPlanner.rescheduleTree(company.getRootTask());
                    ce.end();
                    fireUndoableEditHappened(new UndoableEditEvent(this, ce));
                }
            }
        } catch (DocumentException ex) {
            // The message dialog has no parent window; deletion only follows a successful export.
            LOGGER.logException("Error:", ex);
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.getMessage(), I18nTexts.I18N_MESSAGES
                    .getString("project.error.failedToArchive"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * Iterates over the array returned by getListeners, so a listener added or removed during
     * dispatch affects only later events.
     */
    private void fireUndoableEditHappened(UndoableEditEvent e) {
        Object[] listenerList = listeners.getListeners(UndoableEditListener.class);
        for (Object element : listenerList) {
            ((UndoableEditListener) element).undoableEditHappened(e);
        }
    }

}
