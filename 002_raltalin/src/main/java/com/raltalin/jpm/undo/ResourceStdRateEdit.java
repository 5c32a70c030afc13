/*
 * Records a change to a resource's standard rate, with undo, redo and replay. Undo and redo write
 * the old or the new rate as plain doubles. Serialize clears the resource reference, keeping the
 * unique id and both rates. Deserialize resolves the resource through the shared map, falling back
 * to the company and caching the result. Execute applies the new rate only after the cost
 * permission check for the resource's kind.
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
import com.raltalin.jpm.undo.serial.SerialResourceStdRateEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceStdRateEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private Resource resource;
	/**
	 * Primitive doubles, so both rates survive serialize unchanged, while the resource itself is
	 * looked up again by unique id.
	 */
	private double oldStdRate;
	private double newStdRate;
	private String id;
	public ResourceStdRateEdit(Resource resource, double oldStdRate, double newStdRate, String id) {
		this.resource = resource;
		this.uniqueId = resource.getUniqueId();
		this.oldStdRate = oldStdRate;
		this.newStdRate = newStdRate;
		this.id = id;
		LOGGER.log("Action: " + id + " - resource std rate edit - resource: " + resource.getName() + 
				" - old: " + oldStdRate + " new: " + newStdRate);
	}
	public SerializableEdit createSerializableEdit() {
		return new SerialResourceStdRateEdit(resource, oldStdRate, newStdRate, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		resource.setStandardRate(oldStdRate);
	}
	public void redo() throws CannotRedoException {
		super.redo();
		resource.setStandardRate(newStdRate);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer container, User user) {
		resource = (Resource) map.get(uniqueId);
		if (resource == null) {
			// The company result is stored in the map, so a later edit for this resource finds it
			// with one map lookup.
			resource = company.getResourceForUniqueId(uniqueId);
			map.put(uniqueId, resource);
		}
	}

	@Override
	public void serialize() {
		resource = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// An unresolved resource is skipped silently, without a failure record, unlike the notes
		// edit.
		if (resource != null) {
			if (resource instanceof HumanResource) {
				// Human and material resources use separate cost permissions, and a resource of
				// another subtype skips the check and is updated directly.
				if (!Permission.canChangeHumanResourcesCosts(user, resource)) {
					return null;
				}
			}
			else if (resource instanceof MaterialResource) {
				if (!Permission.canChangeMaterialResourcesCosts(user, resource)) {
					return null;
				}
			}
			resource.setStandardRate(newStdRate);
		}
		return null;
	}
}
