/*
 * Records replacing the additional client field at a given index, so the change can be undone,
 * redone and replayed. undo and redo write oldField or newField back at the same index.
 * serialize() drops the client and keeps its uniqueId, and deserialize() finds it again through
 * objectIds or the company. execute() then writes newField if the user may change clients. A
 * client that cannot be found is returned as a one-entry failure list.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientAdditionalFieldEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operation for changing additional field for client.
 */
public class ClientAdditionalFieldEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private long uniqueId;
	/**
	 * The new value doubles as the label shown in a failure report.
	 */
	private String actionId;

	private Client client;

	private String oldField;
	private String newField;

	/**
	 * Position in the client's additional-field list; the same index is used for undo, redo and
	 * execute.
	 */
	private int index = 0;

	private String id;

	public ClientAdditionalFieldEdit(Client client, String oldField, String newField, int index, String id) {
		this.client = client;
		this.uniqueId = client.getUniqueId();
		this.actionId = newField;
		this.oldField = oldField;
		this.newField = newField;

		this.index = index;

		this.id = id;
		LOGGER.log("Action: " + id + " - client aditional field edit - index: " + index + " - old field: "
				+ oldField + " - new field: " + newField);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialClientAdditionalFieldEdit(client, oldField, newField, index, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		client.setFieldAt(index, oldField);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		client.setFieldAt(index, newField);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {
		// Reuses a client already resolved for an earlier edit in the batch; otherwise it looks
		// the client up and caches the result under the same id.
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
			// Without the right, the edit is skipped silently: null is returned as on success.
			if (!Right.canChangeClients(user)) {
				return null;
			}
			client.setFieldAt(index, newField);
		} else {
			List<FailedSerializableEdit> failedActions = new Vector<FailedSerializableEdit>();
			failedActions.add(new FailedSerializableEdit("client additional field edit", actionId,
					"Client no longer exists."));
			return failedActions;
		}

		return null;
	}
}
