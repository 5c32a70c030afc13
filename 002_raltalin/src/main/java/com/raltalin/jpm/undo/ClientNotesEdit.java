/*
 * Tracks one edit of a client's notes for undo, redo and replay. undo and redo let super check and
 * flip the edit's state before writing oldNotes or newNotes. When replaying, serialize clears the
 * client reference, deserialize resolves it again from uniqueId using the shared map before asking
 * the company, and execute writes newNotes. If no client was found, execute returns a one-entry
 * failure list.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientNotesEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClientNotesEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Survives serialize; it is the only link back to the client.
	 */
	private long uniqueId;
	private Client client;
	private String oldNotes;
	private String newNotes;
	private String actionId;
	private String id;
	
	public ClientNotesEdit(Client client, String oldNotes, String newNotes, String id) {
		this.client = client;
		this.uniqueId = client.getUniqueId();
		this.oldNotes = oldNotes;
		this.newNotes = newNotes;
		this.id = id;
		// The new notes text is also the label shown if execute fails.
		this.actionId = newNotes;
		LOGGER.log("Action: " + id + " - client notes edit - task: " + client.getName() + " - old: " + oldNotes + " new: " + newNotes);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialClientNotesEdit(client, oldNotes, newNotes, id);
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		client.setNotes(oldNotes);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		client.setNotes(newNotes);		
	}
	
	/**
	 * A hit in uniqueIds skips the company lookup; a miss stores the result so later edits for the
	 * same client reuse it.
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIds, UniqueIdContainer uniqueIdCont, User user) {
		client = (Client)uniqueIds.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
			uniqueIds.put(uniqueId, client);
		}
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		if (client != null) {
			if (!Right.canChangeClients(user)) {
				// Without the right, the notes stay unchanged and null is returned, the same value
				// as on success.
				return null;
			}
			client.setNotes(newNotes);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add((new FailedSerializableEdit("client notes edit", actionId, "Client no longer exists.")));
			return failedEdits;
		}
		return null;
	}
	
	public void serialize() {
		client = null;
	}
}
