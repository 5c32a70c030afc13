/*
 * Captures a change of a client's site value for undo, redo and replay. undo and redo first let
 * super validate the step and then write oldSite or newSite. serialize drops the client so that
 * only uniqueId is kept, deserialize finds the client again via the shared map or the company, and
 * execute sets newSite. When the client cannot be found, execute returns a single failure entry
 * naming it as gone.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientSiteEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClientSiteEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Persists across serialize and is the key deserialize looks up.
	 */
	private long uniqueId;
	private Client client;
	private String actionId;
	private String oldSite;
	private String newSite;
	private String id;
	
	public ClientSiteEdit(Client client, String oldSite, String newSite, String id) {
		this.client = client;
		this.uniqueId = client.getUniqueId();
		// The new site string is reused as the label of a failure record.
		this.actionId = newSite;
		this.oldSite = oldSite;
		this.newSite = newSite;
		this.id = id;
		LOGGER.log("Action: " + id + " - client site edit - client: " + client.getName() + " - old value: " + oldSite + " new value: " + newSite);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialClientSiteEdit(client, oldSite, newSite, id);
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		client.setSite(oldSite);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		client.setSite(newSite);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIds, UniqueIdContainer uniqueIdCont, User user) {
		// A miss in uniqueIds falls back to the company, and the result is cached for any later
		// edit with the same id.
		client = (Client)uniqueIds.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
			uniqueIds.put(uniqueId, client);
		}
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		if (client != null) {
			// A user without the right gets no change and a null result, indistinguishable from
			// success.
			if (!Right.canChangeClients(user)) {
				return null;
			}	
			client.setSite(newSite);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add((new FailedSerializableEdit("client site edit", actionId, "Client no longer exists.")));
			return failedEdits;
		}
		return null;
	}
	
	public void serialize() {
		client = null;
	}
}
