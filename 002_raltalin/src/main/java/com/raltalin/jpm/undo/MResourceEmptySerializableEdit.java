/*
 * Replaces one material resource with a new one that has a recorded unique id, keeping its place
 * in the company's material-resource list. The constructor captures both unique ids and the old
 * resource's index. serialize then drops the object references, and deserialize rebuilds the
 * change against a company: it resolves the old resource, creates and registers the new
 * MaterialResource, inserts it at the recorded index and removes the old one. The model changes
 * only in deserialize.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialMResourceEmptySerializableEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

public class MResourceEmptySerializableEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Resource oldResource;
	private long oldResourceUniqueId;
	private Resource newResource;
	private long newResourceUniqueId;
	/**
	 * The old resource's position in its owner's material list, later used as the insertion point
	 * for the replacement.
	 */
	private int oldIndex;
	private Company company;
	private String id;
	
	public MResourceEmptySerializableEdit(Resource oldResource, Resource newResource, String actionId) {
		this.oldResource = oldResource;
		this.newResource = newResource;
		oldResourceUniqueId = oldResource.getUniqueId();
		newResourceUniqueId = newResource.getUniqueId();
		id = actionId;
		oldIndex = oldResource.getOwner().getMaterialResourceIndex(oldResource);
		LOGGER.log("Action: " + id + " - material resource empty serializable edit - resource: " + newResource.getName());
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialMResourceEmptySerializableEdit(oldResource, newResource, id);
	}

	public void undo() throws CannotUndoException {}

	public void redo() throws CannotUndoException {}
	
	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}
	
	public void serialize() {
		oldResource = null;
		newResource = null;
		company = null;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> idMap, UniqueIdContainer uidContainer, User user) {
		this.company = company;
		// Without the right to add material resources nothing is resolved or changed, although
		// company has already been stored.
		if (!Right.canAddMaterialResources(user)) return;
		
		oldResource = (Resource) idMap.get(oldResourceUniqueId);
		if (oldResource == null) {
			oldResource = company.getMaterialResourceForUniqueId(oldResourceUniqueId);
			idMap.put(oldResourceUniqueId, oldResource);
		}
		newResource = new MaterialResource(newResourceUniqueId);
		// The new resource is registered in uidContainer and idMap under its recorded id, so later
		// edits in the same replay can find it.
		uidContainer.newElement(newResource);
		idMap.put(newResourceUniqueId, newResource);
		// Clamps the stored index to the current count. For example, index 5 with only 3 material
		// resources becomes 3.
		if (company.getMaterialResourcesNumber()<oldIndex) oldIndex = company.getMaterialResourcesNumber();
		// The new resource is added before the old one is removed.
		company.addResource(oldIndex, newResource);
		// If the old resource could not be found, only the new one is added.
		if (oldResource != null) {
			company.removeResource(oldResource);
		}
	}
}
