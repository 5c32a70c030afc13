package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.ActualWorkingData;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;
import com.raltalin.jpm.undo.SplitIDs;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Records a task split so it can be replayed elsewhere; only the ids survive serialize(), and the
 * part tasks, dependency and assignments are rebuilt when the edit is deserialized.
 */
public class SerialTaskSplitEdit
		implements SerializableEdit, SplitIDs
{

	private static final long			serialVersionUID	= 1L;
	private Task						task;
	private long						taskUniqueId;
	private Date						splitDate;
	private double						oldCompletion;
	private ActualWorkingData			oldData;
	private Assignment[]				oldAssignments;
	private CalendarManager				oldCalendar;
	private Constraint					oldConstraint;
	private String						id;
	public Task							t1;
	public Task							t2;
	public long							t1Id;
	public long							t2Id;
	public Dependency					dependency;
	public long							dependencyId;
	private Assignment[]				t1Assignments;
	private Assignment[]				t2Assignments;
	public Vector<Long>					t1AssIDs			= new Vector<Long>();
	public Vector<Long>					t2AssIDs			= new Vector<Long>();
	private String						actionId;

	public SerialTaskSplitEdit(Task me, Date splitAt,
			Task part1, Task part2, Dependency dep,
			List<Assignment> assnmnts, String id)
	{
		System.out.println("create split at: " + splitAt);

		task = me;
		actionId = task.getName();
		taskUniqueId = me.getUniqueId();
		splitDate = splitAt;
		t1 = part1;
		t2 = part2;
		t1Id = t1.getUniqueId();
		t2Id = t2.getUniqueId();
		dependency = dep;
		dependencyId = dependency.getUniqueId();
		this.id = id;

		oldData = me.getData();
		oldCalendar = me.getCalendar();
		oldCompletion = me.getCompletion();
		oldConstraint = me.getConstraint();

		oldAssignments = new Assignment[assnmnts.size()];
		t1Assignments = new Assignment[assnmnts.size()];
		t2Assignments = new Assignment[assnmnts.size()];
		// Assumes each part task holds at least as many assignments as the list passed in, indexed
		// in the same order, since part1 and part2 are read by the same index i.
		for (int i = 0; i < assnmnts.size(); i++)
		{
			Assignment a = (Assignment) assnmnts.get(i);
			oldAssignments[i] = a;
			t1Assignments[i] = part1.getAssignmentAt(i);
			t2Assignments[i] = part2.getAssignmentAt(i);
			// Assignment ids are kept as plain longs so the part assignments can be re-created
			// with the same ids after the object references are dropped.
			t1AssIDs.add(part1.getAssignmentAt(i).getUniqueId());
			t2AssIDs.add(part2.getAssignmentAt(i).getUniqueId());
		}
	}
	
	/**
	 * Returns unique id integer for first split part.
	 * @return Unique id.
	 */
	public long getPart1Id()
	{
		return t1Id;
	}
	
	/**
	 * Returns unique id integer for second split part.
	 * @return Unique id.
	 */
	public long getPart2Id()
	{
		return t2Id;
	}
	
	/**
	 * Returns unique id integer for dependency between split parts.
	 * @return Unique id.
	 */
	public long getDependencyId()
	{
		return dependencyId;
	}
	
	/**
	 * Returns unique id integer for split part 1 task assignment.
	 * @param i Index to assignment.
	 * @return Unique id.
	 */
	public long getPart1AssignmentId(int i)
	{
		return t1AssIDs.elementAt(i);
	}
	
	/**
	 * Returns unique id integer for split part 2 task assignment.
	 * @param i Index to assignment.
	 * @return Unique id.
	 */
	public long getPart2AssignmentId(int i)
	{
		return t2AssIDs.elementAt(i);
	}
	
	/**
	 * Sets the temporary object instances that are used for processing
	 * when the edit is stored server side.
	 * @param t1 Task part 1.
	 * @param t2 Task part 2.
	 * @param dep Temporary dependency instance.
	 */
	public void setObjects(Task t1, Task t2, Dependency dep)
	{
		this.t1 = t1;
		this.t2 = t2;
		this.dependency = dep;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> hash, UniqueIdContainer parser, User user)
	{
		// A task already resolved by an earlier edit in the same batch comes from the hash first,
		// so all edits share one instance.
		task = (Task) hash.get(taskUniqueId);
		if (task == null)
		{
			task = company.getTaskForUniqueId(taskUniqueId);
		}
		if (task != null)
		{
			if (!Permission.canChangeTaskSchedule(user, task))
				return;

			hash.put(taskUniqueId, task);
			// Splitting passes this edit as SplitIDs, so the new parts can reuse the stored ids;
			// t1, t2 and dependency must be set before the hash registration below reads them.
			task.split(splitDate, this);
			hash.put(t1Id, t1);
			hash.put(t2Id, t2);
			parser.newElement(t1);
			parser.newElement(t2);
			hash.put(dependencyId, dependency);
			parser.newElement(dependency);
			// Both parts are walked with one index, so part 2 must hold at least as many
			// assignments as part 1.
			for (int i = 0; i < t1.getAssignmentNumber(); i++)
			{
				Assignment a = t1.getAssignmentAt(i);
				hash.put(a.getUniqueId(), a);
				parser.newElement(a);
				a = t2.getAssignmentAt(i);
				hash.put(a.getUniqueId(), a);
				parser.newElement(a);
			}
		}
	}

	/**
	 * @return Vector
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(User)
	 */
	@SuppressWarnings("unchecked")
	public List<FailedSerializableEdit> execute(final User user)
	{
		// The split is applied during deserialize, or refused there to a user who may not change
		// the task's schedule, so a resolved task here leaves nothing to do.
		if (task != null)
		{
			// THE SPLIT ALREADY HAPPENED ONCE IT
			// GOT DESERIALIZED
			return null;
		}
		Vector v = new Vector();
		v.add(new FailedSerializableEdit("task split edit", actionId, "Task no longer exists."));
		return v;
	}

	/**
	 * Drops every object reference so only ids, the split date and the names remain for transfer.
	 */
	public void serialize()
	{
		task = null;
		oldData = null;
		oldAssignments = null;
		oldCalendar = null;
		oldConstraint = null;
		t1 = null;
		t2 = null;
		dependency = null;
		t1Assignments = null;
		t2Assignments = null;
	}
}
