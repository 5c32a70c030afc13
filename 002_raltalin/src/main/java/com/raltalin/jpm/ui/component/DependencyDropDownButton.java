/*
 * Builds a popup menu with one item per dependency type, and each item's listener links the tasks
 * selected in the gantt view with that type. The listener chains the selected non-empty tasks in
 * row order, collects each created link in one compound reschedule edit, and publishes it as a
 * single undoable edit. When a circular relationship is found, the links added so far are removed,
 * the tree is rescheduled and no edit is published. A static flag blocks view updates while the
 * action runs, and the toolbar is refreshed afterwards.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskAddDependencyEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

/**
 * Drop-down button that lists the dependency types; choosing one links the tasks selected in the
 * gantt view with that dependency type.
 */
public class DependencyDropDownButton
    extends JAbstractDropDownButton {

  /**
   * Built once in the constructor and returned unchanged by every getPopupMenu call.
   */
  private JPopupMenu popup;

  private JProjectViewGantt view;

  public DependencyDropDownButton(JButton btn, JProjectViewGantt view) {
    super(btn);
    this.view = view;
    popup = new JPopupMenu();
    // for each dependency type, add an entry to the popup
    for (int i = 0; i < DependencyManager.getDependencyList().length; i++) {
      // The label is both the menu text and the key used to look up the numeric type the action
      // stores.
      String dTypeLabel = DependencyManager.getDependencyList()[i];
      JMenuItem item = new JMenuItem(dTypeLabel);
      item.addActionListener(
          new DependencyAction(DependencyManager.getDependencyType(dTypeLabel)));
      popup.add(item);
    }
  }

  @Override
  protected JPopupMenu getPopupMenu() {
    return popup;
  }

  class DependencyAction
      implements ActionListener {

    /**
     * Dependency type code given to every Dependency this action creates.
     */
    private int type;

    public DependencyAction(int type) {
      this.type = type;
    }

    public void actionPerformed(ActionEvent e) {
      // Set before any change; the finally block clears it on every exit, including the early
      // return after a conflict.
      JProjectView.BLOCK_UPDATE = true;
      try {
        // get the tasks selected in the gantt
        int[] rows = view.getGantt().getTreeTable().getSelectedRows();
        List<Task> selectedTasks = new LinkedList<Task>();
        for (int i = 0; i < rows.length; i++) {
          // Each selected row is turned into its task through the last component of its tree path.
          Task t = (Task) view.getGantt().getTreeTable().getPathForRow(rows[i])
              .getLastPathComponent();
          // skip empty tasks
          if (!t.isEmpty()) {
            selectedTasks.add(t);
          }
        }

        // With exactly one task the linking loop runs zero times, so nothing is created or fired.
        if (selectedTasks.size() > 0) {// there must be at least one task

          CompoundEdit rescheduleEdit = ExtendedCompoundEdit
              .createRescheduleMultipleEdit(selectedTasks.get(0));
          List<Dependency> newDependencies = new LinkedList<Dependency>();

          // link the selected tasks
          for (int i = 0; i < selectedTasks.size() - 1; i++) {
            Task from = selectedTasks.get(i);
            Task to = selectedTasks.get(i + 1);

            Dependency dep = new Dependency(from.getCompany().getIdGenerator().getNewId(), type);
            dep.setPredecessor(from);
            dep.setSuccessor(to);
            dep.adjustDependencyForSplit();

            try {
              // Only dependencies reported as created are recorded for undo; a false result skips
              // that pair and continues with the next.
              boolean created = Task.addDependency(dep, true);
              if (created) {
                TaskAddDependencyEdit undoEdit = new TaskAddDependencyEdit(dep, "09/11/09 13:02:00");
                newDependencies.add(dep);
                rescheduleEdit.addEdit(undoEdit);
              }
            } catch (CircularRelationshipException exc) {
              Common.logException("Error:", exc);

              JOptionPane.showMessageDialog(Common.getApplication(), exc.getLocalizedMessage(),
                  Common.I18N_MESSAGES.getString("task.schedulingConflict"),
                  JOptionPane.ERROR_MESSAGE);
              // undo the currently added dependencies
              for (Dependency d : newDependencies) {
                Task.removeDependency(d);
              }
              TaskPlanner.rescheduleTree(selectedTasks.get(0));
              return;
            }
          }
          // if new dependencies been added, make an undo edit
          if (newDependencies.size() > 0) {
            // The compound edit is closed before rescheduling and before being handed to undo
            // listeners.
            rescheduleEdit.end();
            TaskPlanner.rescheduleTree(selectedTasks.get(0));
            UndoableEditEvent evt = new UndoableEditEvent(this, rescheduleEdit);
            view.fireUndoableEditHappened(evt);
          }
        }
      }
      finally {
        JProjectView.BLOCK_UPDATE = false;
        // Refreshes the toolbar once updates are unblocked.
        view.updateToolbar();
      }
    }

  }

}
