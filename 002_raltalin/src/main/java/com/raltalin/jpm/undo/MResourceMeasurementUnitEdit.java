/*
 * Records a change of a material resource's measurement unit. Undo and redo set the old or new
 * unit directly on the live resource. execute applies the new unit when the user may change the
 * resource's other data. serialize clears the resource reference and keeps only uniqueId, so
 * deserialize has to resolve the resource again, from idMap or else from the company, before
 * execute can do anything.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialMResourceMeasurementUnitEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Material resource measurement unit edit.
 */
public class MResourceMeasurementUnitEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	/**
	 * Survives serialize, so deserialize can find the resource again by this id.
	 */
	private long uniqueId;
	private MaterialResource resource;
	private String oldMeasurementUnit;
	private String newMeasurementUnit;
	private String id;
	
	public MResourceMeasurementUnitEdit(MaterialResource material, String oldMeasurementUnit, String newMeasurementUnit, String actionId) {
		this.resource = material;
		uniqueId = material.getUniqueId();
		this.oldMeasurementUnit = oldMeasurementUnit;
		this.newMeasurementUnit = newMeasurementUnit;
		this.id = actionId;
		LOGGER.log("Action: " + id + " - material resource measurement unit edit - resource: " + material.getName() + " - old: " + oldMeasurementUnit + " new: " + newMeasurementUnit);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialMResourceMeasurementUnitEdit(resource, oldMeasurementUnit, newMeasurementUnit, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		resource.setMeasurementUnit(oldMeasurementUnit);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		resource.setMeasurementUnit(newMeasurementUnit);
	}

	/**
	 * Always returns null: a missing resource and a denied permission are both skipped with no
	 * failure entry.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (resource != null) {
			if (!Permission.canChangeMaterialResourcesOtherData(user, resource)) return null;
			resource.setMeasurementUnit(newMeasurementUnit);
		}
		return null;
	}

	/**
	 * The company lookup result is stored in idMap, so other edits replayed with the same map
	 * reuse it.
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> idMap, UniqueIdContainer uidContainer, User user) {
		resource = (MaterialResource) idMap.get(uniqueId);
		if (resource == null) {
			resource = company.getMaterialResourceForUniqueId(uniqueId);
			idMap.put(uniqueId, resource);
		}
	}
	
	public void serialize() {
		resource = null;
	}
	
}
