/*
 * Records inserting a risk into a task at a given position. Undo removes whatever sits at that
 * index and redo puts the stored risk back there, so both depend on the task's risk list being
 * unchanged in between. On replay, the insertion happens in deserialize rather than execute: it
 * finds the task, checks permission, adds the risk, and registers the risk in the shared map and
 * the id container.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialRiskInsertEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskInsertEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator{

    private static final long serialVersionUID = 1L;

	private Task task;
	private long taskUniqueId;
	private Risk risk;
	private int index;
	
    private String id;	
	
	public RiskInsertEdit(Task task, Risk risk, int index, String id) {
		this.task = task;
		taskUniqueId = task.getUniqueId();
		this.risk = risk;
		this.index = index;
		this.id = id;
		
		LOGGER.log("Action: "+id+" - risk inserted - "+risk.getDescription());
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialRiskInsertEdit(task, risk, index, id);
	}
	
	public void undo() throws CannotUndoException{
		super.undo();
		task.removeRiskAt(index);
	}
	
	public void redo() throws CannotRedoException{
		super.redo();
		task.addRiskAt(index, risk);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		task = (Task)uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}
		if (task != null) {
			if (!Permission.canChangeProjectInfo(user, task))
				return;
			task.addRiskAt(index, risk);
			uniqueIdMap.put(risk.getUniqueId(), risk);
			idContainer.newElement(risk);
		}
	}

	@Override
	public void serialize() {
		task = null;
		// Replaces the live risk with the object clone returns, built with the owner's id
		// generator; this must run while the risk still has an owner.
		risk = (Risk)risk.clone(risk.getOwner().getIdGenerator(), false);
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}
}
