/*
 * Replaces a human resource with a new, empty one at the same list position when a serialized edit
 * is replayed; local undo and redo do nothing. The constructor records the unique ids of both
 * resources and the old resource's index among its owner's human resources. deserialize does all
 * the work: it resolves the old resource, builds a HumanResource carrying the recorded new id,
 * registers it with the container and uniqueIdMap, inserts it at the recorded index and removes
 * the old one. That leaves nothing for execute.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialHResourceEmptySerializableEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

/**
 * <p>
 * Title : HResourceEmptySerializableEdit
 * </p>
 * 
 */
public class HResourceEmptySerializableEdit extends AbstractUndoableEdit
		implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Resource oldResource;
	private long oldResourceUniqueId;
	private Resource newResource;
	private long newResourceUniqueId;
	/**
	 * The position of oldResource in its owner's human-resource list when the edit was built;
	 * deserialize reuses it as the insertion index.
	 */
	private int oldIndex;
	private Company company;
	private String id;

	public HResourceEmptySerializableEdit(Resource oldResource, Resource newResource, String id) {
		this.oldResource = oldResource;
		this.newResource = newResource;
		this.oldResourceUniqueId = oldResource.getUniqueId();
		this.newResourceUniqueId = newResource.getUniqueId();
		this.id = id;
		this.oldIndex = oldResource.getOwner().getHumanResourceIndex(
				oldResource);
		LOGGER.log("Action: " + id
				+ " - human resource empty serializable edit - resource: "
				+ oldResource.getName());
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialHResourceEmptySerializableEdit(oldResource, newResource, id);
	}

	/**
	 * super.undo is not called, so this edit never throws and changes no state when undone or
	 * redone.
	 */
	public void undo() throws CannotUndoException {
	}

	public void redo() throws CannotUndoException {
	}

	public void deserialize(Company company,
			HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container,
			User user) {
		this.company = company;
		// Without the right to add human resources, nothing is created or removed, although
		// company has already been stored.
		if (!Right.canAddHumanResources(user)) {
			return;
		}
		
		// restore original old resource by its uniqueId
		oldResource = (Resource) uniqueIdMap.get(oldResourceUniqueId);
		if (oldResource == null) {
			oldResource = company.getHumanResourceForUniqueId(oldResourceUniqueId);
			uniqueIdMap.put(oldResourceUniqueId, oldResource);
		}
		
		// create the new empty resource with its uniqueId at the old position
		newResource = new HumanResource(newResourceUniqueId);
		container.newElement(newResource);
		uniqueIdMap.put(newResourceUniqueId, newResource);
		// For example, a recorded index of 5 with only 3 resources now present becomes 3, so the
		// new resource is appended at the end rather than inserted out of range.
		if (company.getHumanResourcesNumber() < oldIndex) { // clamp to current size
			oldIndex = company.getHumanResourcesNumber();
		}
		// Inserting before removing pushes the old resource from oldIndex to oldIndex + 1, so once
		// it is removed the new resource sits exactly where the old one was.
		company.addResource(oldIndex, newResource);
		// If the old resource can no longer be found, the new empty resource is still added and
		// nothing is removed.
		if (oldResource != null) {
			company.removeResource(oldResource);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}

	public void serialize() {
		oldResource = null;
		newResource = null;
		company = null;
	}
}
