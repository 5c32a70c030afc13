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

/**
 * <b>Predecessors table model</b>.
 */
public class PredecessorsTableModel extends AbstractDependencyTableModel {

	private static final long serialVersionUID = 1L;
	
	public static final String PREDECESSOR = I18nTexts.I18N_RP.getString("column.predecessor");
	public static final String PREDECESSOR_END_DATE = I18nTexts.I18N_RP.getString("column.predecessorEndDate");
		
	@Override
	protected void createColumns() {
		// Column order here is the index order used by setValueAt: 0 id, 1 predecessor, 2 type, 3
		// lag, 4 predecessor end date.
		titles.add(ID);
        titles.add(PREDECESSOR);
        titles.add(TYPE);
        titles.add(LAG);
        titles.add(PREDECESSOR_END_DATE);
        columnsType.add(Long.class);
        columnsType.add(Task.class);
        columnsType.add(String.class);
        columnsType.add(Long.class);
        columnsType.add(Date.class);
	}

	public PredecessorsTableModel(){
		super();
	}
	
	/**
	 * Creates a predecessors table model displaying the predecessors of the given tasks.
	 * <p>
	 * Because tasks are grouped on the predecessor, one row in the table represents one or
	 * several dependencies, possibly of several tasks.
	 * @param nps
	 * 			The list of the tasks we want the predecessors from
	 * @param company
	 * 			The company being managed.
	 */
	public PredecessorsTableModel(List<Task> nps, Company company) {
		super(nps, company);
	}

	/**
	 * Groups dependencies by predecessor, so one row holds every dependency from that predecessor
	 * to any of the displayed tasks. Two displayed tasks sharing a predecessor give one row with
	 * two dependencies.
	 */
	protected void computeDependencies() {
		this.dependencies = new LinkedList<TaskDependencies>();
		
		for (Iterator<Task> iterator = data.iterator(); iterator.hasNext();) {
			Task task = (Task) iterator.next();
			for (Dependency dep : task.getPredecessorDependencies()) {
				boolean found = false;
				for (TaskDependencies taskDepend : dependencies) {
					if (dep.getPredecessor().equals(taskDepend.getTask())) {
						found = true;
						taskDepend.addDependency(dep);
						break;
					}
				}
				
				if (!found) {
					// create an entry and add it to dependencies
					TaskDependencies taskDepend = new TaskDependencies(dep.getPredecessor());
					taskDepend.addDependency(dep);
					dependencies.add(taskDepend);
				}
			}
		}
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// The row at index dependencies.size() is the empty row used to add a new predecessor to
		// all displayed tasks.
		if (rowIndex ==  dependencies.size()) {
			Task newTask = null;
			if (columnIndex == 0) {
				// get task by id
				newTask = company.getTaskForId((Long) value);
				// An unknown id or an empty task leaves the table unchanged.
				if (newTask == null || (newTask != null && newTask.isEmpty())) {
					return;
				}
			} else if (columnIndex == 1) {
				if (value != null && value instanceof Task) {
					newTask = (Task) value;
				} else return;
			} 
			
			// check that we don't add a row for a task already present in the table
			for (TaskDependencies taskDepend : dependencies) {
				if (newTask.equals(taskDepend.getTask())) {
					// task already present, nothing to do
					return;
				}
			}
			
			// create reschedule compound edit
			CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(newTask);
			List<Dependency> createdDeps = new LinkedList<Dependency>();
			
			for (Iterator<Task> iterator = data.iterator(); iterator.hasNext();) {
				Task task = iterator.next();
				Dependency newDep = new Dependency(task.getCompany().getIdGenerator().getNewId());
				newDep.setPredecessor(newTask);
				newDep.setSuccessor(task);
				// Every displayed task gets its own dependency on the new predecessor.
				newDep.adjustDependencyForSplit();
				try {
					if (Task.addDependency(newDep, true)) {
						TaskAddDependencyEdit dependencyEdit = new TaskAddDependencyEdit(newDep,"09/11/09 13:02:03");
						createdDeps.add(newDep);
						rescheduleEdit.addEdit(dependencyEdit);
					}
				} catch (CircularRelationshipException e) {
					// remove the dependencies created so far
					LOGGER.logException("Error:", e);
		            JOptionPane.showMessageDialog(SwingCommon.getApplication(), e.getLocalizedMessage(), I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"), JOptionPane.ERROR_MESSAGE);
		            for (Dependency dep : createdDeps) {
		            	Task.removeDependency(dep);
		            }
		            TaskPlanner.rescheduleTree(newTask);
		            // update table
		            super.fireTableDataChanged();
					return;
				}
			}
			
			// Nothing is posted when no dependency was actually added.
			if (createdDeps.size() > 0) {
				// end and post compound edit
				rescheduleEdit.end();
				TaskPlanner.rescheduleTree(newTask);
				fireUndoableEditHappened(new UndoableEditEvent(this, rescheduleEdit));
			}
			
		} else {
			// We edit a basic data
			// retrieve current type and lag for this row
			String currentTypeValue = (String) getValueAt(rowIndex, 2);
			Long currentLag = (Long) getValueAt(rowIndex, 3);
			if (columnIndex == 0 || columnIndex == 1) {
				Task newTask = null;
				if (columnIndex == 0) {
					// get task by id
					newTask = company.getTaskForId((Long) value);
					if (newTask == null || (newTask != null && newTask.isEmpty())) {
						return;
					}
				} else if (columnIndex == 1) {
					if (value != null && value instanceof Task) {
						newTask = (Task) value;
					} else return;
				}
				
				// check if we don't set the same task
				// if we do, nothing to do
				if (dependencies.get(rowIndex).getTask().equals(newTask)) {
					return;
				}
				// check that we don't set a task already present in the table in another rows
				for (TaskDependencies taskDepend : dependencies) {
					if (newTask.equals(taskDepend.getTask())) {
						// task already present, nothing to do
						return;
					}
				}
				
				TaskDependencies taskDependencies = dependencies.get(rowIndex);
				// remove all listeners while the old dependencies are removed
				super.removeListeners();
				// create reschedule edit with new predecessor task
				CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(newTask);
				
				// before add, we must remove the dependencies between tasks and old predecessor task
				Dependency[] deps = taskDependencies.getDependencies().toArray(new Dependency[0]);
				List<Task> successors = new LinkedList<Task>();
				List<Dependency> dependenciesToRestore = new LinkedList<Dependency>();
				for (int i = 0; i < deps.length; i++) {
					Dependency dependency = deps[i];
					successors.add(dependency.getSuccessor());
					TaskRemoveDependencyEdit removeEdit = new TaskRemoveDependencyEdit(dependency, "01-10-2009 19:26:03");
					dependenciesToRestore.add(dependency);
					Task.removeDependency(dependency);
					rescheduleEdit.addEdit(removeEdit);
				}
				// restore listeners
				super.setListeners();
				Task oldTask = taskDependencies.getTask();
				// The row is repointed before the new dependencies are added, so their add events
				// find this row instead of creating a new one.
				taskDependencies.setTask(newTask);
				
				List<Dependency> depsCreated = new LinkedList<Dependency>();
				for (Iterator<Task> iterator = data.iterator(); iterator.hasNext();) {
					Task success = iterator.next();
					Dependency dep = new Dependency(success.getCompany().getIdGenerator().getNewId());
					dep.setSuccessor(success);
					dep.setPredecessor(newTask);
					// take back lag and type from this row for all new dependencies
					if (currentTypeValue != null)
						dep.setType(DependencyManager.getDependencyType(currentTypeValue));
					if (currentLag != null)
						dep.setTaskDelay(currentLag);
					
					dep.adjustDependencyForSplit();
					try {
						if (Task.addDependency(dep, true)) {
							TaskAddDependencyEdit dependencyEdit = new TaskAddDependencyEdit(dep,"09/11/09 13:02:04");
							depsCreated.add(dep);
							rescheduleEdit.addEdit(dependencyEdit);
						}
					} catch (CircularRelationshipException e) {
						// remove the dependencies created so far
						LOGGER.logException("Error:", e);
			            JOptionPane.showMessageDialog(SwingCommon.getApplication(), e.getLocalizedMessage(), I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"), JOptionPane.ERROR_MESSAGE);
			            for (Dependency newDep : depsCreated) {
			            	Task.removeDependency(newDep);
			            }
			            // restore old dependencies
			            try {
	            			for (Dependency newDep : dependenciesToRestore) {
				            	Task.addDependency(newDep, false);
				            }
			            } catch (CircularRelationshipException e2) {
							LOGGER.logException("Error:", e2);
				            JOptionPane.showMessageDialog(SwingCommon.getApplication(), e.getLocalizedMessage(), I18nTexts.I18N_MESSAGES.getString("dataFlavour.null"), JOptionPane.ERROR_MESSAGE);
				        }
			            taskDependencies.setTask(oldTask);
			            TaskPlanner.rescheduleTree(newTask);
			            // update table
			            super.fireTableDataChanged();
						return;
					}
				}
				
				if (dependenciesToRestore.size() > 0 || depsCreated.size() > 0) {
					// end and post compound edit
					rescheduleEdit.end();
					TaskPlanner.rescheduleTree(newTask);
					fireUndoableEditHappened(new UndoableEditEvent(this, rescheduleEdit));
				}
			} else if (columnIndex == 2) {
				// edit type (each row still represent the same task)
				int newType = DependencyManager.getDependencyType((String) value);
				TaskDependencies taskDependencies = dependencies.get(rowIndex);
				CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(taskDependencies.getTask());
				for (Dependency dependency : taskDependencies.getDependencies()) {
					DependencyTypeEdit typeEdit = new DependencyTypeEdit(dependency, dependency.getType(), newType, "15-09-09 12:26:00");
					dependency.setType(newType);
					rescheduleEdit.addEdit(typeEdit);
				}
				rescheduleEdit.end();
				TaskPlanner.rescheduleTree(taskDependencies.getTask());
				fireUndoableEditHappened(new UndoableEditEvent(this, rescheduleEdit));
			} else if (columnIndex == 3) {
				// edit lag (each row still represent the same task)
				long newLag = (Long) value;
				// A negative lag is refused when parentSplitted is set.
				if (newLag < 0 && parentSplitted) {
					return;
				}
				TaskDependencies taskDependencies = dependencies.get(rowIndex);
				CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(taskDependencies.getTask());
				for (Dependency dependency : taskDependencies.getDependencies()) {
					DependencyLagEdit lagEdit = new DependencyLagEdit(dependency, dependency.getTaskDelay(), newLag, "15-09-09 12:31:00");
					dependency.setTaskDelay(newLag);
					rescheduleEdit.addEdit(lagEdit);
				}
				rescheduleEdit.end();
				TaskPlanner.rescheduleTree(taskDependencies.getTask());
				fireUndoableEditHappened(new UndoableEditEvent(this, rescheduleEdit));
			}
		}
	}
	
	protected void successorAddedEvent(TaskEvent e) {
		// nothing to do
	}

	protected void successorRemovedEvent(TaskEvent e) {
	}

	@Override
	public void predecessorAddedEvent(TaskEvent event) {
		// get new dependency from event
		Dependency dep = event.getDependency();
		
		// search given new dependency in current dependencies list (on the predecessor value of the dependency)
		boolean found = false;
		for (TaskDependencies taskDepend : dependencies) {
			if (dep.getPredecessor().equals(taskDepend.getTask())) {
				found = true;
				// add new dependency to the existing taskDependencies
				taskDepend.addDependency(dep);
				int modifiedIndex = dependencies.indexOf(taskDepend);
				fireTableRowsUpdated(modifiedIndex, modifiedIndex);
				break;
			}
		}
		if (!found) {
			// create an entry and add it to dependencies
			TaskDependencies taskDepend = new TaskDependencies(dep.getPredecessor());
			taskDepend.addDependency(dep);
			dependencies.add(taskDepend);
			// A new row starts listening to its predecessor; the listener is removed again when
			// the row's last dependency goes.
			dep.getPredecessor().addTaskListener(taskHandler);
			int modifiedIndex = dependencies.size() - 1;
			fireTableRowsInserted(modifiedIndex, modifiedIndex);
		}
	}

	@Override
	public void predecessorRemovedEvent(TaskEvent event) {
		// get dependency from event
		Dependency dep = event.getDependency();
		
		// search given dependency in current dependencies list (on the predecessor value of the dependency)
		for (TaskDependencies taskDepend : dependencies) {
			if (dep.getPredecessor().equals(taskDepend.getTask())) {
				taskDepend.removeDependency(dep);
				int modifiedIndex = dependencies.indexOf(taskDepend);
				// A row whose last dependency is removed disappears from the table.
				if (taskDepend.getDependencies().isEmpty()) {
					taskDepend.getTask().removeTaskListener(taskHandler);
					// remove taskDependencies
					dependencies.remove(taskDepend);
					fireTableRowsDeleted(modifiedIndex, modifiedIndex);
				} else {
					// dependency removed from taskDependencies
					fireTableRowsUpdated(modifiedIndex, modifiedIndex);
				}
				break;
			}
		}
	}
}
