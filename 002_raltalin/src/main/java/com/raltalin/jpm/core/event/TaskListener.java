/*
 * Callbacks for changes to a task. They cover children added, about to be removed and removed, and
 * successors, predecessors, assignments, risks and links added or removed. The rest report single
 * changes, such as type, name, unit, conflict, split, baseline, notes, costs, accrual and project
 * details. TaskAdapter supplies empty implementations of all of them.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface TaskListener extends EventListener {

  public void childAdded(TaskEvent event);

  public void childWillRemove(TaskEvent event);

  public void childRemoved(TaskEvent event);

  public void successorAdded(TaskEvent event);

  public void successorRemoved(TaskEvent event);

  public void predecessorAdded(TaskEvent event);

  public void predecessorRemoved(TaskEvent event);

  public void assignmentAdded(TaskEvent event);

  public void assignmentRemoved(TaskEvent event);

  public void riskAdded(TaskEvent event);

  public void riskRemoved(TaskEvent event);

  public void linkAdded(TaskEvent event);

  public void linkRemoved(TaskEvent event);

  public void taskTypeChanged(TaskEvent event);

  public void dataChanged(TaskEvent event);

  public void nameChanged(TaskEvent event);

  public void unitChanged(TaskEvent event);

  public void conflictChanged(TaskEvent event);

  public void splittedChanged(TaskEvent event);

  public void changingNameChanged(TaskEvent event);

  public void baselineChanged(TaskEvent event);

  public void notesChanged(TaskEvent event);

  public void fixedCostChanged(TaskEvent event);

  public void accrualChanged(TaskEvent event);

  public void forcedWorkingChanged(TaskEvent event);

  public void fixedUnitsChanged(TaskEvent event);

  public void projectChanged(TaskEvent event);

  public void projectAssumptionsChanged(TaskEvent event);

  public void projectConstraintsChanged(TaskEvent event);

  public void projectDescriptionChanged(TaskEvent event);
}
