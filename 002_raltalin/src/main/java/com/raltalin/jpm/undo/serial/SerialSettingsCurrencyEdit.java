/*
 * Records a change of currency unit as an edit that can be shipped and replayed, keyed by a task's
 * unique id. serialize drops the Task reference. deserialize resolves the task through the shared
 * map or the company. execute uses that task to reach its company's root task and sets the
 * currency there, or returns one failure entry when the task is gone.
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

public class SerialSettingsCurrencyEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Task project;
	private long taskUniqueId;
	private String newValue;
	/**
	 * The project name is kept as the label for a failure report; the id argument is not stored.
	 */
	private String actionId;

	public SerialSettingsCurrencyEdit(Task project, String oldValue, String newValue, String id) {
		super();
		this.project = project;
		this.taskUniqueId = project.getUniqueId();
		this.newValue = newValue;
		this.actionId = project.getName();
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		project = (Task) uniqueIdMap.get(taskUniqueId);
		// A company search runs only on a map miss, and its result is cached under the task id.
		if (project == null) {
			project = topLevelConstruct.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, project);
		}
	}

	public void serialize() {
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			// The currency is set on the company's root task, not on the task itself; the resolved
			// task only provides the path to its company.
			project.getCompany().getRootTask().setCurrencyUnit(newValue);
		} else {
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("project currency edit", actionId, "Task no longer exists."));
			return failedList;
		}
		return null;
	}


}
