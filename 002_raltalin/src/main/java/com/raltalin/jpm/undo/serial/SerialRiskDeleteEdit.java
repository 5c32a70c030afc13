/*
 * Records the removal of a risk from a task as an edit that can be shipped and replayed. serialize
 * clears both object references and keeps the task and risk unique ids. deserialize resolves the
 * task through the id map or the company, then finds the risk by scanning that task's risk list.
 * execute deletes the risk from the task, or returns a failure list if either object was not
 * found.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SerialRiskDeleteEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private long riskUniqueId;
	/**
	 * Position given at construction; execute does not use it and removes by the risk's current
	 * index.
	 */
	private int index;
	private Task task;
	private Risk risk;
	private String actionId;
	private String id;

	public SerialRiskDeleteEdit(Task task, Risk risk, int index, String id) {
		super();
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.riskUniqueId = risk.getUniqueId();
		// The description is captured at construction so a failure can still name the risk once
		// the reference is gone.
		this.actionId = risk.getDescription();
		this.risk = risk;
		this.index = index;
		this.id = id;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		// task is sent to server using unique id to make it easy to
		// find when re-loading.
		task = (Task) uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = topLevelConstruct.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}
		// The risk is searched for only inside the resolved task, so a risk that has moved to
		// another task is not found here.
		if (task != null) {
			//find the risk again
			for (Iterator it = task.getRisks().iterator(); it.hasNext(); ) {
				Risk thisRisk = (Risk) it.next();
				// The first risk whose unique id matches is taken; with no match the field keeps
				// its value, which is null after serialize.
				if (thisRisk.getUniqueId() == riskUniqueId) {
					this.risk = thisRisk;
					break;
				}
			}
		}
	}

	public void serialize() {
		this.risk = null;
		this.task = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (task != null && risk != null) {
			// The index is looked up again at execution time, because earlier replayed edits may
			// have shifted the list since construction.
			task.removeRiskAt(task.getRiskIndex(risk));
		} else {
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("risk delete", actionId, "Risk no longer exists."));
			return failedList;
		}
		return null;
	}

}
