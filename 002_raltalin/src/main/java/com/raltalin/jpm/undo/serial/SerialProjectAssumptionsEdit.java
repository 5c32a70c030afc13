/*
 * Replays a change to a project's assumptions text, where the project is a task. deserialize finds
 * the task again by unique id after serialize has cleared it. execute then writes the new text or
 * returns one failure saying the project no longer exists.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialProjectAssumptionsEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private long taskUniqueId;
	private Task task; //transient
	private String oldAssumptions;
	private String newAssumptions;
	private String actionId;
	private String id;

	public SerialProjectAssumptionsEdit(Task task, String oldAssumptions, String newAssumptions, String id) {
		this.task = task;
		taskUniqueId = task.getUniqueId();
		this.oldAssumptions = oldAssumptions;
		this.newAssumptions = newAssumptions;
		this.id = id;
		// The new text doubles as the identifier shown in a failure entry, since no other label
		// for the project is stored.
		actionId = newAssumptions;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		task = (Task) uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}
	}
	
	public void serialize() {
		task = null;
		// serialize also clears the old text, so only the unique id and the new text remain for
		// the replay.
		oldAssumptions = null;
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		List<FailedSerializableEdit> fails = null;
		// No permission is checked before the text is written; only a missing task stops the
		// change.
		if (task != null) {
    		task.setAssumptions(newAssumptions);
    	} else {
			fails = new Vector<FailedSerializableEdit>();
			fails.add(new FailedSerializableEdit("Project assumption edit", actionId, "Project no longer exists."));
		}	
		return fails;
	}


}
