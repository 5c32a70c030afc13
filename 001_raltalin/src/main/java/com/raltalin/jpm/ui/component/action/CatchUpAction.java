/*
 * Opens the catch-up dialog for the tasks selected in a Gantt view's tree table. It collects the
 * non-empty tasks in row order and drops each task whose isDescendent check against the collected
 * list is true. The dialog then gets the remaining list, which is empty when no row is selected.
 */
package com.raltalin.jpm.ui.component.action;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JCatchUpDialog;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.treetablechart.JGanttChart;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Action to invoke {@link JCatchUpDialog}.
 * 
 */
public class CatchUpAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private JProjectViewGantt view = null;
    
    public CatchUpAction(JProjectViewGantt view) {
        super(I18nTexts.I18N_ACTIONS.getString("update.completion"));
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e) {
        // get a selected tasks
        List<Task> tasks = new LinkedList<Task>();
        JGanttChart gantt = view.getGantt();
        int[] selectedRows = gantt.getTreeTable().getSelectedRows();
        int selectedRowCount = gantt.getTreeTable().getSelectedRowCount();
        Task task;
        if (selectedRowCount != 0) {
            // Sorting the row indices keeps the tasks in top-to-bottom display order, whatever
            // order the selection was made in.
            Arrays.sort(selectedRows);
            for (int i = 0; i < selectedRows.length; i++) {
                // Each tree row's last path component is the Task object itself, which is why the
                // cast works.
                task = (Task) gantt.getTreeTable().getPathForRow(selectedRows[i])
                        .getLastPathComponent();
                if (!task.isEmpty()) {
                    // skip all empty tasks
                    tasks.add(task);
                }
            }
            // if parent selected remove all it's descendents
            Task[] taskList = tasks.toArray(new Task[]{});
            // The loop walks an array snapshot so it can remove entries from the live list without
            // disturbing its own iteration.
            for (int i = 0; i < taskList.length; i++) {
                task = taskList[i];
                if (task.isDescendent(tasks)) {
                    tasks.remove(task);
                }
            }
        }
        // show dialog
        JCatchUpDialog dialog = new JCatchUpDialog(view, tasks);
        // The dialog still opens when the task list is empty.
        dialog.setVisible(true);
    }

}
