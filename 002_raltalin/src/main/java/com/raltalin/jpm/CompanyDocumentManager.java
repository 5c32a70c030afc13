/*
 * Manages company documents for the Swing client. Each open path replaces the UndoHandler with one
 * built on the new document's undo manager, and edits sent through fireUndoableEditHappened reach
 * that handler. importProject merges a second project file into the open company: it loads the
 * file with the company's time zone, checks limits and reassigns IDs, then attaches the imported
 * tasks under the existing root. It next merges resources and calendars by name, asking the user
 * at most once per kind about duplicates, and gathers every change into one compound edit that is
 * ended, fired and followed by a reschedule. The file-chooser methods map the chosen filter or
 * extension to a FileType and remember the folder; the save prompt maps the dialog result to an
 * Answer.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.document.AbstractDocumentManager;
import com.raltalin.jpm.document.Answer;
import com.raltalin.jpm.document.CustomTypeFile;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.undo.AssignmentReplaceResourceEdit;
import com.raltalin.jpm.undo.CalendarInsertEdit;
import com.raltalin.jpm.undo.CompanyCurrentProjectEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.HResourceCalendarEdit;
import com.raltalin.jpm.undo.ResourceInsertEdit;
import com.raltalin.jpm.undo.TaskCalendarEdit;
import com.raltalin.jpm.undo.TaskImportSerializableEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.io.File;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.undo.CompoundEdit;

/**
 * Fills in the hooks of AbstractDocumentManager (document creation, save prompt, file choosers)
 * with Swing dialogs and CompanyDocument instances, and adds project import with undo support on
 * top.
 */
public class CompanyDocumentManager extends AbstractDocumentManager {
  /**
   * Handler tied to the undo manager of the currently selected CompanyDocument. It is registered
   * as an UndoableEditListener, so the compound edit fired by importProject lands in that
   * document's history. It is swapped each time a document is opened.
   */
  private UndoHandler undoHandler;

  
  /**
   * The old handler is detached before super.open, and only when a non-null document is given.
   * After super.open makes the document current, a new handler is built from its undo manager.
   * With a null document the previous handler stays registered. The cast relies on documents
   * coming from createDefaultDocument or create, both of which return CompanyDocument.
   */
  @Override
  protected void open(Document document) {
    if (document != null) {
      // remove undo listener from previous document
      removeUndoableEditListener(undoHandler);
    }

    // set current document
    super.open(document);

    if (document != null) {
      // configure undo manager
      undoHandler = new UndoHandler(((CompanyDocument) document).getUndoManager());
      addUndoableEditListener(undoHandler);
    }
  }

  
  /**
   * Rebinds the handler the same way as open, but checks getSelectedDocument before and after
   * super.openServer. The superclass answer is returned unchanged, and the handler is rebuilt
   * whenever a document is selected afterwards, whatever that answer is.
   */
  @Override
  public boolean openServer() throws DocumentException {
    if (getSelectedDocument() != null) {
      // remove undo listener from previous document
      removeUndoableEditListener(undoHandler);
    }

    // set current document
    boolean answer = super.openServer();

    if (getSelectedDocument() != null) {
      // configure undo manager
      undoHandler =
          new UndoHandler(((CompanyDocument) getSelectedDocument()).getUndoManager());
      addUndoableEditListener(undoHandler);
    }

    return (answer);
  }

  
  /**
   * Rebinds the handler the same way as openServer, around super.openVersionOnServer, keyed on the
   * selected document before and after the call.
   */
  @Override
  public void openVersionOnServer() throws DocumentException {
    if (getSelectedDocument() != null) {
      // remove undo listener from previous document
      removeUndoableEditListener(undoHandler);
    }

    // set current document
    super.openVersionOnServer();

    if (getSelectedDocument() != null) {
      // configure undo manager
      undoHandler =
          new UndoHandler(((CompanyDocument) getSelectedDocument()).getUndoManager());
      addUndoableEditListener(undoHandler);
    }
  }

  
  /**
   * If the chooser is cancelled, the method returns before anything is read. If no document is
   * selected, the chosen file is ignored. Any exception inside the merge is printed, logged and
   * rethrown as a DocumentException carrying its localized message.
   */
  public void importProject(boolean restore) throws DocumentException {
    Document document;

    document = getSelectedDocument();
    CustomTypeFile importProjectFile;
    importProjectFile = getImportedProjectFile(restore);
    if (importProjectFile == null) {
      return;
    }

    // import project
    if (document != null) {
      try {
        Company company;

        // get current company
        company = ((CompanyDocument) document).getData();

        // create imported company
        CompanyDocument importedProjectDocument;
        // The imported file is loaded as a separate CompanyDocument using the receiving company's
        // time zone, so its dates are read in the zone of the tasks they join.
        importedProjectDocument = (CompanyDocument) create(importProjectFile.getFile(),
            importProjectFile.getFileType(), company.getTimeZone());

        // get imported company
        final Company importedCompany;
        importedCompany = importedProjectDocument.getData();

        // The trial and licence limits hold for the imported tasks: past them nothing is imported.
        if (!LimitsCheck.getLimitsCheck().canAddNewTask(company, importedCompany.getRootTask())) {
          return;
        }

        // reassign IDs
        company.getIdGenerator().assignIDsFor(importedCompany);

        boolean inMultiProjectMode;
        // Multi-project mode is true only when getMultiProject() returns 2. The checks below map 2
        // to true and 1 to false, and any other value keeps the false set here.
        inMultiProjectMode = importedCompany.getMultiProject() == 2;

        if (importedCompany.getMultiProject() == 2) {
          inMultiProjectMode = true;
        } else if (importedCompany.getMultiProject() == 1) {
          inMultiProjectMode = false;
        }

        // if different calendars, the imported company calendar is set where none is defined
        if (!importedCompany.getCalendarManager().equals(company.getCalendarManager())) {
          // Runs only when the two calendar managers are not equal. The imported root then gets
          // the imported company calendar set directly. In multi-project mode, each non-empty
          // project child with no calendar gets it too, and each non-empty human resource with no
          // own calendar takes it below.
          importedCompany.getRootTask().setCalendar(importedCompany.getCalendarManager());
          if (inMultiProjectMode) {
            // set new company calendar as calendar all projects without calendar
            for (Task importProjectRootTask : importedCompany.getRootTask().getChildList()) {
              if ((!importProjectRootTask.isEmpty()) && importProjectRootTask.isProject() &&
                  (importProjectRootTask.getCalendar() == null)) {
                importProjectRootTask.setCalendar(importedCompany.getCalendarManager());
              }
            }
          }
          // for all humanResources without calendar, it set as company calendar
          for (HumanResource importHRes : importedCompany.getHumanResources()) {
            if ((!importHRes.isEmpty()) && (importHRes.getOwnCalendar() == null)) {
              importHRes.setOwnCalendar(importedCompany.getCalendarManager());
            }
          }
        }

        // undo group
        CompoundEdit importUndoGroup;
        // Collects every change of this import into one undoable unit built around the existing
        // root. It stays open until end() near the bottom, because a CompoundEdit still in
        // progress cannot be undone.
        importUndoGroup = ExtendedCompoundEdit.createRescheduleMultipleEdit(company
            .getRootTask());

        Task existentRoot = company.getRootTask();

        Task currentTaskImported;
        // In multi-project mode, each child of the imported root becomes a separate child of the
        // existing root. Otherwise the imported root as a whole is added as one child.
        if (inMultiProjectMode) {
          // insert imported root subtasks as children of existing root in company
          for (Task importedProjectRoot : importedCompany.getRootTask().getChildList()) {
            // Each imported project is marked dirty and its conflict flag cleared before it joins
            // the company tree.
            importedProjectRoot.setDirty(true, true);
            importedProjectRoot.setConflict(false, true);

            // The index is the current child count, so projects are appended at the end. For
            // example, with 3 existing children the first imported project gets index 3 and the
            // next gets 4, because addChild raises the count before the next pass.
            int index = existentRoot.getChildNumber();

            // insert project
            UndoHandler.insertTask(existentRoot, importedProjectRoot, index, importUndoGroup);
            // The insertion is recorded through UndoHandler.insertTask, using the same index,
            // before addChild applies it.
            existentRoot.addChild(importedProjectRoot, false);

            Vector<Task> importedProjectRootV = new Vector<Task>();
            importedProjectRootV.add(importedProjectRoot);
            // The import edit is given the first element returned by Task.cloneTasks for a
            // one-element list, not the inserted task itself. The single-project branch below
            // passes the live root instead.
            List<Task> clonedProjectRootV =
                Task.cloneTasks(importedProjectRootV, null, false);

            // insert edition on project imported, using a clone of it
            importUndoGroup.addEdit(new TaskImportSerializableEdit(
                existentRoot, clonedProjectRootV.get(0), index, "16-09-2010 12:54:01"));

            // When a session user exists, that user is assigned as project manager of each
            // imported project. Without a user, no manager is assigned here.
            User user = SessionManager.getInstance().getUser();
            if (user != null) {
              importedProjectRoot.assignProjectManager(user);
            }
          }

          // set as current project imported project
          if (importedCompany.getRootTask().getProjectChildNumber() != 0) {
            // The first project child of the imported root becomes current. If the imported root
            // has no project children, the company's current task is kept.
            currentTaskImported = importedCompany.getRootTask().getProjectChildAt(0);
          } else {
            currentTaskImported = company.getCurrentTask();
          }
        } else {
          // insert imported root task as child of existing root in company
          Task importedRootTask;
          importedRootTask = importedCompany.getRootTask();

          int index;
          index = existentRoot.getChildNumber();

          importedRootTask.setDirty(true, true);
          importedRootTask.setConflict(false, true);

          UndoHandler.insertTask(existentRoot, importedRootTask, index, importUndoGroup);
          existentRoot.addChild(importedRootTask, false);

          // insert edition on project imported
          importUndoGroup.addEdit(new TaskImportSerializableEdit(existentRoot, importedRootTask,
              index, "16-09-2010 12:54:02"));

          // In single-project mode, the imported root itself becomes the current task.
          currentTaskImported = importedCompany.getRootTask();
        }

        // change current project
        CompanyCurrentProjectEdit changeCurrentProjectEdit =
            new CompanyCurrentProjectEdit(company, company.getCurrentTask(),
                currentTaskImported, "15/04/10 17:36:02");

        // Change WBS Custom Field names configuration to the Imported Company ones
        company.getFieldManager().resetCustomNames();
        // Set as current user configuration the UI settings
        UIManager uiManager = UIManager.getInstance();
        // The custom field names are reset and the UI settings stored before the current task is
        // switched.
        uiManager.storeUISettings();

        company.setCurrentTask(currentTaskImported);
        // Custom field names are set later on the Swing event thread while the company is marked
        // not loaded. The finally block restores the loaded flag even if setCustomNames throws.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            try {
              company.setLoaded(false);
              company.getFieldManager().setCustomNames();
            } finally {
              company.setLoaded(true);
            }
          }
        });

        importUndoGroup.addEdit(changeCurrentProjectEdit);

        // --------------- import imported other projects resources
        // true: duplicated imported resources are renamed and added,
        // false: they are replaced by the existing ones
        boolean resourcesDeficit = true;
        // resourcesDeficit stays true unless the user answers No at the first duplicate name.
        // Closing the dialog also leaves it true, so duplicates are then renamed. duplicateFound
        // ends the scan after that one dialog, so the user is asked at most once however many
        // names collide.
        boolean duplicateFound = false;
        // check if there are duplicate resource names, asking only at the first one
        for (Resource importedResource : importedCompany.getResources()) {
          // Empty imported resources are skipped in both passes and are never added to the
          // company.
          if (importedResource.isEmpty()) {
            continue;
          }
          for (Resource existingResource : company.getResources()) {
            if (importedResource.getName().equals(existingResource.getName())) {
              duplicateFound = true;
              if (JOptionPane
                  .showConfirmDialog(
                      null,
                      I18nTexts.I18N_MESSAGES
                          .getString("document.duplicateImportedResourceNames.message"),
                      I18nTexts.I18N_MESSAGES
                          .getString("document.duplicateImportedResourceNames.title"),
                      JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
                resourcesDeficit = false;
              }
              break;
            }
          }
          if (duplicateFound) {
            break;
          }
        }
        // This pass applies the single answer to every imported resource. On a name match, the
        // imported resource is either renamed and added, or its assignments are moved to the
        // existing resource. Resources with no match are added unchanged.
        for (Resource importedResource : importedCompany.getResources()) {
          if (importedResource.isEmpty()) {
            continue;
          }

          // find if there is an existing resource with same name in the company
          boolean foundDuplicate = false;
          String oriName = importedResource.getName();
          for (Resource existingResource : company.getResources()) {
            if (importedResource.getName().equals(existingResource.getName())) {
              // Renaming appends the imported root task name in brackets: "Designer" imported
              // under root "Site" becomes "Designer(Site)". The insert index is the human resource
              // count taken before addResource.
              if (resourcesDeficit) {
                // change name in case of duplicate
                importedResource.setName(oriName + "(" +
                    importedCompany.getRootTask().getName() + ")");

                // add renamed resource
                int index = company.getHumanResourcesNumber();
                importUndoGroup.addEdit(new ResourceInsertEdit(company, importedResource,
                    index, true, "15/04/10 18:12:02"));
                company.addResource(importedResource);
                // Adds no real change. It records one replace edit for each assignment in the
                // company tree that holds this resource, keeping the same resource.
                replaceResourceOnServer(company.getRootTask(), importedResource,
                    importUndoGroup);
              } else {
                // Argument order matters. Assignments holding the imported resource are switched
                // to the existing same-named one, and the imported resource itself is never added
                // to the company.
                replaceResource(company.getRootTask(), importedResource, existingResource,
                    importUndoGroup);
              }
              foundDuplicate = true;
              // Only the first existing resource with a matching name is handled; the inner scan
              // stops there.
              break;
            }
          }

          // add resource if not found duplicate
          if (!foundDuplicate) {
            // An imported resource with no name clash is added at the current human resource count
            // and recorded the same way as a renamed one.
            int index = company.getHumanResourcesNumber();
            importUndoGroup.addEdit(new ResourceInsertEdit(company, importedResource, index,
                true, "15/04/10 18:13:02"));
            company.addResource(importedResource);

            replaceResourceOnServer(company.getRootTask(), importedResource, importUndoGroup);
          }
        }

        // ---------------- import imported other projects calendars

        resourcesDeficit = true;
        // The same ask-once scheme runs for calendars, reusing both flags. Unlike resources,
        // imported calendars are not checked for being empty.
        duplicateFound = false;

        // check if there are duplicate calendar names, asking only at the first one
        for (CalendarManager importedCalendar : importedCompany.getCalendarList()) {
          for (CalendarManager existingCalendar : company.getCalendarList()) {

            if (importedCalendar.getName().equals(existingCalendar.getName())) {
              duplicateFound = true;
              if (JOptionPane
                  .showConfirmDialog(
                      null,
                      I18nTexts.I18N_MESSAGES
                          .getString("document.duplicateImportedCalendarNames.message"),
                      I18nTexts.I18N_MESSAGES
                          .getString("document.duplicateImportedCalendarNames.title"),
                      JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
                resourcesDeficit = false;
              }
              break;
            }
          }
          if (duplicateFound) {
            break;
          }
        }
        for (CalendarManager importedCalendar : importedCompany.getCalendarList()) {
          boolean foundDuplicate = false;
          // find if there is an existing calendar with same name in the company
          String oriName = importedCalendar.getName();
          for (CalendarManager existingCalendar : company.getCalendarList()) {
            if (importedCalendar.getName().equals(existingCalendar.getName())) {
              // Renamed calendars get the same bracket suffix. After one is added, edits are
              // recorded for every task and non-empty human resource already using it, without
              // changing them.
              if (resourcesDeficit) {
                // change name in case of duplicate
                importedCalendar.setName(oriName + "(" +
                    importedCompany.getRootTask().getName() + ")");

                // add renamed calendar manager
                importUndoGroup.addEdit(new CalendarInsertEdit(company, importedCalendar,
                    "16/04/10 14:28:02"));
                company.addCalendarManager(importedCalendar);

                replaceCalendarOnServer(company.getRootTask(), importedCalendar,
                    importUndoGroup);
                replaceCalendarOnServer(company, importedCalendar, importUndoGroup);
              } else {
                // replaceCalendar keeps its second argument. Tasks and human resources using the
                // imported calendar are switched to the existing calendar of the same name, and
                // the imported calendar is not added.
                replaceCalendar(company.getRootTask(), existingCalendar, importedCalendar,
                    importUndoGroup);
                replaceCalendar(company, existingCalendar, importedCalendar, importUndoGroup);
              }
              foundDuplicate = true;
              break;
            }
          }
          // add calendar if not found duplicate
          if (!foundDuplicate) {
            // A calendar with no name clash is added as is, and edits are recorded for the tasks
            // and human resources already using it.
            importUndoGroup.addEdit(new CalendarInsertEdit(company, importedCalendar,
                "16/04/10 14:28:03"));
            company.addCalendarManager(importedCalendar);

            replaceCalendarOnServer(company.getRootTask(), importedCalendar, importUndoGroup);
            replaceCalendarOnServer(company, importedCalendar, importUndoGroup);
          }
        }
        // The group is ended before it is fired, so UndoHandler receives a finished edit.
        // CompoundEdit refuses any addEdit after end().
        importUndoGroup.end();
        fireUndoableEditHappened(new UndoableEditEvent(this, importUndoGroup));

        // The whole merged tree is rescheduled once, after the edit has been reported to the
        // listeners.
        TaskPlanner.rescheduleTree(company.getRootTask());
      } catch (Exception ex) {
        ex.printStackTrace();
        LOGGER.logException("Error importing :", ex);

        throw new DocumentException(ex.getLocalizedMessage());
      }
    }
  }

  
  /**
   * Registers the listener in the inherited listener list under the UndoableEditListener key.
   * fireUndoableEditHappened reads from that same key.
   */
  public void addUndoableEditListener(UndoableEditListener l) {
    listeners.add(UndoableEditListener.class, l);
  }

  
  /**
   * Removes the listener under the same key it was added with. The open methods call this before
   * building a new handler.
   */
  public void removeUndoableEditListener(UndoableEditListener l) {
    listeners.remove(UndoableEditListener.class, l);
  }

  
  /**
   * Notifies every listener in the array returned by getListeners. importProject calls this once
   * per import, passing the whole compound edit.
   */
  private void fireUndoableEditHappened(UndoableEditEvent e) {
    Object[] listeners = this.listeners.getListeners(UndoableEditListener.class);
    for (int i = 0; i < listeners.length; ++i) {
      ((UndoableEditListener) listeners[i]).undoableEditHappened(e);
    }
  }

  
  /**
   * Replace in all task assignments a resource for another one.
   * 
   * @param task
   * @param oldResource
   * @param newResource
   * @param edit
   */
  private void replaceResource(Task task, Resource oldResource, Resource newResource,
      CompoundEdit edit) {
    // Assignments are matched by identity, not by name. Each edit is built while the assignment
    // still holds the old resource, and only then is replaceResource applied. The given task is
    // always processed; only empty children are skipped during recursion.
    for (Assignment assignment : task.getAssignments()) {
      if (assignment.getResource() == oldResource) {
        AssignmentReplaceResourceEdit redit;
        redit =
            new AssignmentReplaceResourceEdit(assignment, newResource, "20/04/10 12:02:02");
        assignment.replaceResource(newResource, false);
        edit.addEdit(redit);
      }
    }
    for (Task child : task.getChildList()) {
      if (!child.isEmpty()) {
        replaceResource(child, oldResource, newResource, edit);
      }
    }
  }

  
  /**
   * Matches assignments by identity and records an edit that names the resource they already hold.
   * The assignments are left as they are, and the recursion skips empty children the same way as
   * replaceResource.
   */
  private void replaceResourceOnServer(Task task, Resource oldResource, CompoundEdit edit) {
    for (Assignment assignment : task.getAssignments()) {
      if (assignment.getResource() == oldResource) {
        AssignmentReplaceResourceEdit redit;
        redit =
            new AssignmentReplaceResourceEdit(assignment, oldResource, "10/08/11 17:45:00");
        edit.addEdit(redit);
      }
    }
    for (Task child : task.getChildList()) {
      if (!child.isEmpty()) {
        replaceResourceOnServer(child, oldResource, edit);
      }
    }
  }

  
  /**
   * Replace in all tasks calendars, the newCalendar by the oldCalendar.
   * 
   * @param task
   * @param oldCalendar
   * @param newCalendar
   * @param edit
   */
  private void replaceCalendar(Task task, CalendarManager oldCalendar,
      CalendarManager newCalendar, CompoundEdit edit) {
    // Tasks whose calendar is identical to newCalendar are switched to oldCalendar. The edit
    // stores the previous and the new calendar. A null newCalendar matches nothing because of the
    // null check.
    if ((task.getCalendar() != null) && (task.getCalendar() == newCalendar)) {
      TaskCalendarEdit tcedit;
      tcedit =
          new TaskCalendarEdit(task, task.getCalendar(), oldCalendar, "20/04/10 12:12:02");
      task.setCalendar(oldCalendar);
      edit.addEdit(tcedit);
    }
    for (Task child : task.getChildList()) {
      if (!child.isEmpty()) {
        replaceCalendar(child, oldCalendar, newCalendar, edit);
      }
    }
  }

  
  private void replaceCalendar(Company company, CalendarManager oldCalendar,
      CalendarManager newCalendar, CompoundEdit edit) {
    // Checks only the company's flat list of human resources, with no recursion. Only non-empty
    // ones whose own calendar is identical to newCalendar are switched to oldCalendar and
    // recorded.
    for (HumanResource hresource : company.getHumanResources()) {
      if ((!hresource.isEmpty()) && (hresource.getOwnCalendar() != null) &&
          (hresource.getOwnCalendar() == newCalendar)) {
        HResourceCalendarEdit tcedit;
        tcedit =
            new HResourceCalendarEdit(hresource, hresource.getOwnCalendar(), oldCalendar,
                "20/04/10 12:17:02");
        hresource.setOwnCalendar(oldCalendar);
        edit.addEdit(tcedit);
      }
    }
  }

  
  /**
   * Record an edit for every task that uses the given calendar.
   * 
   * @param task
   * @param calendarManager
   * @param edit
   */
  private void replaceCalendarOnServer(Task task, CalendarManager calendarManager,
      CompoundEdit edit) {
    // Records a TaskCalendarEdit whose old and new calendar are both the given one, for each task
    // using it. The task itself is not changed.
    if ((task.getCalendar() != null) && (task.getCalendar() == calendarManager)) {
      TaskCalendarEdit tcedit;
      tcedit =
          new TaskCalendarEdit(task, calendarManager, calendarManager, "10/08/11 17:53:00");
      edit.addEdit(tcedit);
    }
    for (Task child : task.getChildList()) {
      if (!child.isEmpty()) {
        replaceCalendarOnServer(child, calendarManager, edit);
      }
    }
  }

  
  private void replaceCalendarOnServer(Company company, CalendarManager calendarManager,
      CompoundEdit edit) {
    // Does the same as the task version for non-empty human resources whose own calendar is the
    // given one. Each gets a same-to-same HResourceCalendarEdit and is left unchanged.
    for (HumanResource hresource : company.getHumanResources()) {
      if ((!hresource.isEmpty()) && (hresource.getOwnCalendar() != null) &&
          (hresource.getOwnCalendar() == calendarManager)) {
        HResourceCalendarEdit tcedit;
        tcedit =
            new HResourceCalendarEdit(hresource, calendarManager, calendarManager,
                "10/08/11 17:53:01");
        edit.addEdit(tcedit);
      }
    }
  }

  
  @Override
  protected Document createDefaultDocument() {
    // Returns a new CompanyDocument with no file behind it, which open then binds an undo handler
    // to.
    return new CompanyDocument();
  }

  
  @Override
  protected Document create(File file, FileType fileType, TimeZone timeZone)
      throws Exception {
    // The path is logged before construction. Any exception from the CompanyDocument constructor
    // passes to the caller, and importProject wraps it in a DocumentException.
    LOGGER.log("Create document - file: " + file.getAbsolutePath());
    return new CompanyDocument(file, fileType, timeZone);
  }

  
  @Override
  protected Answer shouldSaveDocument(String message) {
    String title = BuildFlags.getProductName();

    // CLOSED_OPTION (the dialog shut without a button) falls to the default branch and yields
    // CANCEL. Only an explicit Yes or No leads to saving or discarding.
    switch (JOptionPane.showConfirmDialog(SwingCommon.getApplication(), message, title,
        JOptionPane.YES_NO_CANCEL_OPTION)) {
      case JOptionPane.YES_OPTION:
        return Answer.YES;

      case JOptionPane.NO_OPTION:
        return Answer.NO;

      case JOptionPane.CANCEL_OPTION:
        return Answer.CANCEL;

      default:
        return Answer.CANCEL;
    }
  }

  
  @Override
  protected CustomTypeFile getSelectedFile() {
    ConfigurationBasic configuration;
    configuration = SwingCommon.getConfiguration();
    String currentDir;
    // The chooser starts in the folder remembered from the last accepted file.
    currentDir = configuration.getValue(ConfigurationSetting.CURRENT_DIR).toString();

    JFileChooser fileChooser;
    fileChooser = new JFileChooser(currentDir);

    XMLFileFilter xmlFilter = new XMLFileFilter();
    MSXMLFileFilter msxmlFilter = new MSXMLFileFilter();
    MSMPPFileFilter msmppFilter = new MSMPPFileFilter();
    MSMPTFileFilter msmptFilter = new MSMPTFileFilter();
    MSMPXFileFilter msmpxFilter = new MSMPXFileFilter();
    RecognizedOpenFileFilter openFilter = new RecognizedOpenFileFilter();

    fileChooser.addChoosableFileFilter(xmlFilter);
    fileChooser.addChoosableFileFilter(msmppFilter);
    fileChooser.addChoosableFileFilter(msxmlFilter);
    fileChooser.addChoosableFileFilter(msmptFilter);
    fileChooser.addChoosableFileFilter(msmpxFilter);
    fileChooser.addChoosableFileFilter(openFilter);

    // With the accept-all filter removed, one of the listed filters is always the active one, and
    // it picks the branch below.
    fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());

    fileChooser.setFileFilter(xmlFilter);

    int returnVal;
    returnVal = fileChooser.showOpenDialog(SwingCommon.getApplication());
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file;
      file = fileChooser.getSelectedFile();

      FileFilter fileFilter;
      fileFilter = fileChooser.getFileFilter();
      FileType fileType;
      fileType = null;
      // The active filter decides the type, and the matching extension is appended when missing.
      // For example, "plan" chosen under XMLFileFilter becomes "plan.xrp" with type PROPRIETARY,
      // while "plan.XRP" is kept as is because the check lowercases the name.
      if (fileFilter instanceof XMLFileFilter) {
        fileType = FileType.PROPRIETARY;
        if (!file.getName().toLowerCase().endsWith(".xrp")) {
          // add .xrp if doesn't have already
          file = new File(file.getAbsolutePath() + "." + "xrp");
        }

        configuration.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());
      } else if (fileFilter instanceof MSXMLFileFilter) {
        fileType = FileType.MSPROJECT_XML;
        if (!file.getName().toLowerCase().endsWith(".xml")) {
          // add .xml if doesn't have already
          file = new File(file.getAbsolutePath() + ".xml");
        }
      } else if (fileFilter instanceof MSMPPFileFilter) {
        fileType = FileType.MSPROJECT_MPP;
        if (!file.getName().toLowerCase().endsWith(".mpp")) {
          // add .mpp if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpp");
        }
      } else if (fileFilter instanceof MSMPTFileFilter) {
        fileType = FileType.MSPROJECT_MPT;
        if (!file.getName().toLowerCase().endsWith(".mpt")) {
          // add .mpt if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpt");
        }
      } else if (fileFilter instanceof MSMPXFileFilter) {
        fileType = FileType.MSPROJECT_MPX;
        if (!file.getName().toLowerCase().endsWith(".mpx")) {
          // add .mpx if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpx");
        }
      } else {
        // recognized files filter: file type from the extension
        int index;
        // The recognized-files filter takes the type from the text after the last dot, lowercased.
        // For example, "backup.old.MPP" gives ".mpp" and so MSPROJECT_MPP. With no dot or an
        // unlisted extension, fileType stays null and is passed on as null. Nothing is appended in
        // this branch.
        index = file.getName().lastIndexOf(".");
        if (index != -1) {
          String ext = file.getName().substring(index).toLowerCase();
          if (ext.equals(".xrp")) {
            fileType = FileType.PROPRIETARY;
          } else if (ext.equals(".mpp")) {
            fileType = FileType.MSPROJECT_MPP;
          } else if (ext.equals(".mpt")) {
            fileType = FileType.MSPROJECT_MPT;
          } else if (ext.equals(".xml")) {
            fileType = FileType.MSPROJECT_XML;
          } else if (ext.equals(".mpx")) {
            fileType = FileType.MSPROJECT_MPX;
          }
        }
      }

      CustomTypeFile fcustFile;
      fcustFile = new CustomTypeFile(file, fileType);

      // store current folder on configuration for next use
      configuration.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());

      // return recently opened/saved file
      return fcustFile;
    }

    // Null tells the caller the dialog was cancelled or closed.
    return null;
  }

  
  /**
   * Offers only the four MSPROJECT filters, with MPP selected first. No proprietary or
   * recognized-files filter is available here. The title and approve button both use the
   * "other.import" text.
   */
  @Override
  protected CustomTypeFile getImportedFile() {
    ConfigurationBasic configuration;
    configuration = SwingCommon.getConfiguration();
    String currentDir;
    currentDir = configuration.getValue(ConfigurationSetting.CURRENT_DIR).toString();

    JFileChooser fileChooser;
    fileChooser = new JFileChooser(currentDir);
    fileChooser.setDialogTitle(I18nTexts.I18N_RP.getString("other.import"));

    MSXMLFileFilter msxmlFilter = new MSXMLFileFilter();
    MSMPPFileFilter msmppFilter = new MSMPPFileFilter();
    MSMPTFileFilter msmptFilter = new MSMPTFileFilter();
    MSMPXFileFilter msmpxFilter = new MSMPXFileFilter();

    fileChooser.addChoosableFileFilter(msmppFilter);
    fileChooser.addChoosableFileFilter(msxmlFilter);
    fileChooser.addChoosableFileFilter(msmptFilter);
    fileChooser.addChoosableFileFilter(msmpxFilter);

    fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());

    fileChooser.setFileFilter(msmppFilter);

    int returnVal;
    returnVal =
        fileChooser.showDialog(SwingCommon.getApplication(), I18nTexts.I18N_RP
            .getString("other.import"));
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file;
      file = fileChooser.getSelectedFile();

      FileFilter fileFilter;
      fileFilter = fileChooser.getFileFilter();
      FileType fileType;
      fileType = null;
      // Uses the same filter-to-type mapping and extension appending as getSelectedFile, minus the
      // proprietary case.
      if (fileFilter instanceof MSXMLFileFilter) {
        fileType = FileType.MSPROJECT_XML;
        if (!file.getName().toLowerCase().endsWith(".xml")) {
          // add .xml if doesn't have already
          file = new File(file.getAbsolutePath() + ".xml");
        }
      } else if (fileFilter instanceof MSMPPFileFilter) {
        fileType = FileType.MSPROJECT_MPP;
        if (!file.getName().toLowerCase().endsWith(".mpp")) {
          // add .mpp if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpp");
        }
      } else if (fileFilter instanceof MSMPTFileFilter) {
        fileType = FileType.MSPROJECT_MPT;
        if (!file.getName().toLowerCase().endsWith(".mpt")) {
          // add .mpt if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpt");
        }
      } else if (fileFilter instanceof MSMPXFileFilter) {
        fileType = FileType.MSPROJECT_MPX;
        if (!file.getName().toLowerCase().endsWith(".mpx")) {
          // add .mpx if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpx");
        }
      }

      CustomTypeFile fcustFile;
      fcustFile = new CustomTypeFile(file, fileType);

      // store current folder on configuration for next use
      configuration.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());

      return fcustFile;
    }

    return null;
  }

  
  /**
   * In restore mode only XMLFileFilter is offered, so a restore always yields PROPRIETARY. An
   * import adds the four MSPROJECT filters. The title and approve button text follow the restore
   * flag.
   */
  protected CustomTypeFile getImportedProjectFile(boolean restore) {
    ConfigurationBasic configuration;
    configuration = SwingCommon.getConfiguration();
    String currentDir;
    currentDir = configuration.getValue(ConfigurationSetting.CURRENT_DIR).toString();

    JFileChooser fileChooser;
    fileChooser = new JFileChooser(currentDir);
    fileChooser.setDialogTitle(restore ? I18nTexts.I18N_RP.getString("project.restore")
        : I18nTexts.I18N_RP.getString("project.import"));

    XMLFileFilter xmlFilter = new XMLFileFilter();
    MSXMLFileFilter msxmlFilter = new MSXMLFileFilter();
    MSMPPFileFilter msmppFilter = new MSMPPFileFilter();
    MSMPTFileFilter msmptFilter = new MSMPTFileFilter();
    MSMPXFileFilter msmpxFilter = new MSMPXFileFilter();

    fileChooser.addChoosableFileFilter(xmlFilter);
    if (!restore) {
      fileChooser.addChoosableFileFilter(msmppFilter);
      fileChooser.addChoosableFileFilter(msxmlFilter);
      fileChooser.addChoosableFileFilter(msmptFilter);
      fileChooser.addChoosableFileFilter(msmpxFilter);
    }

    fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());

    fileChooser.setFileFilter(xmlFilter);

    int returnVal;
    JApplication application = SwingCommon.getApplication();
    fileChooser.setApproveButtonText(restore ? I18nTexts.I18N_RP.getString("project.restore")
        : I18nTexts.I18N_RP.getString("project.import"));
    // Passing null to showDialog keeps the approve text set just above, because JFileChooser
    // replaces that text only when the argument is non-null.
    returnVal = fileChooser.showDialog(application, null);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file;
      file = fileChooser.getSelectedFile();

      FileFilter fileFilter;
      fileFilter = fileChooser.getFileFilter();
      FileType fileType;
      fileType = null;
      // Uses the same mapping and extension appending as getSelectedFile. Here the folder is
      // stored only once, after the branch.
      if (fileFilter instanceof XMLFileFilter) {
        fileType = FileType.PROPRIETARY;
        if (!file.getName().toLowerCase().endsWith(".xrp")) {
          // add .xrp if doesn't have already
          file = new File(file.getAbsolutePath() + "." + "xrp");
        }
      } else if (fileFilter instanceof MSXMLFileFilter) {
        fileType = FileType.MSPROJECT_XML;
        if (!file.getName().toLowerCase().endsWith(".xml")) {
          // add .xml if doesn't have already
          file = new File(file.getAbsolutePath() + ".xml");
        }
      } else if (fileFilter instanceof MSMPPFileFilter) {
        fileType = FileType.MSPROJECT_MPP;
        if (!file.getName().toLowerCase().endsWith(".mpp")) {
          // add .mpp if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpp");
        }
      } else if (fileFilter instanceof MSMPTFileFilter) {
        fileType = FileType.MSPROJECT_MPT;
        if (!file.getName().toLowerCase().endsWith(".mpt")) {
          // add .mpt if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpt");
        }
      } else if (fileFilter instanceof MSMPXFileFilter) {
        fileType = FileType.MSPROJECT_MPX;
        if (!file.getName().toLowerCase().endsWith(".mpx")) {
          // add .mpx if doesn't have already
          file = new File(file.getAbsolutePath() + ".mpx");
        }
      }

      CustomTypeFile fcustFile;
      fcustFile = new CustomTypeFile(file, fileType);

      // store current folder on configuration for next use
      configuration.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());

      return fcustFile;
    }

    return null;
  }
}
