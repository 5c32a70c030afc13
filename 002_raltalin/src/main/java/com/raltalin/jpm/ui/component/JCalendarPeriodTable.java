/*
 * Period table over a calendar model that bundles a user's period edits into one reschedule edit
 * on the root task of the calendar's owner. When that edit is fired, it is announced, the calendar
 * change is signalled and the task tree is rescheduled. Undo history goes to the selected
 * document's undo manager.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.ui.component.model.CalendarPeriodTableModel;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.UndoHandler;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

public class JCalendarPeriodTable extends JAbstractPeriodTable {

  private static final long serialVersionUID = 1L;

  /**
   * Set by createUndoableEdit and read by fireUndoableEdit, so a create call must come before each
   * fire; until then it is null.
   */
  private Task rootTask;

  @Override
  protected ExtendedCompoundEdit createUndoableEdit() {
    Task rootTask = ((CalendarPeriodTableModel) getModel())
        .getCalendar().getOwner().getRootTask();
    this.rootTask = rootTask;
    return ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);
  }

  @Override
  protected void fireUndoableEdit(CompoundEdit edit) {
    // Ending the compound edit first means undo listeners receive a closed edit that accepts no
    // further sub-edits.
    edit.end();
    fireUndoableEditHappened(new UndoableEditEvent(this, edit));
    ((CalendarPeriodTableModel) getModel()).getCalendar()
        .fireCalendarChanged();
    TaskPlanner.rescheduleTree(rootTask);
  }

  @Override
  protected void createUndoHandler() {
    undoHandler = new UndoHandler(((CompanyDocument) SwingCommon
        .getProjectDocumentManager().getSelectedDocument())
        .getUndoManager());
  }
}
