/*
 * Records renaming a resource, with undo, redo and replay. Undo and redo set the old or the new
 * name on the held resource. Serialize clears the resource and the old name, so only the unique id
 * and the new name travel. Deserialize resolves the resource by unique id, first from the shared
 * map and then from the company, and caches what it finds in the map. Execute applies the new name
 * after the rename permission check for the resource's kind.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialResourceNameEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceNameEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private Resource resource;
	private String oldName;
	private String newName;
	private String id;
	public ResourceNameEdit(Resource resource, String oldName, String newName, String id) {
		this.resource = resource;
		this.uniqueId = resource.getUniqueId();
		this.oldName = oldName;
		this.newName = newName;
		this.id = id;
		LOGGER.log("Action: " + id + " - resource name edit - resource: " + resource.getName() + 
				" - old: " + oldName + " new: " + newName);
	}
	public SerializableEdit createSerializableEdit() {
		return new SerialResourceNameEdit(resource, oldName, newName, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		resource.setName(oldName);
	}
	public void redo() throws CannotRedoException {
		super.redo();
		resource.setName(newName);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer container, User user) {
		resource = (Resource) map.get(uniqueId);
		if (resource == null) {
			resource = company.getResourceForUniqueId(uniqueId);
			// The company lookup is cached in the map, so later edits for the same id skip the
			// company search.
			map.put(uniqueId, resource);
		}
	}

	@Override
	public void serialize() {
		resource = null;
		oldName = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// A missing resource is ignored without a failure record, and a resource of neither
		// subtype is renamed without a permission check.
		if (resource != null) {
			if (resource instanceof HumanResource) {
				// A denied permission returns null, the same as success, so the caller cannot tell
				// the two apart.
				if (!Permission.canChangeHumanResourcesName(user, resource)) {
					return null;
				}
			}
			else if (resource instanceof MaterialResource) {
				if (!Permission.canChangeMaterialResourcesName(user, resource)) {
					return null;
				}
			}
			resource.setName(newName);
		}
		return null;
	}
}
