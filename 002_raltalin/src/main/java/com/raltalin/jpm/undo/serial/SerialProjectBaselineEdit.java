/*
 * Replays saving a project baseline at a given index and setting its description. deserialize
 * resolves the task by unique id. execute first saves the baseline at that index and then
 * describes the baseline found there, or else reports that the project is gone.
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

public class SerialProjectBaselineEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private long taskUniqueId;
	private Task task; //transient
	private String newDescription;
	private String actionId;
	private int baselineIndex;
	private String id;

	public SerialProjectBaselineEdit(Task task, int baselineIndex, String newDescription, String id) {
		this.task = task;
		taskUniqueId = task.getUniqueId();
		this.baselineIndex = baselineIndex;
		this.newDescription = newDescription;
		this.id = id;
		// The description also serves as the label of a failure entry.
		actionId = newDescription;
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
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		List<FailedSerializableEdit> fails = null;
		if (task != null) {
			// The save happens before the lookup, so the description is set on whatever baseline
			// sits at this index after saving.
			task.saveBaselineAt(baselineIndex);
    		task.getProjectBaselineAt(baselineIndex).setDescription(newDescription);
    	} else {
			fails = new Vector<FailedSerializableEdit>();
			fails.add(new FailedSerializableEdit("Project baseline edit", actionId, "Project no longer exists."));
		}	
		return fails;
	}


}
