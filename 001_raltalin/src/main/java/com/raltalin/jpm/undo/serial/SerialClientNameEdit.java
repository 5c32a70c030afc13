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
 * Edit action that changes the name of a client
 */
public class SerialClientNameEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * client The client
	 */
	private Client client;
	/**
	 * newName The new name of the client
	 */
	private String newName;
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
	 * @param newName
	 *            The new name of the client
	 * @param id
	 *            The action id
	 */
	public SerialClientNameEdit(Client client, String newName, String id) {
		// Reads the id from the client, so a null client throws here.
		this(client.getUniqueId(), newName, id);
		this.client = client;
	}

	/**
	 * Public constructor
	 * 
	 * @param uniqueId
	 *            The unique id of the client
	 * @param newName
	 *            The new name of the client
	 * @param id
	 *            The action id
	 */
	public SerialClientNameEdit(long uniqueId, String newName, String id) {
		this.uniqueId = uniqueId;
		
		this.newName = newName;
		this.id = id;
	}

	@Override
	public void serialize() {
		client = null;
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
		// The map is checked first and then the company, and a found client is cached for the
		// batch.
		client = (Client) uniqueIdMap.get(uniqueId);
        if (client == null) {
        	client = company.getClientForUniqueId(uniqueId);
        }
        if (client != null) {
        	uniqueIdMap.put(uniqueId, client);
        }
	}

	/**
	 * Fails with success false and no failed-edit entry when the client is missing or the user
	 * cannot change clients.
	 */
	public EditResult execute(User user) {
		EditResult editResult = new EditResult();
		editResult.setFailedEdits(null);
		editResult.setSuccess(true);

		// checks the client
		if (client == null) {
			editResult.setSuccess(false);
			return editResult;
		}

		// checks the rights
		if (!Right.canChangeClients(user)) {
			editResult.setSuccess(false);
			return editResult;
		}

		client.setName(newName);
		return editResult;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
