package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.ActualWorkingData;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.undo.serial.SerialTaskPartSplitEdit;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Edit for a task part split
 */
public class TaskPartSplitEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator, SplitPartIDs {

	private static final long serialVersionUID = 1L;

	// Task being split
	private Task task;
	private long taskUniqueId;

	// Split Date
	private Date splitDate;

	// Save the task old/new completion
	private double oldCompletion;
	// Save the task old/new data
	private ActualWorkingData oldData;
	// Save the task old/new constraints
	private Constraint oldConstraint;
	private double newCompletion;
	private ActualWorkingData newData;
	private Constraint newConstraint;

	// ID corresponding to a unique edit operation
	private String id;

	// New task
	private Task t1;
	private long t1Id;

	// Dependency between task parts
	private Dependency dependency;
	// Dependency ID, used to identify the dependency after serialization
	private long dependencyId;

	// A list of all new task parts assignment's IDs
	private List<Long> t1AssIDs = new Vector<Long>();

	// Assignment of first part
	private Assignment[] t1Assignments;

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskPartSplitEdit(task, splitDate, oldData,
				oldCompletion, oldConstraint, t1, dependency, id);
	}

	/**
	 * Default constructor
	 * 
	 * @param split
	 *            the split to track
	 */
	public TaskPartSplitEdit(SplitPart split) {
		this(split.task, split.splitDate, split.oldData, split.oldCompletion,
				split.oldConstraint, split.t1, split.dependency, split.id);
	}

	/**
	 * Default constructor, takes all the embedded objects as arguments
	 * 
	 * @param task
	 *            the task we are splitting
	 * @param splitDate
	 *            the date of the split
	 * @param oldData
	 *            the previous task data
	 * @param oldCompletion
	 *            the previous completion
	 * @param oldConstraint
	 *            the previous task constraint
	 * @param t1
	 *            the new task part
	 * @param dependency
	 *            the dependency between the task parts
	 * @param id
	 *            id helper for replay sessions
	 */
	public TaskPartSplitEdit(Task task, Date splitDate,
			ActualWorkingData oldData, double oldCompletion,
			Constraint oldConstraint, Task t1, Dependency dependency, String id) {
		// Manage data
		this.task = task;
		// The unique id is kept so deserialize can find the task again after serialize has cleared
		// the reference.
		this.taskUniqueId = task.getUniqueId();

		// Set the split date
		this.splitDate = splitDate;

		// Set handy objects
		this.t1 = t1;
		this.t1Id = t1.getUniqueId();
		this.dependency = dependency;
		this.dependencyId = dependency.getUniqueId();

		// Set the edit id
		this.id = id;

		// Save the task old data
		this.oldData = oldData;
		this.oldCompletion = oldCompletion;
		this.oldConstraint = oldConstraint;

		// Save new data
		this.newData = task.getData();
		this.newCompletion = task.getCompletion();
		this.newConstraint = task.getConstraint();

		// Assignments are kept by object for redo and by id for replay, both in the same order as
		// on the new part, so index i in each matches.
		t1Assignments = new Assignment[t1.getAssignmentNumber()];
		for (int i = 0; i < t1.getAssignmentNumber(); i++) {
			t1AssIDs.add(t1.getAssignmentAt(i).getUniqueId());
			t1Assignments[i] = t1.getAssignmentAt(i);
		}

		LOGGER.log("Action: " + id + " - task part split edit" + " - task: "
				+ task.getFullName() + " - split date: " + splitDate);
	}

	/**
	 * Get the id of the part 1 task
	 * 
	 * @return the id
	 */
	public long getPart1Id() {
		return t1Id;
	}

	/**
	 * Get the id of the dependency between the two tasks
	 * 
	 * @return the id
	 */
	public long getDependencyId() {
		return dependencyId;
	}

	/**
	 * Get the first part assignment id for the assignment at the given index of
	 * the task assignments list
	 * 
	 * @param index
	 *            where the assignment is stored in the task list
	 * @return the assignment id
	 */
	public long getPart1AssignmentId(int index) {
		return t1AssIDs.get(index).longValue();
	}

	// #################### SplitPartIDs interface methods ###################

	/**
	 * Link objects to the edit
	 */
	@Override
	public void setObjects(Task t, Dependency d) {
		t1 = t;
		dependency = d;
	}

	// ##################################################################
	// ####################### UNDO-REDO METHODS ################################
	// ##################################################################

	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		// Move the successor dependencies back from the new part to the task
		List<Dependency> predList = new LinkedList<Dependency>();
		for (Dependency d : t1.getSuccessorDependencies()) {
			// The finish-related dependencies (types 0 and 3) that the split moved to the new part
			// are handed back to the original task before the part is removed.
			if (d.getType() == Dependency.DEPENDENCY_FINISH_TO_START || d.getType() == Dependency.DEPENDENCY_FINISH_TO_FINISH)
				predList.add(d);
		}
		for (Dependency d : predList) {
			// Each dependency is removed before its predecessor changes, then added again, so it
			// is never linked to two predecessors at once.
			Task.removeDependency(d);
			d.setPredecessor(task);
			try {
				Task.addDependency(d, true);
			} catch (CircularRelationshipException e) {
				// A circular relationship only logs, so undo goes on and that dependency stays
				// unlinked.
				LOGGER.logException("Error:", e);
				e.printStackTrace();
			}
		}

		// Delete task
		task.getParent().deleteChild(t1);

		// Restore old data
		task.setData(oldData);
		task.setConstraint(oldConstraint);
		task.changeCompletion(oldCompletion);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		// Add the task as child of parent
		task.getParent().addChild(task.getParent().getChildIndex(task) + 1, t1);

		// Move the successor dependencies of the task to the new part
		List<Dependency> succList = new LinkedList<Dependency>();
		for (Dependency d : task.getSuccessorDependencies()) {
			// The same type filter as undo applies here, so only the dependencies that undo hands
			// back are moved.
			if (d.getType() == Dependency.DEPENDENCY_FINISH_TO_START || d.getType() == Dependency.DEPENDENCY_FINISH_TO_FINISH)
				succList.add(d);
		}
		for (Dependency d : succList) {
			Task.removeDependency(d);
			d.setPredecessor(t1);
			try {
				Task.addDependency(d, true);
			} catch (CircularRelationshipException e) {
				LOGGER.logException("Error:", e);
				e.printStackTrace();
			}
		}

		try {
			Task.addDependency(dependency, true);
		} catch (CircularRelationshipException e) {
			e.printStackTrace();
			LOGGER.logException("Error:", e);
		}

		// Add assignments to new tasks
		int i = 0;
		// This walks the task's assignments only to get index i and the resource; it expects the
		// task to have exactly as many assignments as were saved for the new part, or the array
		// index fails.
		for (Assignment a : task.getAssignments()) {
			Resource r = a.getResource();
			t1.addAssignment(t1Assignments[i]);
			r.addAssignment(t1Assignments[i]);

			i++;
		}

		// Set the new data
		task.setData(newData);
		task.setConstraint(newConstraint);
		task.changeCompletion(newCompletion);
	}

	@Override
	public void deserialize(Company c, HashMap<Long, UniqueId> ids,
			UniqueIdContainer idContainer, User u) {
		// Find the parent task instance
		task = (Task) ids.get(taskUniqueId);
		if (task == null) {
			task = c.getTaskForUniqueId(taskUniqueId);
			ids.put(taskUniqueId, task);
		}

		// Ensure we have the parent task
		if (task != null) {
			// Without permission the split is not replayed and no ids are registered.
			if (!Permission.canChangeTaskSchedule(u, task))
				return;

			// splitPart takes this edit and reads the saved part, dependency and assignment ids
			// through the SplitPartIDs getters, then hands back the new objects through
			// setObjects, so t1 and dependency are filled in before the lines below use them.
			task.splitPart(splitDate, this);

			// Add the task to id map
			ids.put(t1Id, t1);
			idContainer.newElement(t1);

			// Add the task dependency
			ids.put(dependencyId, dependency);
			idContainer.newElement(dependency);

			// Update assignment ids
			for (int i = 0; i < t1.getAssignmentNumber(); i++) {
				Assignment a = t1.getAssignmentAt(i);
				ids.put(a.getUniqueId(), a);
				idContainer.newElement(a);
			}
		}
	}

	@Override
	public List<FailedSerializableEdit> execute(User u) {
		// The split has already been applied in deserialize, so there is nothing left to do here.
		return null;
	}

	@Override
	public void serialize() {
		task = null;
		oldData = null;
		oldConstraint = null;
		t1 = null;
		dependency = null;
		t1Assignments = null;
	}
}
