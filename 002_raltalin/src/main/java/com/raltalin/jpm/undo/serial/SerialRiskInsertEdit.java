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
import java.util.List;

/**
 * Records insertion of a risk into a task. The risk object itself travels with the edit, unlike
 * the other edits that carry only ids.
 */
public class SerialRiskInsertEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private int index;
	private Task task;
	private long taskUniqueId;
	private Risk risk;
	private String id;

	public SerialRiskInsertEdit(Task task, Risk risk, int index, String id) {
		super();
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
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
		if (task != null) {
			// The insertion happens during deserialization, not in execute(), so the new risk is
			// in the map before later edits in the batch look it up.
			task.addRiskAt(index, risk);
			// Registering the id lets later edits in the same batch find this risk without
			// searching the company.
			uniqueIdMap.put(risk.getUniqueId(), risk);
			idContainer.newElement(risk);
		}
	}

	public void serialize() {
		task = null;
		// clean up the risk to remove resolved information and get it ready for serialization
		Risk newRisk = (Risk) risk.clone(risk.getOwner().getIdGenerator(), false);
		risk = newRisk;
	}

	public List<FailedSerializableEdit> execute(User user) {
		//all processing done in deserialize method
		return null;
	}

}
