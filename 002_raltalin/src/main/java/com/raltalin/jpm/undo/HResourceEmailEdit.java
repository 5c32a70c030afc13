/*
 * Records a change to a human resource's email so it can be undone, redone and replayed on another
 * copy of the company data. serialize drops the object reference and keeps the unique id and both
 * values. deserialize re-binds the resource through uniqueIdMap or the company, and then execute
 * writes the new email if the user may change that resource's other data.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialHResourceEmailEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 
 * <p>
 * Title : HResourceEmailEdit
 * </p>
 * 
 */
public class HResourceEmailEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private HumanResource resource;
	private String oldEmail;
	private String newEmail;
	private String id;

	public HResourceEmailEdit(HumanResource resource, String oldEmail,
			String newEmail, String id) {
		this.resource = resource;
		// The id is kept apart from resource because serialize nulls resource, and deserialize
		// needs this id to find it again.
		this.uniqueId = resource.getUniqueId();
		this.oldEmail = oldEmail;
		this.newEmail = newEmail;
		this.id = id;
		LOGGER.log("Action: " + id
				+ " - human resource email changed - resource: "
				+ resource.getName() + " - old: " + oldEmail + " new value: "
				+ newEmail);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialHResourceEmailEdit(resource, oldEmail, newEmail, id);
	}

	public void undo() throws CannotUndoException {
		// AbstractUndoableEdit throws CannotUndoException here when the edit cannot be undone, so
		// the old email is only restored after that check passes.
		super.undo();
		resource.setEmail(oldEmail);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		resource.setEmail(newEmail);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer container, User user) {
		resource = (HumanResource) uniqueIdMap.get(uniqueId);
		if (resource == null) {
			// On a miss in the map the company is searched, and the result is cached so later
			// edits naming the same id reuse it.
			resource = company.getHumanResourceForUniqueId(uniqueId);
			uniqueIdMap.put(uniqueId, resource);
		}
	}

	public void serialize() {
		resource = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (resource != null) {
			if (!Permission.canChangeHumanResourcesOtherData(user, resource)) {
				// A denied permission returns null just like success, so no failure is reported;
				// an unresolved resource also falls through to null.
				return null;
			}
			resource.setEmail(newEmail);
		}
		return null;
	}
}
