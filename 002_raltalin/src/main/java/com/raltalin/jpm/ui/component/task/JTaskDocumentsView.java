/*
 * Shows the links of one selected task in a table with add, delete and edit buttons.
 * createContents builds the table, its row header and the three actions. initValues binds the
 * table to the first task and to the current document's undo manager. updateEnableState uses the
 * build mode, the task's external flag and the session user's permission to decide whether the
 * table and the add action can be used. The add action's enabled state then stands for edit
 * permission: the table's selection listener enables delete and edit only for a single selected
 * row while add is enabled. Deleting removes the link from the model's task and reports an
 * undoable edit.
 */
package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JLinkEditorDialog;
import com.raltalin.jpm.ui.component.JProjectLinksTable;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.ProjectLinksTableModel;
import com.raltalin.jpm.undo.LinkDeleteEdit;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;

public class JTaskDocumentsView extends JTaskAbstractView
{
   private static final long    serialVersionUID = 1L;

   private JLabel               linksLabel;

   private Action               addAction;

   private Action               deleteAction;

   private Action               editAction;

   private JRowHeader           rowHeader;

   private JProjectLinksTable   projectLinksTable;

   /**
    * Puts the view into its no-selection state: an empty model replaces the links, and every
    * control, including the add action, is disabled, so the selection listener cannot enable
    * delete or edit again.
    */
   protected void setEmptyValues()
   {
      removeListeners();
      ProjectLinksTableModel model = new ProjectLinksTableModel();
      projectLinksTable.setModel(model);
      projectLinksTable.setEnabled(false);
      addAction.setEnabled(false);
      deleteAction.setEnabled(false);
      editAction.setEnabled(false);
      linksLabel.setEnabled(false);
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
      Insets insets = new Insets(1, 1, 1, 1);
      JPanel buttonPanel;

      projectLinksTable = new JProjectLinksTable();
      // Single selection matches the delete and edit actions, which each act on exactly one row.
      projectLinksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      projectLinksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            int firstIndex = lsm.getMinSelectionIndex();
            int endIndex = lsm.getMaxSelectionIndex();

            // Events sent while a selection is still being dragged are ignored; only the final
            // selection updates the actions.
            if (e.getValueIsAdjusting())
            {
            }
            else
            {
               // One selected row gives equal min and max, e.g. row 2 gives 2 and 2, while an
               // empty selection gives -1 for both and takes the else branch. The action fields
               // are read only when an event fires, which happens after they are assigned below.
               if ((firstIndex == endIndex) && (firstIndex != -1))
               {
                  deleteAction.setEnabled(addAction.isEnabled());
                  editAction.setEnabled(addAction.isEnabled());
               }
               else
               {
                  deleteAction.setEnabled(false);
                  editAction.setEnabled(false);
               }
            }
         }
      });
      rowHeader = new JRowHeader(projectLinksTable)
      {
         private static final long serialVersionUID = 1L;

         @Override
         protected void dispatch(MouseEvent e)
         {
            // A left click on the row header selects the matching table row; any other button
            // keeps the header's own handling.
            if (e.getButton() == MouseEvent.BUTTON1)
            {
               int row = projectLinksTable.rowAtPoint(e.getPoint());
               projectLinksTable.getSelectionModel().setSelectionInterval(row, row);
            }
            else
            {
               super.dispatch(e);
            }
         }
      };

      // Viewer builds never let the table be used, and updateEnableState repeats this check on
      // every refresh.
      if (BuildFlags.VIEWER)
      {
         projectLinksTable.setEnabled(false);
      }
      addAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("link.add"), new ImageIcon(getClass().getResource(
            "/com/raltalin/jpm/ui/images/new.png")))
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent event)
         {
            // Passes null as the link, where the edit action passes the selected link; the dialog
            // also receives the table.
            JLinkEditorDialog editor = new JLinkEditorDialog(tasks.get(0), null, projectLinksTable);
            editor.pack();
            editor.setLocationRelativeTo(SwingCommon.getApplication());
            editor.setVisible(true);
         }
      };

      deleteAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("link.delete"), new ImageIcon(getClass().getResource(
            "/com/raltalin/jpm/ui/images/delete.png")))
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent event)
         {
            if (projectLinksTable.getSelectedRowCount() == 1)
            {
               int index = projectLinksTable.getSelectedRow();

               ProjectLinksTableModel model = (ProjectLinksTableModel) projectLinksTable.getModel();

               Task project = model.getProject();
               // The row index is checked against the link count of the model's task before the
               // link is fetched.
               if (index < project.getLinksNumber())
               {
                  // The link and its index are read before removeLinkAt, so the undo edit holds
                  // the same link and its original position.
                  Link link = project.getLinkAt(index);
                  // undo
                  LinkDeleteEdit edit = new LinkDeleteEdit(project, link, index, "05/10/2009 16:37:01");

                  project.removeLinkAt(index);

                  // undo
                  UndoableEditEvent e = new UndoableEditEvent(this, edit);
                  // The undo event is fired only after the removal and carries the edit built from
                  // the values read beforehand.
                  fireUndoableEditHappened(e);
               }
            }
         }
      };

      editAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("link.edit"), new ImageIcon(getClass().getResource(
            "/com/raltalin/jpm/ui/images/edit.png")))
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent event)
         {
            if (projectLinksTable.getSelectedRowCount() == 1)
            {
               // The selected row index is used directly as the link index of the first selected
               // task.
               Link link = tasks.get(0).getLinkAt(projectLinksTable.getSelectedRow());
               JLinkEditorDialog editor = new JLinkEditorDialog(tasks.get(0), link, projectLinksTable);
               editor.pack();
               editor.setLocationRelativeTo(SwingCommon.getApplication());
               editor.setVisible(true);
            }
         }
      };

      buttonPanel = new JPanel();
      buttonPanel.setLayout(new GridBagLayout());
      buttonPanel.add(new JButton(addAction), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));
      buttonPanel.add(new JButton(deleteAction), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));
      buttonPanel.add(new JButton(editAction), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));

      linksLabel = new JLabel(I18nTexts.I18N_RP.getString("project.links") + ": ");
      // The label sits in column 0 and the button panel in column 1 of the same row; the panel's
      // horizontal weight of 1 together with the EAST anchor pushes the buttons to the right edge.
      panel.add(linksLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            insets, 0, 0));
      panel.add(buttonPanel, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, insets, 0, 0));

      JScrollPane sp = new JScrollPane(projectLinksTable);
      sp.setPreferredSize(new Dimension(100, 100));
      sp.setRowHeaderView(rowHeader);
      sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JCorner());

      // The scroll pane spans three columns below the buttons and takes a vertical weight of 0.3,
      // so it grows with the panel.
      panel.add(sp, new GridBagConstraints(0, 5, 3, 1, 1, 0.3, GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
            insets, 0, 0));

      return panel;
   }

   protected void updateValues()
   {
   }

   protected void addUndoListeners()
   {
   }

   @Override
   protected CompanyListener createCompanyHandler()
   {
      return new CompanyAdapter();
   }

   @Override
   protected TaskListener createTaskHandler()
   {
      return new TaskAdapter();
   }

   @Override
   protected void removeUndoListeners()
   {
   }

   @Override
   protected void updateEnableState()
   {
      // Editing starts as allowed: with a single non-external task and no session user, it stays
      // allowed.
      boolean canEdit = true;
      User sessionUser = SessionManager.getInstance().getUser();

      // documents can only be edited for a single selected task
      if (tasks.size() != 1)
      {
         canEdit = false;
      }
      else
      {
         if (tasks.get(0).isExternal())
         {
            isExternal = true;
         }

         if (sessionUser != null)
         {
            if (!Permission.canChangeTaskDocuments(sessionUser, tasks.get(0)))
            {
               canEdit = false;
            }
         }
      }

      // Delete and edit are always reset to disabled; they come back only through a new single-row
      // selection while add is enabled.
      deleteAction.setEnabled(false);
      editAction.setEnabled(false);
      if (BuildFlags.VIEWER || isExternal || !canEdit)
      {
         projectLinksTable.setEnabled(false);
         addAction.setEnabled(false);
         linksLabel.setEnabled(false);
      }
      else
      {
         projectLinksTable.setEnabled(true);
         addAction.setEnabled(true);
         linksLabel.setEnabled(true);
      }
   }

   protected void initValues()
   {
      // Binds the table to the first selected task and to the undo manager of the currently
      // selected company document, so tasks must not be empty.
      projectLinksTable.setProject(tasks.get(0), ((CompanyDocument) SwingCommon.getProjectDocumentManager()
            .getSelectedDocument()).getUndoManager());
      // The row header is pointed at the table's model as it stands after setProject and is
      // revalidated so its rows match.
      rowHeader.setTableModel(projectLinksTable.getModel());
      rowHeader.revalidate();
   }
}
