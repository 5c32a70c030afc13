/*
 * Records a change to a human resource's overtime rate so it can be undone, redone and replayed on
 * another copy of the company data. serialize keeps only the unique id and both rates. deserialize
 * resolves the resource again through the shared uniqueIdMap or the company. execute then applies
 * the new rate, gated by the cost permission rather than the other-data permission the sibling
 * edits use.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialHResourceOvtRateEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 
 * <p>
 * Title : HResourceOvtRateEdit
 * </p>
 * 
 */
public class HResourceOvtRateEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private HumanResource resource;
	private double oldOvtRate;
	private double newOvtRate;
	private String id;

	public HResourceOvtRateEdit(HumanResource resource, double oldOvtRate,
			double newOvtRate, String id) {
		this.resource = resource;
		// The id outlives the object reference, which serialize clears, and lets deserialize find
		// the resource again.
		this.uniqueId = resource.getUniqueId();
		this.oldOvtRate = oldOvtRate;
		this.newOvtRate = newOvtRate;
		this.id = id;
		LOGGER.log("Action: " + id
				+ " - human resource ovt rate changed - resource: "
				+ resource.getName() + " - old: " + oldOvtRate
				+ " new value: " + newOvtRate);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialHResourceOvtRateEdit(resource, oldOvtRate, newOvtRate, id);
	}

	public void undo() throws CannotUndoException {
		// The superclass throws CannotUndoException if undo is not allowed now, so the old rate is
		// only restored after that check.
		super.undo();
		resource.setOvertimeRate(oldOvtRate);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		resource.setOvertimeRate(newOvtRate);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer container, User user) {
		resource = (HumanResource) uniqueIdMap.get(uniqueId);
		if (resource == null) {
			// The company is only searched when the map has no entry, and the result is cached for
			// later edits with the same id.
			resource = company.getHumanResourceForUniqueId(uniqueId);
			uniqueIdMap.put(uniqueId, resource);
		}
	}

	public void serialize() {
		resource = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (resource != null) {
			// Overtime rate is a cost, so this checks canChangeHumanResourcesCosts; a refusal
			// returns null, the same as success, and reports no failure.
			if (!Permission.canChangeHumanResourcesCosts(user, resource)) {
				return null;
			}
			
			resource.setOvertimeRate(newOvtRate);
		}
		return null;
	}
}
