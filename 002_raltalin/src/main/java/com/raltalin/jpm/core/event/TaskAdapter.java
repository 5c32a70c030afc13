/*
 * Gives every TaskListener callback an empty body, so a subclass overrides only the task
 * notifications it cares about and silently ignores all others. Adding a method to TaskListener
 * needs a matching empty method here for this class to keep compiling, and removing one makes the
 * matching @Override fail to compile.
 */
package com.raltalin.jpm.core.event;

/**
 * TaskAdapter
 */
public class TaskAdapter implements TaskListener {

  @Override
  public void childAdded(TaskEvent event) {
  }

  @Override
  public void childRemoved(TaskEvent event) {
  }

  @Override
  public void taskTypeChanged(TaskEvent event) {
  }

  @Override
  public void successorAdded(TaskEvent event) {
  }

  @Override
  public void successorRemoved(TaskEvent event) {
  }

  @Override
  public void dataChanged(TaskEvent event) {
  }

  @Override
  public void childWillRemove(TaskEvent event) {
  }

  @Override
  public void predecessorAdded(TaskEvent event) {
  }

  @Override
  public void predecessorRemoved(TaskEvent event) {
  }

  @Override
  public void assignmentAdded(TaskEvent event) {
  }

  @Override
  public void assignmentRemoved(TaskEvent event) {
  }

  @Override
  public void nameChanged(TaskEvent event) {
  }

  @Override
  public void notesChanged(TaskEvent event) {
  }

  @Override
  public void fixedCostChanged(TaskEvent event) {
  }

  @Override
  public void accrualChanged(TaskEvent event) {
  }

  @Override
  public void forcedWorkingChanged(TaskEvent event) {
  }

  @Override
  public void fixedUnitsChanged(TaskEvent event) {
  }

  @Override
  public void riskAdded(TaskEvent event) {
  }

  @Override
  public void riskRemoved(TaskEvent event) {
  }

  @Override
  public void linkAdded(TaskEvent event) {
  }

  @Override
  public void linkRemoved(TaskEvent event) {
  }

  @Override
  public void projectChanged(TaskEvent event) {
  }

  @Override
  public void baselineChanged(TaskEvent event) {
  }

  @Override
  public void changingNameChanged(TaskEvent event) {
  }

  @Override
  public void projectAssumptionsChanged(TaskEvent event) {
  }

  @Override
  public void projectConstraintsChanged(TaskEvent event) {
  }

  @Override
  public void projectDescriptionChanged(TaskEvent event) {
  }

  @Override
  public void splittedChanged(TaskEvent event) {
  }

  @Override
  public void conflictChanged(TaskEvent event) {
  }

  @Override
  public void unitChanged(TaskEvent event) {
  }

}
