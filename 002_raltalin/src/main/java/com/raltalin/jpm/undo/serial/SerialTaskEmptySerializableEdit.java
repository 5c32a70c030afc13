/*
 * Replays turning an empty child task into a non-empty one. Deserialize does the structural work:
 * it resolves the parent and checks the user's permission to change the structure. It then creates
 * the new task under its stored id, inserts it at the old child's position and deletes the old
 * child. Execute only reports the outcome, returning null or a one-item failure list when the
 * parent is null.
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
import java.util.Vector;

/**
 *  edit of conversion of an empty task to non empty task
 */
public class SerialTaskEmptySerializableEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;
	protected Task parent;
	protected long parentUniqueId;// id for deserialization
	private Task oldChild, newChild;
	private long oldUniqueId, newUniqueId; //id for deserialization
	private int childIndex;
	private String id, actionId;

	public SerialTaskEmptySerializableEdit(Task oldEmptyChild, Task newNoneEmptyChild,  String id) {
		this.id = id;
		this.oldChild = oldEmptyChild;
		this.newChild = newNoneEmptyChild;

		//ids for deserialization
		this.oldUniqueId = oldEmptyChild.getUniqueId();
		this.newUniqueId = newNoneEmptyChild.getUniqueId();
		this.parentUniqueId = oldEmptyChild.getParent().getUniqueId();
		// The old child must have a parent here, since the parent's id and the child's index are
		// both read through it.
		this.childIndex = oldEmptyChild.getParent().getChildIndex(oldEmptyChild);
		actionId = "";
	}



	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		parent = (Task) idHashMap.get(parentUniqueId);
		if (parent == null) {
			parent = company.getTaskForUniqueId(parentUniqueId);
			idHashMap.put(parentUniqueId, parent);
		}
		// Without a found parent or without permission, parent is set to null so that execute
		// reports the failure.
		if( parent != null && Permission.canChangeProjectStruct(currentUser, parent)) {
			oldChild = (Task) idHashMap.get(oldUniqueId);
			if(oldChild == null) {
				oldChild = company.getTaskForUniqueId(oldUniqueId);
				idHashMap.put(oldUniqueId, oldChild);
			}

			newChild = new Task(newUniqueId);
			uniqueIdContainer.newElement(newChild);
			idHashMap.put(newUniqueId, newChild);

			// The index is clamped to the child count; for example, index 5 with 3 children
			// inserts at 3, the end.
			if(parent.getChildNumber() < childIndex)
				childIndex = parent.getChildNumber();
			// Inserting before deleting keeps the position: with the old child at 2, the new one
			// inserted at 2 pushes it to 3, and deleting it leaves the new task at 2.
			parent.addChild(childIndex, newChild);

			if(oldChild != null)
				parent.deleteChild(oldChild);
		} else {
			parent = null;
		}
	}


	public List<FailedSerializableEdit> execute (User currentUser) {
		if(parent!= null) {
			return null;
		} else {
			Vector<FailedSerializableEdit> results = new Vector<FailedSerializableEdit>();
			results.add(new FailedSerializableEdit("convert empty task to non empty", actionId, "Parent task no longer exists."));
			return results;
		}
	}


	public void serialize () {
		this.oldChild = null;
		this.newChild = null;
		this.parent = null;
	}
}
