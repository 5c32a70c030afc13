/*
 * Records splitting a task into two parts at a date so the split can be replayed. The constructor
 * keeps the state from before the split, which is passed in, and reads the state after it from the
 * task. It also keeps the new part t1, the dependency between the parts and the ids of t1's
 * assignments. Unlike the other edits, the work happens in deserialize. There task.splitPart
 * receives this object as SplitPartIDs, which exposes the recorded ids and accepts the new part
 * and dependency through setObjects. deserialize then registers t1, the dependency and t1's
 * assignments in the id map and the new-element container.
 */
package com.raltalin.jpm.undo.serial;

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
import com.raltalin.jpm.undo.SplitPartIDs;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialTaskPartSplitEdit implements SerializableEdit, SplitPartIDs {

    private static final long serialVersionUID = 1L;

    private Task task;

    private long taskUniqueId;

    private Date splitDate;

    private double oldCompletion;

    private ActualWorkingData oldData;

    private Constraint oldConstraint;

    private double newCompletion;

    private ActualWorkingData newData;

    private Constraint newConstraint;

    public Task t1;

    public long t1Id;

    public Dependency dependency;

    public long dependencyId;

    public Vector<Long> t1AssIDs = new Vector<Long>();

    private Assignment[] t1Assignments;

    public SerialTaskPartSplitEdit(Task t, Date splitDate, ActualWorkingData oldData, double oldCompletion,
            Constraint oldConstraint, Task t1, Dependency d, String id) {
        this.task = t;
        this.taskUniqueId = task.getUniqueId();
        this.splitDate = splitDate;
        this.t1 = t1;
        this.t1Id = t1.getUniqueId();
        this.dependency = d;
        this.dependencyId = d.getUniqueId();
        this.oldData = oldData;
        this.oldCompletion = oldCompletion;
        this.oldConstraint = oldConstraint;
        this.newData = task.getData();
        this.newCompletion = task.getCompletion();
        this.newConstraint = task.getConstraint();
        // Ids go into t1AssIDs by position, so with two assignments getPart1AssignmentId(0) and
        // (1) return the first and second ids in t1's order at construction.
        t1Assignments = new Assignment[t1.getAssignmentNumber()];
        for (int i = 0; i < t1.getAssignmentNumber(); i++) {
            t1AssIDs.add(t1.getAssignmentAt(i).getUniqueId());
            t1Assignments[i] = t1.getAssignmentAt(i);
        }
    }

    public long getPart1Id() {
        return t1Id;
    }

    public long getDependencyId() {
        return dependencyId;
    }

    /**
     * An index at or beyond the recorded assignment count makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public long getPart1AssignmentId(int index) {
        return t1AssIDs.elementAt(index);
    }

    public void setObjects(Task t1, Dependency d) {
        this.t1 = t1;
        this.dependency = d;
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Get task.
        task = (Task) maps.get(taskUniqueId);
        if (task == null) {
            task = company.getTaskForUniqueId(taskUniqueId);
            maps.put(taskUniqueId, task);
        }
        if (task != null) {
            // Without schedule permission nothing is split or registered; since execute returns
            // null, no failure is reported either.
            if (!Permission.canChangeTaskSchedule(user, task))
                return;
            task.splitPart(splitDate, this);
            // t1 and dependency are read from the fields after splitPart returns; after serialize
            // they are null unless setObjects filled them during the split.
            maps.put(t1Id, t1);
            newElements.newElement(t1);

            maps.put(dependencyId, dependency);
            newElements.newElement(dependency);

            // Each assignment of the resulting t1 is mapped under its own unique id so later edits
            // in the same replay can resolve it.
            for (int i = 0; i < t1.getAssignmentNumber(); i++) {
                Assignment ass = t1.getAssignmentAt(i);
                maps.put(ass.getUniqueId(), ass);
                newElements.newElement(ass);
            }
        }
    }

    /**
     * The split was already applied in deserialize, so nothing remains to do and no failure list
     * is returned.
     */
    public List<FailedSerializableEdit> execute(User user) {
        return null;
    }

    /**
     * Ids, the split date, both completions and the new data and constraint are kept for replay;
     * only the object references listed here are dropped.
     */
    public void serialize() {
    	task = null;
    	oldData = null;
    	oldConstraint = null;
    	t1 = null;
    	dependency = null;
    	t1Assignments = null;
    }
}
