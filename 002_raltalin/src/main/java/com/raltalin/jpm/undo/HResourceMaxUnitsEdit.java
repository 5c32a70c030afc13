/*
 * Records a change to a human resource's maximum units so it can be undone, redone and replayed on
 * another copy of the company data. The resource is held both as an object and as a unique id.
 * serialize clears the object, and deserialize re-binds it from the shared uniqueIdMap or the
 * company. execute then applies the new value when the user may change that resource's other data.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialHResourceMaxUnitsEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 
 * <p>
 * Title : HResourceMaxUnitsEdit
 * </p>
 * 
 */
public class HResourceMaxUnitsEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private HumanResource resource;
	private double oldMaxUnits;
	private double newMaxUnits;
	private String id;

	public HResourceMaxUnitsEdit(HumanResource resource, double oldMaxUnits,
			double newMaxUnits, String id) {
		this.resource = resource;
		// The id survives serialize, which nulls resource, and is the only key deserialize has for
		// finding the resource again.
		this.uniqueId = resource.getUniqueId();
		this.oldMaxUnits = oldMaxUnits;
		this.newMaxUnits = newMaxUnits;
		this.id = id;
		LOGGER.log("Action: " + id
				+ " - human resource maxUnits changed - resource: "
				+ resource.getName() + " - old: " + oldMaxUnits
				+ " new value: " + newMaxUnits);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialHResourceMaxUnitsEdit(resource, oldMaxUnits, newMaxUnits, id);
	}

	public void undo() throws CannotUndoException {
		// The superclass call throws CannotUndoException when undo is not currently allowed, so
		// the old value is only written after that check.
		super.undo();
		resource.setMaxUnits(oldMaxUnits);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		resource.setMaxUnits(newMaxUnits);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer container, User user) {
		resource = (HumanResource) uniqueIdMap.get(uniqueId);
		if (resource == null) {
			// On a cache miss the company is searched, and the result is stored so other edits for
			// the same id skip that search.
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
				// A denied permission returns null like success, so the caller is told of no
				// failure; an unresolved resource is skipped the same way.
				return null;
			}
			
			resource.setMaxUnits(newMaxUnits);
		}
		return null;
	}
}
