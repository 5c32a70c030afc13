/*
 * Records renaming one of the company-wide client additional fields, identified by index. undo and
 * redo set the old or new name through the company's field manager, and execute() applies the new
 * name for a user allowed to change clients. Only the index and the two names travel in the serial
 * form, so serialize() has nothing to drop and deserialize() just supplies the company.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientFieldNameEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operation for changing client additional field name.
 */
public class ClientFieldNameEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private String oldName;
	private String newName;
	private int index;

	private String id;
	/**
	 * Transient, so it is never written out; deserialize must set it before execute, undo or redo
	 * can use it.
	 */
	private transient Company company;

	public ClientFieldNameEdit(Company company, int index, String oldName, String newName, String actionId) {
		this.company = company;
		this.oldName = oldName;
		this.newName = newName;
		this.index = index;
		this.id = actionId;
		LOGGER.log("Action: " + id + " - client field name edit - " + " old: " + oldName + " new: "
				+ newName);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialClientFieldNameEdit(index, oldName, newName, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		// Field names are kept by the company's FieldManager, by index.
		company.getFieldManager().setClientFieldNameAt(index, oldName);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		company.getFieldManager().setClientFieldNameAt(index, newName);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {
		this.company = company;
	}

	@Override
	public void serialize() {}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// Without the right, the rename is skipped silently, with null returned as on success.
		if (!Right.canChangeClients(user)) {
			return null;
		}
		company.getFieldManager().setClientFieldNameAt(index, newName);
		return null;
	}
}
