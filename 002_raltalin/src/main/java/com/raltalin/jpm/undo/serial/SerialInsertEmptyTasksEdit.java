/*
 * Replays the insertion of a new, empty child task under an existing parent. All the work happens
 * in deserialize: it resolves the parent by unique id, checks that the user may change the project
 * structure, then builds a fresh task with the recorded child id, registers it and attaches it.
 * execute has nothing left to do.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialInsertEmptyTasksEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private Task parent; //transient
	private long parentUniqueId;
	private Task child; //transient
	private long childUniqueId;
	private String id;

	public SerialInsertEmptyTasksEdit(Task parent, Task child, String id) {
		this.parent = parent;
		this.child = child;
		this.id = id;
		parentUniqueId = parent.getUniqueId();
		childUniqueId = child.getUniqueId();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		parent = (Task) uniqueIdMap.get(parentUniqueId);
		if (parent == null) {
			parent = company.getTaskForUniqueId(parentUniqueId);
			uniqueIdMap.put(parentUniqueId, parent);
		}
		if (parent != null) {
			if (!Permission.canChangeProjectStruct(user, parent)) {
				// Clearing the parent on refusal means no child is created or attached.
				parent = null;
				return;
			}		
			// The child is rebuilt from its id alone, so it keeps the same unique id it had when
			// recorded. It is registered in the container and the id map so later edits in the
			// batch can find it.
			Task cln = new Task(childUniqueId);
			child = cln;
			container.newElement(cln);
			uniqueIdMap.put(childUniqueId, cln);
			parent.addChild(cln, false);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}

	public void serialize() {
		parent = null;
		child = null;		
	}

}
