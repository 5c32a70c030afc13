package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * Edit action for moving a client
 */
public class SerialClientMoveEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;
	/**
	 * company The company
	 */
	private Company company;
	/**
	 * client The client
	 */
	private Client client;
	/**
	 * newIndex The new index of the client
	 */
	private int newIndex;
	/**
	 * id The action id
	 */
	private String id;

	/**
	 * Client unique id, kept across serialize().
	 */
	private long uniqueId;
	/**
	 * Public constructor
	 * 
	 * @param client
	 *            The client
	 * @param newIndex
	 *            The new index
	 * @param id
	 *            The action id
	 */
	public SerialClientMoveEdit(Client client, int newIndex, String id) {
		// Dereferenced by init's argument, so a null client throws here.
		this.client = client;
		this.company = client.getOwner();
		init(client.getUniqueId(), newIndex, id);
	}

	/**
	 * Public constructor
	 * 
	 * @param clientUniqueId
	 *            The unique id of the client
	 * @param newIndex
	 *            The new index
	 * @param id
	 *            The action id
	 */
	public SerialClientMoveEdit(long clientUniqueId, int newIndex, String id) {
		init(clientUniqueId, newIndex, id);
	}

	/**
	 * Inits
	 * 
	 * @param clientUniqueId
	 *            The unique id of the client
	 * @param newIndex
	 *            The new index of the client
	 * @param id
	 *            The action id
	 */
	private void init(long clientUniqueId, int newIndex, String id) {
		this.uniqueId = clientUniqueId;
		this.newIndex = newIndex;
		this.id = id;
	}

	@Override
	public void serialize() {
		client = null;
		company = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer uniqueIdClientContainer, User user) {
		deserialize(company, uniqueIdMap, uniqueIdClientContainer, user);
		return execute(user);
	}
	
	/**
	 * Deserializes the undo edit
	 * 
	 * @param company
	 *            The company
	 * @param uniqueIdMap
	 *            The unique id map
	 * @param uniqueIdClientContainer
	 *            The unique id client container
	 * @param user
	 *            The user
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer uniqueIdClientContainer, User user) {
		// The company is needed by execute() to reorder. It is set even when the client is not
		// found.
		this.company = company;
		client = (Client) uniqueIdMap.get(uniqueId);
        if (client == null) {
        	client = company.getClientForUniqueId(uniqueId);
        }
        if (client != null) {
        	uniqueIdMap.put(uniqueId, client);
        }
	}

	public EditResult execute(User user) {
		EditResult editResult = new EditResult();
		editResult.setFailedEdits(null);
		editResult.setSuccess(true);

		if (client == null) {
			editResult.setSuccess(false);
			return editResult;
		}

		// checks the rights
		if (!Right.canChangeClients(user)) {
			editResult.setSuccess(false);
			return editResult;
		}

		// newIndex is passed through without clamping, so its range is decided by moveClient.
		company.moveClient(client, newIndex);

		return editResult;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
