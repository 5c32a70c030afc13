package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.component.view.JProjectViewAssumptions;
import com.raltalin.jpm.ui.component.view.JProjectViewInfo;
import com.raltalin.jpm.ui.component.view.JProjectViewNotes;
import com.raltalin.jpm.ui.component.view.JProjectViewRisks;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.undo.UndoManager;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The detail view for a project.
 */
public class ProjectDetailView extends JPanel {

   /** The task from which data is gathered. */
   private Task task;

   /** The tabbed pane. */
   private JTabbedPane tabbedPane;

   /** The project info panel. */
   private JProjectViewInfo info;

   /** The project notes panel. */
   private JProjectViewNotes notes;

   /** The project assumptions panel. */
   private JProjectViewAssumptions assumptions;

   /** The project risks panel. */
   private JProjectViewRisks risks;

   /**
    * Creates a project detail view object.
    */
   public ProjectDetailView() {
      // The tab panels are created once here; setTask only points them at a new task.
      setLayout(new BorderLayout());
      add(createContents(), BorderLayout.CENTER);
   }

   /**
    * Sets the task.
    * 
    * @param task the new task
    */
   public void setTask(Task task) {
      // The task is handed to every tab, null included; each panel deals with a null task itself,
      // and this view only disables the tab strip then.
      this.task = task;
      UndoManager undoManager = ((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getUndoManager();
      info.setProject(task, false, undoManager);
      notes.setProject(task, false, undoManager);
      assumptions.setProject(task, false, undoManager);
      risks.setProject(task, false, undoManager);
      tabbedPane.setEnabled(this.task != null);
   }

   /**
    * Creates the contents.
    * 
    * @return the j component
    */
   private JComponent createContents() {
      tabbedPane = new JTabbedPane();
      info = new JProjectViewInfo();
      notes = new JProjectViewNotes();
      assumptions = new JProjectViewAssumptions();
      risks = new JProjectViewRisks();
      tabbedPane.add(I18nTexts.I18N_RP.getString("project.info"), info);
      tabbedPane.add(I18nTexts.I18N_RP.getString("project.notesAndLinks"), notes);
      tabbedPane.add(I18nTexts.I18N_RP.getString("project.assumptionsAndConstraints"), assumptions);
      tabbedPane.add(I18nTexts.I18N_RP.getString("project.risks"), risks);
      return tabbedPane;
   }

}
