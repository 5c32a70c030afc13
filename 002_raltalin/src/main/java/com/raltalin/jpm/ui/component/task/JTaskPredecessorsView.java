/*
 * Shows the predecessor dependencies of the selected tasks in a table with a row header.
 * initValues discards the previous model and builds a new one from all selected tasks and the
 * first task's company. Undo listeners are attached to both the table and its current model.
 * updateEnableState disables the table in viewer builds and for external tasks. Otherwise it
 * enables the table and allows editing only when the session user may change the schedule of each
 * selected task.
 */
package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JPredecessorsTable;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.AbstractDependencyTableModel;
import com.raltalin.jpm.ui.component.model.PredecessorsTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Predecessors page for task detail view.
 */
public class JTaskPredecessorsView extends JTaskAbstractView
{
   private static final long   serialVersionUID = 1L;
   static final Insets         insets0All         = new Insets(0, 0, 0, 0);

   private JPredecessorsTable predecessorsTable;
   JRowHeader                 predecessorRowHeader;

   public JPredecessorsTable getPredecessorsTable()
   {
      return predecessorsTable;
   }

   protected void setEmptyValues()
   {
      removeListeners();

      PredecessorsTableModel model = new PredecessorsTableModel();
      predecessorsTable.setModel(model);
      // The empty model is also made read-only, and the table stays disabled until a selection is
      // loaded.
      predecessorsTable.setEditable(false);
      predecessorsTable.setEnabled(false);

      addListeners();
   }

   protected void addListeners()
   {
   }

   protected void removeListeners()
   {
   }

   protected JComponent createContents()
   {
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());

      predecessorsTable = new JPredecessorsTable();

      JScrollPane sp = new JScrollPane(predecessorsTable);

      predecessorRowHeader = new JRowHeader(predecessorsTable);
      predecessorRowHeader.setFixedCellWidth(20);

      sp.setRowHeaderView(predecessorRowHeader);
      sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JCorner());
      sp.setCorner(JScrollPane.LOWER_LEFT_CORNER, new JCorner());

      panel.add(sp, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
            insets0All, 0, 0));

      return panel;
   }

   protected void addUndoListeners()
   {
      // Listeners reach only the model in place at call time, so after initValues swaps the model
      // they must be added again to reach the new one.
      predecessorsTable.addUndoableEditListener(undoHandler);
      ((AbstractDependencyTableModel) predecessorsTable.getModel()).addUndoableEditListener(undoHandler);
   }

   @Override
   protected CompanyListener createCompanyHandler()
   {
      return new CompanyHandler();
   }

   @Override
   protected TaskListener createTaskHandler()
   {
      return new TaskHandler();
   }

   /**
    * Discards the outgoing model before building one from all selected tasks and the first task's
    * company, so tasks must not be empty. The row header is then rebound to the new model.
    */
   protected void initValues()
   {
      ((AbstractDependencyTableModel) predecessorsTable.getModel()).discard();
      predecessorsTable.setModel(new PredecessorsTableModel(tasks, tasks.get(0).getCompany()));
      predecessorRowHeader.setTableModel(predecessorsTable.getModel());
      predecessorRowHeader.revalidate();
   }

   @Override
   protected void removeUndoListeners()
   {
      // Removal reaches only the current model, so it has to run before initValues replaces the
      // model, or the old model keeps the handler.
      predecessorsTable.removeUndoableEditListener(undoHandler);
      ((AbstractDependencyTableModel) predecessorsTable.getModel()).removeUndoableEditListener(undoHandler);
   }

   @Override
   protected void updateEnableState()
   {
      boolean canEdit = true;
      User sessionUser = SessionManager.getInstance().getUser();

      for (Task task : tasks)
      {
         if (task.isExternal())
         {
            isExternal = true;
         }

         // With no session user, the permission check is skipped and editing stays allowed. One
         // task without schedule permission makes the table read-only for the whole selection.
         if (sessionUser != null)
         {
            if (!Permission.canChangeTaskSchedule(sessionUser, task))
            {
               canEdit = false;
            }
         }
      }

      // Outside viewer builds and external tasks the table is always enabled for viewing, but it
      // is editable only when canEdit holds.
      if (BuildFlags.VIEWER || isExternal)
      {
         predecessorsTable.setEnabled(false);
         predecessorsTable.setEditable(false);
      }
      else
      {
         predecessorsTable.setEnabled(true);
         predecessorsTable.setEditable(canEdit);
      }
   }

   protected void updateValues()
   {
   }

   private class TaskHandler extends TaskAdapter
   {
   }

   private class CompanyHandler extends CompanyAdapter
   {
   }

}
