/*
 * Records a change to a human resource's phone number so it can be undone, redone and replayed on
 * another copy of the company data. The unique id and both numbers survive serialize, which drops
 * the object. deserialize re-binds the object through the shared uniqueIdMap or the company.
 * execute sets the new number if the user may change that resource's other data.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialHResourcePhoneNoEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 
 * <p>
 * Title : HResourcePhoneNoEdit
 * </p>
 * 
 */
public class HResourcePhoneNoEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private HumanResource resource;
	private String oldPhoneNo;
	private String newPhoneNo;
	private String id;

	public HResourcePhoneNoEdit(HumanResource resource, String oldPhoneNo,
			String newPhoneNo, String id) {
		this.resource = resource;
		// Captured up front because serialize nulls resource, and deserialize relies on this id
		// alone to look it up again.
		this.uniqueId = resource.getUniqueId();
		this.oldPhoneNo = oldPhoneNo;
		this.newPhoneNo = newPhoneNo;
		this.id = id;
		LOGGER.log("Action: " + id
				+ " - human resource phone changed - resource: "
				+ resource.getName() + " - old: " + oldPhoneNo
				+ " new value: " + newPhoneNo);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialHResourcePhoneNoEdit(resource, oldPhoneNo, newPhoneNo, id);
	}

	public void undo() throws CannotUndoException {
		// The superclass call throws CannotUndoException when undo is not permitted, which stops
		// the old number being written.
		super.undo();
		resource.setPhoneNo(oldPhoneNo);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		resource.setPhoneNo(newPhoneNo);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer container, User user) {
		resource = (HumanResource) uniqueIdMap.get(uniqueId);
		if (resource == null) {
			// A map miss falls back to the company, and the result is cached so other edits with
			// this id reuse it.
			resource = company.getHumanResourceForUniqueId(uniqueId);
			uniqueIdMap.put(uniqueId, resource);
		}
	}

	public void serialize() {
		resource = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (resource != null) {
			// Permission refusal and an unresolved resource both end in null, the same as success,
			// so neither is reported as a failure.
			if (!Permission.canChangeHumanResourcesOtherData(user, resource)) {
				return null;
			}
			resource.setPhoneNo(newPhoneNo);
		}
		return null;
	}
}
