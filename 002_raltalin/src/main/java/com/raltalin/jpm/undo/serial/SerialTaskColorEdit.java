/*
 * Records a change of a task's bar colour so the change can be stored and replayed. The
 * constructor keeps the task and its id; serialize drops the task reference; deserialize finds the
 * task again by that id; execute applies the new colour. Execute returns null on success, or a
 * one-item failure list when the task could not be found.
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

/** edit of a task color
 */

public class SerialTaskColorEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private Integer oldColor;
	private Integer newColor;

	private String id, actionId;

	public SerialTaskColorEdit (Task task, Integer oldColor, Integer newColor, String id) {

		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldColor = oldColor;
		this.newColor = newColor;

		this.id = id;
		// A null new colour gives the label "defaultColor"; otherwise the label is the number's
		// text, so 255 becomes "255".
		actionId =  (newColor == null) ? "defaultColor" : newColor.toString();
	}


	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		// The shared id map is checked first, then the company; a task missing from both leaves
		// task null, so execute returns a failure instead of changing a colour.
		task = (Task) idHashMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idHashMap.put(taskUniqueId, task);
		}
	}


	public void serialize () {
		task = null;
	}

	public List<FailedSerializableEdit> execute (User currentUser) {
		if(task != null) {
			task.setBarColor( newColor );
			return null;
		} else {
			Vector<FailedSerializableEdit> results = new Vector<FailedSerializableEdit>();
			results.add(new FailedSerializableEdit("task color edit", actionId, "Task no longer exists."));
			return results;
		}
	}
}
