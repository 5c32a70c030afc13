/*
 * A drop-down button whose popup lists each conflict of a ConflictManager as "task name -
 * message"; choosing an item moves the Gantt project view to the conflicting task.
 * setConflictManager binds the manager, builds the popup and enables the button only when
 * conflicts exist; before that the button is disabled with an empty popup. Manager events rebuild
 * the whole popup. Conflict changes and task renames rewrite a single item, found through the
 * conflict's index in the manager, which relies on the popup being built in getConflicts order.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.conflict.Conflict;
import com.raltalin.jpm.core.conflict.ConflictAdapter;
import com.raltalin.jpm.core.conflict.ConflictEvent;
import com.raltalin.jpm.core.conflict.ConflictListener;
import com.raltalin.jpm.core.conflict.ConflictManager;
import com.raltalin.jpm.core.conflict.ConflictManagerAdapter;
import com.raltalin.jpm.core.conflict.ConflictManagerEvent;
import com.raltalin.jpm.core.conflict.ConflictManagerListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class ConflictDropDownButton extends JAbstractDropDownButton  {
    private ConflictManager conflictManager;
    private JPopupMenu popup;
    private JProjectViewGantt view;
    // handlers
    private ConflictManagerListener conflictManagerHandler;
    private ConflictListener conflictHandler;
    private TaskListener taskHandler;

    /**
     * Starts disabled with an empty popup until a manager is set.
     */
    public ConflictDropDownButton(JButton button, JProjectViewGantt view) {
        super(button);
        this.view = view;
        // create handlers
        this.conflictManagerHandler = new ConflictManagerHandler();
        this.conflictHandler = new ConflictHandler();
        this.taskHandler = new TaskHandler();
        this.setEnabled(false);
        this.popup = new JPopupMenu();
    }

    /**
     * Replaces the popup with one item per conflict in getConflicts order, so an item's position
     * equals the conflict's index used by the update handlers; each conflict gets the shared
     * ConflictHandler.
     */
    private void initPopup() {
        this.popup = new JPopupMenu();
        JMenuItem menuItem;
        for (Conflict conflict : this.conflictManager.getConflicts()) {
            conflict.addConflictListener(this.conflictHandler);
            menuItem = new JMenuItem(conflict.getTask().getName() + " - " + conflict.getMessage());
            menuItem.addActionListener(new ConflictAction(conflict));
            this.popup.add(menuItem);
        }
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        return this.popup;
    }

    /**
     * The handler leaves any previous manager before joining the new one, so the old manager's
     * events stop reaching this button.
     */
    public void setConflictManager(ConflictManager conflictManager) {
        if (this.conflictManager != null) {
            this.conflictManager.removeConflictManagerListener(this.conflictManagerHandler);
        }
        this.conflictManager = conflictManager;
        this.conflictManager.addConflictManagerListener(this.conflictManagerHandler);
        this.initPopup();
        // Enabled only when the manager reports at least one conflict.
        this.setEnabled(this.conflictManager.getConflictNumber() != 0);
    }

    /*
     * Class ConflictManagerHandler
     *
     * Event handler for ConflictManager events
     */
    class ConflictManagerHandler extends ConflictManagerAdapter {

        @Override
        public void conflictAdded(ConflictManagerEvent evt) {
            // The conflict's task gets the task handler so a later rename updates that item's
            // label.
            evt.getConflict().getTask().addTaskListener(taskHandler);
            initPopup();
            setEnabled(true);
        }

        @Override
        public void conflictRemoved(ConflictManagerEvent evt) {
            ConflictManager conflictManager = (ConflictManager) evt.getSource();
            evt.getConflict().getTask().removeTaskListener(taskHandler);
            // Disables the button once the last conflict is gone, then rebuilds, leaving an empty
            // popup.
            if (conflictManager.getConflictNumber() == 0) {
                setEnabled(false);
            }
            initPopup();
        }
    }

    /*
     * Class ConflictHandler
     *
     * Event Handler for conflict events
     */
    class ConflictHandler extends ConflictAdapter {

        @Override
        public void conflictChanged(ConflictEvent evt) {
            Conflict conflict = (Conflict) evt.getSource();
            // The index lookup relies on the popup matching the manager's order, which initPopup
            // restores after every add or remove.
            JMenuItem menuItem = (JMenuItem) popup.getComponent(conflictManager.getConflictIndex(conflict));
            menuItem.setText(conflict.getTask().getName() + " - " + conflict.getMessage());
        }
    }

    /*
     * Class TaskHandler
     *
     * Event Handler for task update events
     */
    class TaskHandler extends TaskAdapter {

        @Override
        public void nameChanged(TaskEvent evt) {
            Task task = (Task) evt.getSource();
            // The conflict is looked up by its task to fetch the current message for the new
            // label.
            Conflict conflict = conflictManager.getConflict(task);
            JMenuItem menuItem = (JMenuItem) popup.getComponent(conflictManager.getConflictIndex(conflict));
            menuItem.setText(task.getName() + " - " + conflict.getMessage());
        }
    }

    /**
     * Internal class ConflictAction
     *
     * Action when the menu option item is selected to show the conflict in Tree Table.
     * The project view will be updated so the task is visible and the task selected
     */
    class ConflictAction implements ActionListener {
        private Conflict conflict;

        public ConflictAction(Conflict conflict) {
            this.conflict = conflict;
        }

        public void actionPerformed(ActionEvent evt) {
            // The static JProjectView.BLOCK_UPDATE flag stays true for the whole navigation and is
            // cleared in finally even if it throws, after which the toolbar is updated once.
            JProjectView.BLOCK_UPDATE = true;
            try {
                Task project = view.getProject();
                // For a task whose project is neither the view's project nor below it, the
                // workspace switches to the company's root task before the path is built.
                Task task = conflict.getTask();
                // handle moving to the task to display the conflict
                if (!task.getProjectTask().equals(project) && !task.getProjectTask().isDescendent(project)) {
                    // change the current project to the company's root task
                    Common.getApplication().getWorkspace().getJProject().setCurrentProject(project.getCompany().getRootTask());

                    // update the project view
                    view.revalidate();
                }

                // create tree path to the task
                TreePath path = new TreePath(task.getPath(view.getProject()).toArray());

                // The path comes from view.getProject(), read again after any switch; it is
                // scrolled into view first, then selected.
                view.getGantt().getTreeTable().scrollPathToVisible(path);
                view.getGantt().getTreeTable().getTreeSelectionModel().setSelectionPath(path);
            } finally {
                JProjectView.BLOCK_UPDATE = false;
                view.updateToolbar();
            }
        }
    }
}
