/*
 * Records a change of one indexed additional field on a resource for undo, redo and replay. The
 * index picks the field slot, and undo and redo write oldField or newField into that same slot.
 * For replay, serialize keeps only the resource's unique id, deserialize resolves it through the
 * shared map or the company's resources, and execute writes newField.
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
import com.raltalin.jpm.undo.serial.SerialResourceAdditionalFieldEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceAdditionalFieldEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private Resource resource;
	private String oldField;
	private String newField;
	/**
	 * Position passed unchanged to setFieldAt on every apply; this class does no range check on
	 * it.
	 */
	private int index;
	private String id;
	
	
	/**
	 * Costruttore di ResourceAdditionalFieldEdit
	 *
	 * @param resource
	 * @param oldField
	 * @param newField
	 * @param index
	 * @param id
	 */
	public ResourceAdditionalFieldEdit(Resource resource, String oldField, String newField, int index, String id) {
		
		this.resource = resource;
		this.uniqueId = resource.getUniqueId();
		this.oldField = oldField;
		this.newField = newField;
		this.index = index;
		this.id = id;
		LOGGER.log("Action: " + id + " - resource additional field edit - resource: " + resource.getName() + " - old: " + oldField + " new: " + newField);
	}
	
	public SerializableEdit createSerializableEdit() {
		
		return new SerialResourceAdditionalFieldEdit(resource, oldField, newField, index, id);
	}
	
	@Override
	public void undo() throws CannotUndoException {
		
		super.undo();
		resource.setFieldAt(index, oldField);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		
		super.redo();
		resource.setFieldAt(index, newField);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer uniqueIdSerializer, User serialId) {
		
		resource = (Resource) map.get(uniqueId);
		if (resource == null) {
			// Resources are looked up through the company's resource lookup, not its task lookup.
			resource = company.getResourceForUniqueId(uniqueId);
			map.put(uniqueId, resource);
		}
	}

	public void serialize() {
	
		resource = null;
	}

	/**
	 * Returns null on every path, so a missing resource or a denied permission is not reported to
	 * the caller.
	 */
	public List<FailedSerializableEdit> execute(User serialId) {
		
		if (resource != null) {
			// The permission checked depends on the resource's runtime type; a resource that is
			// neither human nor material skips both checks and is updated.
			if (resource instanceof HumanResource) {
				if (!Permission.canChangeHumanResourcesOtherData (serialId, resource)) return null;
			}
			else if (resource instanceof MaterialResource) {
				if (!Permission.canChangeMaterialResourcesOtherData (serialId, resource)) return null;
			}
			resource.setFieldAt (index, newField);
		}
		return null;
	}
}
