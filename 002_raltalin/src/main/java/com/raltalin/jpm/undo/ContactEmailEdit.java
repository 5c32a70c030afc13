/*
 * Holds one change of a contact's email for undo, redo and replay. undo and redo call super to
 * check and flip the edit's state, then write oldEmail or newEmail. serialize nulls the contact,
 * leaving uniqueId. deserialize resolves the contact again, first from the shared map and then
 * from the company. execute sets newEmail, or returns a one-entry failure list when no contact was
 * found.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialContactEmailEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ContactEmailEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The only link back to the contact once serialize has run.
	 */
	private long uniqueId;
	private String actionId;
	private Contact contact;
	private String oldEmail;
	private String newEmail;
	private String id;
	
	public ContactEmailEdit(Contact contact, String oldEmail, String newEmail, String id) {
		this.contact = contact;
		this.uniqueId = contact.getUniqueId();
		// The new email doubles as the label of the failure record.
		this.actionId = newEmail;
		this.oldEmail = oldEmail;
		this.newEmail = newEmail;
		this.id = id;
		LOGGER.log("Action: " + id + " - contact email edit - contact: " + contact.getName() + " - old value: " + oldEmail + " new value: " + newEmail);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialContactEmailEdit(contact, oldEmail, newEmail, id);
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		contact.setEmail(oldEmail);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		contact.setEmail(newEmail);		
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIds, UniqueIdContainer uniqueIdCont, User user) {
		// Found contacts are cached under their id so that later edits in the batch avoid another
		// company lookup.
		contact = (Contact)uniqueIds.get(uniqueId);
		if (contact == null) {
			contact = company.getContactForUniqueId(uniqueId);
			uniqueIds.put(uniqueId, contact);
		}
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		if (contact != null) {
			// Contact changes are gated by the client right; without it nothing changes and null
			// is returned, as on success.
			if (!Right.canChangeClients(user)) {
				return null;
			}
			contact.setEmail(newEmail);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add((new FailedSerializableEdit("contact email edit", actionId, "Contact no longer exists.")));
			return failedEdits;
		}
		return null;
	}
	
	public void serialize() {
		contact = null;
	}
}
