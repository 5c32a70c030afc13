package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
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
import com.raltalin.jpm.undo.serial.SerialTaskSplitEdit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskSplitEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator, SplitIDs {

	private static final long serialVersionUID = 1L;

	// Task splitted into two parts
	private Task task;
	private long taskUniqueId;

	// Split Date
	private Date splitDate;

	// Save the task old completion
	private double oldCompletion;
	// Save the task old data
	private ActualWorkingData oldData;
	// Save the task old assignments
	private Assignment[] oldAssignments;
	private List<Assignment> oldAssignmentsList;
	// Save the task old calendar
	private CalendarManager oldCalendar;
	// Save the task old constraints
	private Constraint oldConstraint;

	// Id identifying a unique edit
	private String id;
	
	// Name of the split task, reported when the edit fails
	private String actionId;

	// Save the two new synchronous tasks
	private Task t1;
	private Task t2;
	private long t1Id;
	private long t2Id;

	private Dependency dependency;
	private long dependencyId;

	// Assignments for the two new task
	private Assignment[] t1Assignments;
	private Assignment[] t2Assignments;

	private List<Long> t1AssIDs = new Vector<Long>();
	private List<Long> t2AssIDs = new Vector<Long>();

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskSplitEdit(task, splitDate, t1, t2, dependency,
				oldAssignmentsList, id);
	}

	/**
	 * Default constructor
	 * 
	 * @param split
	 *            the split to track
	 */
	public TaskSplitEdit(Split split) {
		this(split.task, split.splitDate, split.t1, split.t2, split.dependency,
				split.assignments, split.id);
	}

	/**
	 * Default constructor, takes all the embedded objects as arguments
	 * 
	 * @param task
	 *            the task we are splitting
	 * @param splitDate
	 *            the date of the split
	 * @param t1
	 *            the first new task part
	 * @param t2
	 *            the second new task part
	 * @param dependency
	 *            the dependency between the two parts
	 * @param oldAssignments
	 *            the previous list of assignments
	 * @param id
	 *            id helper for replay sessions
	 */
	public TaskSplitEdit(Task task, Date splitDate, Task t1, Task t2,
			Dependency dependency, List<Assignment> oldAssignments, String id) {
		// Manage data
		System.out.println("create split at: " + splitDate);
		this.task = task;
		actionId = task.getName(); 
		this.taskUniqueId = task.getUniqueId();
		// Set the split date
		this.splitDate = splitDate;

		// Set handy objects
		this.t1 = t1;
		this.t2 = t2;
		this.t1Id = t1.getUniqueId();
		this.t2Id = t2.getUniqueId();
		this.dependency = dependency;
		this.dependencyId = dependency.getUniqueId();

		// Set the edit id
		this.id = id;

		// Create saving elements
		this.oldData = task.getData();
		this.oldCalendar = task.getCalendar();
		this.oldCompletion = task.getCompletion();
		this.oldConstraint = task.getConstraint();
		oldAssignmentsList = oldAssignments;
		// All three arrays have the old assignment count; both parts are expected to hold at least
		// that many assignments in the same order, or getAssignmentAt fails.
		this.oldAssignments = new Assignment[oldAssignments.size()];
		this.t1Assignments = new Assignment[oldAssignments.size()];
		this.t2Assignments = new Assignment[oldAssignments.size()];

		// Create all assignments
		for (int i = 0; i < oldAssignments.size(); i++) {
			Assignment a = oldAssignments.get(i);
			this.oldAssignments[i] = a;
			t1Assignments[i] = t1.getAssignmentAt(i);
			t2Assignments[i] = t2.getAssignmentAt(i);

			t1AssIDs.add(t1.getAssignmentAt(i).getUniqueId());
			t2AssIDs.add(t2.getAssignmentAt(i).getUniqueId());
		}

		LOGGER.log("Action: " + id + " - task split edit" + " - task: "
				+ task.getFullName());
	}

	// ##################################################################
	// ####################### UNDO-REDO METHODS ################################
	// ##################################################################

	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		// Set the old assignments
		for (int i = 0; i < oldAssignments.length; i++) {
			Assignment a = oldAssignments[i];
			a.getResource().addAssignment(a);
			task.addAssignment(a);
		}

		// Restore old data
		task.setCalendar(oldCalendar);
		task.setConstraint(oldConstraint);

		// Delete tasks on the level right below
		for (int i = task.getChildNumber() - 1; i > 0; i--) {
			task.deleteChild(task.getChildAt(i));
		}

		task.setData(oldData);
		task.changeCompletion(oldCompletion);
		task.setSplitted(false);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		// Add child, do not add dependency
		task.setSplitted(true);
		// Children are added without their default dependency; the saved dependency is added on
		// its own just below.
		task.addChild(t1, false);
		task.addChild(t2, false);

		try {
			Task.addDependency(dependency, false);
		} catch (CircularRelationshipException e) {
			e.printStackTrace();
			LOGGER.logException("Error:", e);
		}

		// Add assignments to new tasks
		int i = 0;
		// The parent's assignments fix how many part assignments are restored, so both part arrays
		// must be at least that long.
		for (Assignment a : task.getAssignments()) {
			Resource r = a.getResource();
			t1.addAssignment(t1Assignments[i]);
			r.addAssignment(t1Assignments[i]);

			t2.addAssignment(t2Assignments[i]);
			r.addAssignment(t2Assignments[i]);
			i++;
		}

		// Get rid of parent assignment
		while (task.getAssignments().size() > 0) {
			Assignment a = task.getAssignmentAt(0);
			Resource r = a.getResource();

			r.removeAssignment(a);
			task.removeAssignment(0);
		}

	}

	@Override
	public void deserialize(Company c, HashMap<Long, UniqueId> ids,
			UniqueIdContainer idContainer, User u) {
		// Find the parent task instance
		task = (Task) ids.get(taskUniqueId);
		if (task == null)
			task = c.getTaskForUniqueId(taskUniqueId);

		// Ensure we have the parent task
		if (task != null) {
			if (!Permission.canChangeTaskSchedule(u, task))
				return;
			
			// The task goes into the id map only after the permission check passes.
			ids.put(taskUniqueId, task);

			// split fills t1, t2 and dependency through setObjects, using the ids saved by this
			// edit.
			task.split(splitDate, this);

			// Add the task parts to the map
			ids.put(t1Id, t1);
			ids.put(t2Id, t2);

			idContainer.newElement(t1);
			idContainer.newElement(t2);

			// Add the task dependency
			ids.put(dependencyId, dependency);
			idContainer.newElement(dependency);

			// Update assignment ids
			for (int i = 0; i < t1.getAssignmentNumber(); i++) {
				Assignment a1 = t1.getAssignmentAt(i);
				ids.put(a1.getUniqueId(), a1);
				idContainer.newElement(a1);

				Assignment a2 = t2.getAssignmentAt(i);
				ids.put(a2.getUniqueId(), a2);
				idContainer.newElement(a2);
			}
		}
	}

	/**
	 * Execute the edit
	 */
	@Override
	public List<FailedSerializableEdit> execute(User u) {
		// The split has already been applied in deserialize; only a missing task is reported as a
		// failure.
		if (task != null) {
			return null;
		} else {
			List<FailedSerializableEdit> eds = new Vector<FailedSerializableEdit>();

			// Create a failed edit indicating that this object
			// could not be applied
			FailedSerializableEdit ed = new FailedSerializableEdit(
					"task split edit", actionId, "Task no longer exists.");
			eds.add(ed);

			return eds;
		}
	}

	@Override
	public void serialize() {
		task = null;
		oldData = null;
		oldAssignments = null;
		oldAssignmentsList = null;
		oldCalendar = null;
		oldConstraint = null;
		t1 = null;
		t2 = null;
		dependency = null;
		t1Assignments = null;
		t2Assignments = null;
	}

	// #################### SplitIDs interface methods ###################

	@Override
	public long getPart1Id() {
		return t1Id;
	}

	@Override
	public long getPart2Id() {
		return t2Id;
	}

	@Override
	public long getDependencyId() {
		return dependencyId;
	}

	@Override
	public long getPart1AssignmentId(int index) {
		return t1AssIDs.get(index).longValue();
	}

	@Override
	public long getPart2AssignmentId(int index) {
		return t2AssIDs.get(index).longValue();
	}

	@Override
	public void setObjects(Task t1, Task t2, Dependency d) {
		this.t1 = t1;
		this.t2 = t2;
		this.dependency = d;
	}
}
