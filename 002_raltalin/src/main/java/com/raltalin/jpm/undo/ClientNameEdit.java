/*
 * Records a change of a client's name so it can be undone, redone and replayed. undo and redo call
 * super first, which throws when the edit's state forbids the step, and only then write the old or
 * new name. For replay, createSerializableEdit builds the serial counterpart. serialize drops the
 * live client so that only uniqueId remains, deserialize finds the client again through the shared
 * map or the company, and execute then applies the new name or reports the client as missing.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientNameEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClientNameEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Kept through serialize so that deserialize can resolve the client again.
	 */
	private long uniqueId;
	private Client client;
	private String actionId;
	private String oldName;
	private String newName;
	private String id;
	
	public ClientNameEdit(Client client, String oldName, String newName, String id) {
		this.client = client;
		this.uniqueId = client.getUniqueId();
		// The new name doubles as the label of the failure record built in execute.
		this.actionId = newName;
		this.oldName = oldName;
		this.newName = newName;
		this.id = id;
		LOGGER.log("Action: " + id + " - client name edit - client: " + client.getName() + " - old value: " + oldName + " new value: " + newName);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialClientNameEdit(client, oldName, newName, id);
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		client.setName(oldName);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		client.setName(newName);		
	}
	
	/**
	 * The map is shared across edits: once the client with this id has been looked up, later edits
	 * reuse the cached entry.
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
				// When the user lacks the right, nothing changes and null comes back, just as on
				// success.
				return null;
			}
			client.setName(newName);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add((new FailedSerializableEdit("client name edit", actionId, "Client no longer exists.")));
			return failedEdits;
		}
		return null;
	}
	
	/**
	 * Only uniqueId and the strings survive, so deserialize must run before execute, or execute
	 * reports the client as gone.
	 */
	public void serialize() {
		client = null;
	}
}
