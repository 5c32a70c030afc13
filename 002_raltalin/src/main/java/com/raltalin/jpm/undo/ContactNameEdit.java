/*
 * Stores a rename of a contact so it can be undone, redone and replayed. undo and redo defer to
 * super for the state check before writing oldName or newName. serialize drops the contact
 * reference. deserialize recovers the contact from uniqueId using the shared map or the company.
 * execute applies newName, or returns a single failure entry when the contact could not be found.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialContactNameEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ContactNameEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Survives serialize and keys the lookup in deserialize.
	 */
	private long uniqueId;
	private String actionId;
	private Contact contact;
	private String oldName;
	private String newName;
	private String id;
	
	public ContactNameEdit(Contact contact, String oldName, String newName, String id) {
		this.contact = contact;
		this.uniqueId = contact.getUniqueId();
		// The new name is reused as the label of the failure record.
		this.actionId = newName;
		this.oldName = oldName;
		this.newName = newName;
		this.id = id;
		LOGGER.log("Action: " + id + " - contact name edit - contact: " + contact.getName() + " - old value: " + oldName + " new value: " + newName);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialContactNameEdit(contact, oldName, newName, id);
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		contact.setName(oldName);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		contact.setName(newName);		
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIds, UniqueIdContainer uniqueIdCont, User user) {
		// A hit in uniqueIds avoids asking the company; a miss caches the result for the next edit
		// with this id.
		contact = (Contact)uniqueIds.get(uniqueId);
		if (contact == null) {
			contact = company.getContactForUniqueId(uniqueId);
			uniqueIds.put(uniqueId, contact);
		}
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		if (contact != null) {
			// Contacts fall under the client-change right; a denied user sees no change and a null
			// result.
			if (!Right.canChangeClients(user)) {
				return null;
			}
			contact.setName(newName);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add((new FailedSerializableEdit("contact name edit", actionId, "Contact no longer exists.")));
			return failedEdits;
		}
		return null;
	}
	
	public void serialize() {
		contact = null;
	}
}
