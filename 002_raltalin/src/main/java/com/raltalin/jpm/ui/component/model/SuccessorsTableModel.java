/*
 * Shows, for the tasks in data (the predecessors), their successor tasks with one row per distinct
 * successor, each row holding every dependency from any of those tasks to that successor.
 * computeDependencies builds the grouping, and the successor add and remove events keep it in step
 * row by row. setValueAt handles two cases: an index one past the last grouped row adds a
 * successor to every task in data, while an existing row can have its successor, type or lag
 * changed across all of its dependencies. Each change is gathered into one compound undo edit, the
 * task tree is rescheduled from the affected task and undo listeners are notified; a circular
 * dependency rolls the change back instead.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.DependencyLagEdit;
import com.raltalin.jpm.undo.DependencyTypeEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskAddDependencyEdit;
import com.raltalin.jpm.undo.TaskRemoveDependencyEdit;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

public class SuccessorsTableModel extends AbstractDependencyTableModel {
	private static final long serialVersionUID = 1L;
	
	public static final String SUCCESSOR = I18nTexts.I18N_RP.getString("column.successor");
	public static final String SUCCESSOR_START_DATE = I18nTexts.I18N_RP.getString("column.successorStartDate");

	/**
	 * Column order fixes the indexes that setValueAt switches on (0 id, 1 successor, 2 type, 3
	 * lag, 4 start date), and columnsType must stay aligned with titles.
	 */
	protected void createColumns() {
		this.titles.add(ID);
		this.titles.add(SUCCESSOR);
		this.titles.add(TYPE);
		this.titles.add(LAG);
		this.titles.add(SUCCESSOR_START_DATE);
		
		this.columnsType.add(Long.class);
		this.columnsType.add(Task.class);
		this.columnsType.add(String.class);
		this.columnsType.add(Long.class);
		this.columnsType.add(Date.class);
	}
	
	public SuccessorsTableModel() {
		super();
	}

	public SuccessorsTableModel(List<Task> aData, Company aCompany) {
		super(aData, aCompany);
	}

	/**
	 * Groups by successor with a linear search over the rows built so far; e.g. A→C, B→C and A→D
	 * give two rows, C holding A→C and B→C, and D holding A→D.
	 */
	protected void computeDependencies() {
		this.dependencies = new LinkedList<AbstractDependencyTableModel.TaskDependencies>();
		
		
		for (Iterator taskIT = this.data.iterator(); taskIT.hasNext();) {
			Task predecessor = (Task) taskIT.next();
			
			for (Dependency dep : predecessor.getSuccessorDependencies()) {
				//Check if a dependency was added for this task
				boolean newTask = true;
				for (TaskDependencies item: this.dependencies) {
					if (dep.getSuccessor().equals(item.getTask())) {
						newTask = false;
						item.addDependency(dep);
						break;
					}
				}
				if (newTask) {
					TaskDependencies item = new TaskDependencies(dep.getSuccessor());
					item.addDependency(dep);
					
					this.dependencies.add(item);
				}
				
			}
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Only column 0 (an id) and column 1 (a Task) are handled here; an unknown id or an empty
		// task is ignored.
		if (rowIndex == this.dependencies.size()) {
			Task toAdd = null;
			if (columnIndex == 0) {
				toAdd = this.company.getTaskForId((Long)aValue);
				if (toAdd == null || (toAdd!=null && toAdd.isEmpty())) {
					return;
				}
			} else if (columnIndex == 1) {
				if (aValue != null && aValue instanceof Task) {
					toAdd = (Task) aValue;
				} else {
					return;
				}
			}
			
			
			// A successor that already has a row is not added a second time.
			for (TaskDependencies item: this.dependencies) {
				if (toAdd.equals(item.getTask())) {
					return;
				}
			}
			
			
			// The compound edit is created before any dependency changes, so the reschedule of
			// toAdd is part of the undoable step.
			CompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(toAdd);
			List<Dependency> dependenciesAdded = new LinkedList<Dependency>();
			//Add a single dependency for each predecessor
			for (Task t : this.data) {
				Dependency newDependency = new Dependency(t.getCompany().getIdGenerator()
						.getNewId());
				newDependency.setSuccessor(toAdd);
				newDependency.setPredecessor(t);
				
				newDependency.adjustDependencyForSplit();
				try {
					// A false result records no undo entry and leaves that predecessor out of
					// dependenciesAdded.
					if (Task.addDependency(newDependency, true)) {
						TaskAddDependencyEdit undo = new TaskAddDependencyEdit(newDependency, "09/11/09 13:02:05");	
											
						dependenciesAdded.add(newDependency);
						
						edit.addEdit(undo);
					}
				} catch (CircularRelationshipException ex) {
					// On a cycle, the dependencies added so far in this loop are removed, the tree
					// is rescheduled, the whole table is refreshed and no undo event is fired.
					LOGGER.logException("Error:", ex);
					JOptionPane.showMessageDialog(SwingCommon.getApplication(), ex.getLocalizedMessage(),
							I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"),
							JOptionPane.ERROR_MESSAGE);
					
					//Remove the dependencies
					for (Dependency dep: dependenciesAdded)
						Task.removeDependency(dep);
					
					//Reschedule totally the task tree
					TaskPlanner.rescheduleTree(toAdd);
					
					super.fireTableDataChanged();
					return;
				}
			}
			
			// If nothing was added, no reschedule happens and the edit is dropped.
			if (dependenciesAdded.size() > 0) {			
				edit.end();
				
				TaskPlanner.rescheduleTree(toAdd);
				
				fireUndoableEditHappened(new UndoableEditEvent(this, edit));
			}
			
		} else {
			//Normal update for existing dependencies
			String type = (String) getValueAt(rowIndex, 2);
			// The row's type and lag are read before its dependencies are removed, so the
			// recreated dependencies inherit them.
			Long lag = (Long) getValueAt(rowIndex, 3);
			
			if (columnIndex == 0 || columnIndex == 1) {
				Task temp = null;
				if (columnIndex == 0) {
					temp = this.company.getTaskForId((Long)aValue);
					if (temp == null || (temp!=null && temp.isEmpty())) {
						return;
					}
				} else if (columnIndex == 1) {
					if (aValue != null && aValue instanceof Task) {
						temp = (Task) aValue;
					} else {
						return;
					}
				}
				
				//Check if the new task is different from the
				//existing one and isn't already present
				if (this.dependencies.get(rowIndex).getTask().equals(temp)) {
					return;
				}
				// Choosing the row's current task or a task shown in any other row does nothing.
				for (TaskDependencies item: this.dependencies) {
					if (temp.equals(item.getTask())) {
						return;
					}
				}
				
				// Listeners are off during the removals so that this row object is kept and can be
				// reused for the new successor.
				TaskDependencies td = this.dependencies.get(rowIndex);
				//Disable listers from running for this operation
				super.removeListeners();
				CompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(temp);
				
				Dependency[] removed = td.getDependencies().toArray(new Dependency[0]);
				List<Task> predList = new LinkedList<Task>();
				List<Dependency> removedDepList = new LinkedList<Dependency>();
				for (int i = 0; i < removed.length; i++) {
					Dependency rem = removed[i];
					predList.add(rem.getPredecessor());
					
					TaskRemoveDependencyEdit undo  = new TaskRemoveDependencyEdit(rem, "01-10-2009 19:26:04");
					removedDepList.add(rem);
					
					Task.removeDependency(rem);
					
					edit.addEdit(undo);
				}
				
				//Reenable the listeners
				super.setListeners();
				
				//Set the task to the new one
				Task oldTask = td.getTask();
				// The row is switched to the new task before re-adding, so successorAddedEvent
				// matches this row for temp instead of appending a new one.
				td.setTask(temp);
				
				List<Dependency> addedDepList = new LinkedList<Dependency>();
				// One new dependency for each predecessor that had one in the row; e.g. a row for
				// C holding A→C and B→C becomes A→E and B→E when E is chosen.
				for (Task pred: predList) {
					Dependency toAdd = new Dependency(pred.getCompany().getIdGenerator().getNewId());
					toAdd.setPredecessor(pred);
					toAdd.setSuccessor(temp);
					
					if (type != null) {
						toAdd.setType(DependencyManager.getDependencyType(type));
					}
					if (lag != null) {
						toAdd.setTaskDelay(lag.longValue());
					}
					
					toAdd.adjustDependencyForSplit();
					try {
						if (Task.addDependency(toAdd, true)) {
							TaskAddDependencyEdit undo = new TaskAddDependencyEdit(toAdd, "09/11/09 13:02:06");
							
							addedDepList.add(toAdd);
							edit.addEdit(undo);

						}
					} catch (CircularRelationshipException ex) {
						// Rollback: the new dependencies are removed, the removed ones are
						// re-added, the row's old task is restored, then the tree is rescheduled
						// and the table fully refreshed.
						LOGGER.logException("Error:", ex);
						JOptionPane.showMessageDialog(SwingCommon.getApplication(), ex.getLocalizedMessage(),
								I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"),
								JOptionPane.ERROR_MESSAGE);
						
						//Remove all the added dependencies
						for (Dependency dep: addedDepList)
							Task.removeDependency(dep);
						
						//re-ad all the removed dependencies
						try {
							for (Dependency dep: removedDepList)
								Task.addDependency(dep, false);
						} catch (CircularRelationshipException ex2) {
							LOGGER.logException("Error:", ex2);
							JOptionPane.showMessageDialog(SwingCommon.getApplication(), ex.getLocalizedMessage(),
									I18nTexts.I18N_MESSAGES.getString("dataFlavour.null"),
									JOptionPane.ERROR_MESSAGE);
						}
						
						//re-set the task
						td.setTask(oldTask);
						
						//Reschedule totally the task tree
						TaskPlanner.rescheduleTree(temp);
						
						super.fireTableDataChanged();
						return;
					}
				}
				
				// An undo event is fired only when at least one dependency was removed or added.
				if (addedDepList.size() > 0 || removedDepList.size() > 0) {
					edit.end();
					
					
					TaskPlanner.rescheduleTree(temp);
					
					fireUndoableEditHappened(new UndoableEditEvent(this, edit));
				}
				
				
			} else if (columnIndex == 2) {
				//Update all the dependencies for the row to the new dependency type
				
				int typeInt = DependencyManager.getDependencyType((String)aValue);
				// The type text is mapped to its int form once and applied to every dependency in
				// the row; each undo entry keeps that dependency's own previous type.
				TaskDependencies td = this.dependencies.get(rowIndex);
				CompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(td.getTask());
				
				for (Dependency dep: td.getDependencies()) {
					DependencyTypeEdit undo = new DependencyTypeEdit(dep, dep.getType(), typeInt, "15-09-09 12:26:01");
					dep.setType(typeInt);
					edit.addEdit(undo);
				}
				edit.end();
				TaskPlanner.rescheduleTree(td.getTask());
				
				fireUndoableEditHappened(new UndoableEditEvent(this, edit));
			} else if (columnIndex == 3) {
				//Update all the dependencies for the row to the new lag
				
				long longVal = ((Long)aValue).longValue();
				
				//Check if the lag is negative and the parent task is splitted,
				//if it is then return without changing the dependency.
				if (longVal < 0 && this.parentSplitted) {
					return;
				}
				
				TaskDependencies td = this.dependencies.get(rowIndex);
				CompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(td.getTask());
				
				for (Dependency dep: td.getDependencies()) {
					// Each undo entry stores that dependency's previous delay, so undo restores
					// lags that differed before the edit.
					DependencyLagEdit undo = new DependencyLagEdit(dep, dep.getTaskDelay(),longVal, "15-09-09 12:31:01");
					dep.setTaskDelay(longVal);
					edit.addEdit(undo);
				}
				edit.end();
				
				TaskPlanner.rescheduleTree(td.getTask());
				fireUndoableEditHappened(new UndoableEditEvent(this, edit));
			}
		}
	}

	//Refresh of the model
	public void successorAddedEvent(TaskEvent event) {
		// Adds the dependency to the row of its successor and fires an update, or appends a row
		// for a new successor and registers taskHandler on that task.
		Dependency dep = event.getDependency();
		
		boolean newTask = true;
		for (TaskDependencies item: this.dependencies) {
			//Find the dependency of the successor
			if (dep.getSuccessor().equals(item.getTask())) {
				newTask = false;
				item.addDependency(dep);
				int index = this.dependencies.indexOf(item);
				
				fireTableRowsUpdated(index,index);
				
				break;
			}
		}
		if (newTask) {
			TaskDependencies item = new TaskDependencies(dep.getSuccessor());
			item.addDependency(dep);
			
			this.dependencies.add(item);
			dep.getSuccessor().addTaskListener(this.taskHandler);
			
			int index = this.dependencies.size() - 1;
			fireTableRowsInserted(index, index);
		}
	}

	protected void predecessorAddedEvent(TaskEvent event) {
		//Do nothing, not interested in predecessors events
	}

	//Refresh of the model
	public void successorRemovedEvent(TaskEvent event) {
		Dependency dep = event.getDependency();
		
		for (TaskDependencies item: this.dependencies) {
			//Find the dependency of the successor
			if (dep.getSuccessor().equals(item.getTask())) {
				item.removeDependency(dep);
				// The index is taken before any removal, so fireTableRowsDeleted reports the row's
				// old position; a row whose last dependency goes is dropped and its task
				// unregistered.
				int index = this.dependencies.indexOf(item);

				//Full row deletion
				if (item.getDependencies().isEmpty()) {
					//Unregister task
					item.getTask().removeTaskListener(this.taskHandler);
					this.dependencies.remove(item);
					
					fireTableRowsDeleted(index,index);
				} else {
					//Fire normal row change
					fireTableRowsUpdated(index,index);
				}
				
				break;
			}
		}
	}

	protected void predecessorRemovedEvent(TaskEvent event) {
		//Do nothing, not interested in predecessors events
	}



}
