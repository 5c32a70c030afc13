/*
 * Records a change to the resource field name at one index of the company's field manager, so that
 * it can be undone, redone and replayed. Undo and redo write the old or the new name back at that
 * index, and createSerializableEdit builds the separate serial form. After transfer, deserialize
 * must run before execute, because it restores the company that was not written out. Execute then
 * applies the new name only if the user passes both resource-adding rights checks.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialResourceFieldNameEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceFieldNameEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private String oldName;
	private String newName;
	private int index;
	private String id;
	/**
	 * Transient, so it is not written with the edit, and deserialize supplies the owner again.
	 */
	private transient Company company;
	public ResourceFieldNameEdit(Company company, int index, String oldName, String newName, String id) {
		this.company = company;
		this.oldName = oldName;
		this.newName = newName;
		this.index = index;
		this.id = id;
		LOGGER.log("Action: " + id + " - resource field name edit - " + 
				" old: " + oldName + " new: " + newName);
	}
	public SerializableEdit createSerializableEdit() {
		return new SerialResourceFieldNameEdit(index, oldName, newName, id);
	}
	public void undo() throws CannotUndoException {
		super.undo();
		company.getFieldManager().setResourceFieldNameAt(index, oldName);
	}
	public void redo() throws CannotRedoException {
		super.redo();
		company.getFieldManager().setResourceFieldNameAt(index, newName);
	}

	@Override
	public void deserialize(Company owner, HashMap<Long, UniqueId> map, 
		UniqueIdContainer container, User user) {
		// Only the company needs restoring, since the index and both names are plain values that
		// travel with the edit.
		this.company = owner;
	}

	@Override
	public void serialize() {
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// Both checks must pass, and failing either leaves the name unchanged without a failure
		// record, because every path here returns null.
		if (!Right.canAddHumanResources(user)) {
			return null;
		}
		if (!Right.canAddMaterialResources(user)) {
			return null;
		}
		company.getFieldManager().setResourceFieldNameAt(index, newName);
		return null;
	}

}
