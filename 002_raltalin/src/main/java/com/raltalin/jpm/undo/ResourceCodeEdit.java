/*
 * Records a change of a resource's code for undo, redo and replay. In the running program, undo
 * and redo set oldCode or newCode on the resource after super has checked the edit's state. On
 * replay, deserialize resolves the resource by its unique id from the shared map or the company.
 * execute then sets newCode when the permission check for the resource's runtime type passes.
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
import com.raltalin.jpm.undo.serial.SerialResourceCodeEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceCodeEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private Resource resource;
	private String oldCode;
	private String newCode;
	private String id;
	
	
	/**
	 * Costruttore di ResourceCodeEdit
	 *
	 * @param resource
	 * @param oldCode
	 * @param newCode
	 * @param id
	 */
	public ResourceCodeEdit (Resource resource, String oldCode, String newCode, String id) {
		
		this.resource = resource;
		// The id is kept apart from the reference so it outlives serialize.
		this.uniqueId = resource.getUniqueId ();
		this.oldCode = oldCode;
		this.newCode = newCode;
		this.id = id;
		LOGGER.log ("Action: " + id + " - resource code edit - resource: " + resource.getName () + " - old: " + oldCode + " new: " + newCode);
	}
	
	public SerializableEdit createSerializableEdit () {
		
		return new SerialResourceCodeEdit (resource, oldCode, newCode, id);
	}
	
	@Override
	public void undo () throws CannotUndoException {
		
		super.undo ();
		resource.setCode (oldCode);
	}
	
	@Override
	public void redo () throws CannotRedoException {
	
		super.redo ();
		resource.setCode (newCode);
	}
	
	public void deserialize (Company company, HashMap<Long, UniqueId> map, UniqueIdContainer uniqueIdSerializer, User serialId) {
	
		resource = (Resource) map.get (uniqueId);
		if (resource == null) {
			resource = company.getResourceForUniqueId (uniqueId);
			map.put (uniqueId, resource);
		}
	}
	
	public void serialize () {
	
		resource = null;
		// serialize also clears oldCode, so afterwards only newCode remains, and that is all
		// execute uses.
		oldCode = null;
	}

	public List<FailedSerializableEdit> execute (User serialId) {
	
		// A resource that could not be resolved is skipped silently; every path returns null, so
		// no failure list is produced.
		if (resource != null) {
			// Human and material resources each have their own other-data permission; any other
			// Resource subtype passes without a check.
			if (resource instanceof HumanResource) {
				if (!Permission.canChangeHumanResourcesOtherData (serialId, resource)) return null;
			}
			else if (resource instanceof MaterialResource) {
				if (!Permission.canChangeMaterialResourcesOtherData (serialId, resource)) return null;
			}
			resource.setCode (newCode);
		}
		return null;
	}
}
