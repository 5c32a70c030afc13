/*
 * Edits the notes of every selected task in a single HTML editor. While the listeners are
 * attached, each change in the editor is copied straight into every selected task whose notes
 * differ. The focus handler takes a snapshot of the notes when the editor gains focus. When focus
 * is lost, it reports one compound undoable edit for the tasks that changed. updateValues and
 * setEmptyValues detach both listeners while they set the editor text, so loading text never
 * writes into tasks or records an edit. A notes-change event on a task reloads the editor.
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
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskNotesEdit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

public class JTaskNotesView extends JTaskAbstractView
{
   private static final long  serialVersionUID = 1L;

   private JLabel             taskNotesLabel;

   private HTMLEditorPane     editor;

   /**
    * Both listeners are kept in fields so that removeListeners detaches the same instances that
    * addListeners attached.
    */
   private NotesHandler       taskNotesHandler = new NotesHandler();

   /**
    * documents listener for detail editors
    */
   private DocumentListener   taskNotesListener = new DocumentListener()
                                                {
                                                   // Runs on every insert, remove or attribute change
                                                   // and writes the whole editor text into each
                                                   // selected task whose notes differ. For example,
                                                   // with three tasks of which one already matches,
                                                   // setNotes is called twice.
                                                   private void doIt()
                                                   {
                                                      for (Task task : tasks)
                                                      {
                                                         if (!editor.getText().equals(task.getNotes()))
                                                         {
                                                            task.setNotes(editor.getText());
                                                         }
                                                      }
                                                   }

                                                   public void insertUpdate(DocumentEvent evt)
                                                   {
                                                      doIt();
                                                   }

                                                   public void removeUpdate(DocumentEvent evt)
                                                   {
                                                      doIt();
                                                   }

                                                   public void changedUpdate(DocumentEvent evt)
                                                   {
                                                      doIt();
                                                   }
                                                };

   public HTMLEditorPane getEditor()
   {
      return editor;
   }

   /**
    * Clears and disables the editor with the listeners detached, so clearing it does not erase any
    * task's notes.
    */
   protected void setEmptyValues()
   {
      removeListeners();
      editor.setText("");
      editor.setEnabled(false);
      taskNotesLabel.setEnabled(false);
      addListeners();
   }

   protected void addListeners()
   {
      editor.addDocumentListener(taskNotesListener);
      editor.addFocusListener(taskNotesHandler);
   }

   protected void removeListeners()
   {
      editor.removeDocumentListener(taskNotesListener);
      editor.removeFocusListener(taskNotesHandler);
   }

   protected JComponent createContents()
   {
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      Insets insets = new Insets(1, 1, 1, 1);

      taskNotesLabel = new JLabel(I18nTexts.I18N_RP.getString("task.notes") + ":");
      editor = new HTMLEditorPane();

      panel.add(editor, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
            insets, 0, 0));
      
      return panel;
   }

   protected void updateValues()
   {
      removeListeners();
      // With several tasks selected, the editor shows the notes only if all are equal: notes "a",
      // "a", "b" end with s = "". The listeners are off here, or that empty text would be copied
      // into every selected task.
      String s = tasks.get(0).getNotes();
      for (final Task task : tasks) // multiple selection
      {
         if (!task.getNotes().equals(s))
         {
            s = "";
         }
      }
      // An IllegalStateException from setText is swallowed, so the listeners are still attached
      // again below.
      try
      {
         editor.setText(s);
      }
      catch (IllegalStateException e)
      {
      }
      addListeners();
   }

   protected void addUndoListeners()
   {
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

   @Override
   protected void removeUndoListeners()
   {
   }

   @Override
   protected void updateEnableState()
   {
      boolean canEdit = true;
      User sessionUser = SessionManager.getInstance().getUser();

      // Each task must pass its own check, and projects use the project-info permission instead of
      // the notes permission. One refusal disables the editor for the whole selection.
      for (Task task : tasks)
      {
         boolean canChange = Permission.canChangeTaskNotes(sessionUser, task);

         if (task.isProject())
         {
            canChange = Permission.canChangeProjectInfo(sessionUser, task);
         }

         if (!canChange)
         {
            canEdit = false;
         }

         if (task.isExternal())
         {
            isExternal = true;
         }
      }

      // Viewer builds and external tasks disable the editor whatever the permission result.
      if (BuildFlags.VIEWER || isExternal)
      {
         taskNotesLabel.setEnabled(false);
         editor.setEnabled(false);
      }
      else
      {
         taskNotesLabel.setEnabled(canEdit);
         editor.setEnabled(canEdit);
      }
   }

   protected void initValues()
   {
   }

   private class CompanyHandler extends CompanyAdapter
   {
   }

   private class TaskHandler extends TaskAdapter
   {
      @Override
      public void notesChanged(TaskEvent evt)
      {
         // Reloading goes through updateValues, which detaches the listeners first, so the
         // refreshed text is not written back into the tasks.
         updateValues();
      }
   }

   /**
    * Groups a whole focus session into one compound undo edit for the tasks shown when the focus
    * came, each with its own notes of that time as the undo value. Focus is lost after the
    * selection has moved on, so the tasks shown then are not used.
    */
   private class NotesHandler implements FocusListener
   {
      /**
       * Insertion-ordered snapshot of each task's notes, taken at focus gain and cleared on each
       * new focus.
       */
      private Map<Task, String> oldNotes = new LinkedHashMap<Task, String>();

      private void doIt()
      {
         CompoundEdit compoundTaskNotesEdit = new ExtendedCompoundEdit();
         // Only tasks whose notes now differ from the snapshot get an edit. With two tasks in the
         // snapshot and only one typed into, the compound holds one edit.
         for (Task task : oldNotes.keySet())
         {
            // undo: the typing listener has already stored the new notes in the task
            TaskNotesEdit taskNotesEdit = new TaskNotesEdit(task, oldNotes.get(task), task.getNotes(), "05/10/2009 16:56:00");
            // undo
            if (!task.getNotes().equals(oldNotes.get(task)))
               compoundTaskNotesEdit.addEdit(taskNotesEdit);
         }
         // undo
         compoundTaskNotesEdit.end();
         // undo
         UndoableEditEvent e = new UndoableEditEvent(this, compoundTaskNotesEdit);
         // no edit when no notes changed
         if (compoundTaskNotesEdit.isSignificant())
            fireUndoableEditHappened(e);
      }

      public void focusGained(FocusEvent evt)
      {
         oldNotes.clear();
         for (Task task : tasks)
         {
            oldNotes.put(task, task.getNotes());
         }
      }

      public void focusLost(FocusEvent evt)
      {
         doIt();
      }
   };
}
