/*
 * Records changing a client's address as an undoable, transferable edit. undo and redo set the old
 * or new address on the live client. serialize() drops the client and keeps its uniqueId, and
 * deserialize() resolves it through the shared objectIds map or the company. execute() applies the
 * new address for a user allowed to change clients. A missing client is reported back as a
 * failure, while a missing right is not.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientAddressEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operation for changing address for client.
 */
public class ClientAddressEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private Client client;
	private long uniqueId;
	/**
	 * The new address is reused as the label in a failure report.
	 */
	private String actionId;

	private String oldAddress;
	private String newAddress;

	private String id;

	public ClientAddressEdit(Client client, String oldAddress, String newAddress, String id) {
		this.client = client;
		this.uniqueId = client.getUniqueId();
		this.actionId = newAddress;

		this.oldAddress = oldAddress;
		this.newAddress = newAddress;

		this.id = id;
		LOGGER.log("Action: " + id + " - client address edit - client: " + client.getName() + " - old value: "
				+ oldAddress + " new value: " + newAddress);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialClientAddressEdit(client, oldAddress, newAddress, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		client.setAddress(oldAddress);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		client.setAddress(newAddress);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {
		// objectIds caches resolved objects for the whole batch, so several edits on one client
		// share one instance.
		client = (Client) objectIds.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
			objectIds.put(uniqueId, client);
		}

	}

	@Override
	public void serialize() {
		client = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		if (client != null) {
			if (!Right.canChangeClients(user)) {
				return null;
			}
			client.setAddress(newAddress);
		} else {
			// Returning a list rather than null is what tells the caller that this edit could not
			// be applied.
			List<FailedSerializableEdit> failedActions = new Vector<FailedSerializableEdit>();
			failedActions.add(new FailedSerializableEdit("client address edit", actionId,
					"Client no longer exists."));
			return failedActions;
		}

		return null;
	}
}
