/*
 * Records the deletion of a child task and replays it. The constructor captures the parent, the
 * child, the dependencies and the assignments; serialize drops all these references. Deserialize
 * finds the child again by id and takes its current parent. Execute removes the child from that
 * parent, or reports a failure when either one is missing.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/** editing of deletion of task
 */

public class SerialTaskDeleteEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private Task parent, child, partChild;
	private int partChildIndex, index;
	private List<Dependency> predecessors, successors;
	private List<Assignment> assignments;
	private String id, actionId;
	private long childUniqueId; //for deserialization
	private boolean parentWasSplitted;

	public SerialTaskDeleteEdit (Task parent, Task child, int index,List<Dependency> predecessors, List<Dependency> successors, List<Assignment> assignments, String id) {
		this.parent = parent;
		this.parentWasSplitted = parent.isSplitted();
		// For a split parent with exactly two children, the other child's index is 1 minus the
		// deleted one's: deleting child 0 keeps child 1, and deleting child 1 keeps child 0.
		if(parentWasSplitted && parent.getChildNumber() == 2) {
			this.partChildIndex = 1 - parent.getChildIndex(child); //index for the remaining child when removing a task from a span
			this.partChild = parent.getChildAt(partChildIndex);

		}
		this.child = child;
		this.index = index;
		this.predecessors = predecessors;
		this.successors = successors;
		this.assignments = assignments;

		this.id = id;
		// The child's name is kept as the label for failure messages, because the child reference
		// is cleared on serialize.
		this.actionId = child.getName();

		this.childUniqueId = child.getUniqueId();
	}



	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		// The parent comes from the child's current position, not from stored data, and the found
		// child is not put in the shared id map.
		child = (Task) idHashMap.get(childUniqueId);
		if (child == null) {
			child = company.getTaskForUniqueId(childUniqueId);
		}
		if(child != null){
			parent = child.getParent();
		}
	}

	public List<FailedSerializableEdit> execute (User currentUser) {
		if(parent != null && child != null) {
			parent.deleteChild(child );
			return null;
		} else {
			Vector<FailedSerializableEdit> results = new Vector<FailedSerializableEdit>();
			results.add(new FailedSerializableEdit("Task delete", actionId, "Task no longer exists."));
			return results;
		}
	}


	public void serialize () {
		parent = null;
		partChild = null;
		child = null;
		predecessors = null;
		successors = null;
		assignments = null;
	}
}
