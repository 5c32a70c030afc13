/*
 * Tracks an edit of a contact's notes for undo, redo and replay. undo and redo let super validate
 * the step before writing oldNotes or newNotes. serialize clears the contact so that only uniqueId
 * and the strings remain. deserialize finds the contact again through the shared map or the
 * company. execute writes newNotes, or returns a one-entry failure list when the contact is
 * missing.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialContactNotesEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ContactNotesEdit extends AbstractUndoableEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Kept through serialize so that deserialize can find the contact again.
	 */
	private long uniqueId;
	private String actionId;
	private Contact contact;
	private String oldNotes;
	private String newNotes;
	private String id;
	
	public ContactNotesEdit(Contact contact, String oldNotes, String newNotes, String id) {
		this.contact = contact;
		this.uniqueId = contact.getUniqueId();
		// The new notes text labels the failure record if execute cannot find the contact.
		this.actionId = newNotes;
		this.oldNotes = oldNotes;
		this.newNotes = newNotes;
		this.id = id;
		LOGGER.log("Action: " + id + " - contact notes edit - contact: " + contact.getName() + " - old value: " + oldNotes + " new value: " + newNotes);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialContactNotesEdit(contact, oldNotes, newNotes, id);
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		contact.setNotes(oldNotes);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		contact.setNotes(newNotes);		
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIds, UniqueIdContainer uniqueIdCont, User user) {
		// Whatever the company returns is stored in the map, so other edits for the same id reuse
		// it.
		contact = (Contact)uniqueIds.get(uniqueId);
		if (contact == null) {
			contact = company.getContactForUniqueId(uniqueId);
			uniqueIds.put(uniqueId, contact);
		}
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		if (contact != null) {	
			// The client right also governs contacts; without it, execute changes nothing and
			// returns null, as on success.
			if (!Right.canChangeClients(user)) {
				return null;
			}
			contact.setNotes(newNotes);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add((new FailedSerializableEdit("contact notes edit", actionId, "Contact no longer exists.")));
			return failedEdits;
		}
		return null;
	}
	
	public void serialize() {
		contact = null;
	}
}
