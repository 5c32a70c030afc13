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
 * Edit action for deleting a client
 */
public class SerialClientDeleteEdit implements SerializableEdit {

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
	 * id The action id
	 */
	private String id;

	/**
	 * Client unique id, kept across serialize() to look the client up again.
	 */
	private long uniqueId;
	
	/**
	 * Public constructor
	 * 
	 * @param client
	 *            The client
	 * @param id
	 *            The action id
	 */
	public SerialClientDeleteEdit(Client client, String id) {
		this(client.getUniqueId(), id);
		this.client = client;
	}

	/**
	 * Public constructor
	 * 
	 * @param uniqueId
	 *            The unique id of the client
	 * @param id
	 *            The action id
	 */
	public SerialClientDeleteEdit(long uniqueId, String id) {
		this.uniqueId = uniqueId;
		this.id = id;
	}

	@Override
	public void serialize() {
		// The company field is not cleared here. deserialize() sets it again in any case.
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
		this.company = company;
		client = (Client) uniqueIdMap.get(uniqueId);
        if (client == null) {
        	client = company.getClientForUniqueId(uniqueId);
        }
        if (client != null) {
        	uniqueIdMap.put(uniqueId, client);
        }
	}

	/**
	 * A missing client counts as success and changes nothing. Only a user who may delete clients
	 * gets the client removed.
	 */
	public EditResult execute(User user) {
		EditResult editResult = new EditResult();
		editResult.setFailedEdits(null);
		editResult.setSuccess(true);

		if (client != null) {
			// checks the rights
			if (!Right.canDeleteClients(user)) {
				editResult.setSuccess(false);
				return editResult;
			}
			company.removeClient(client);
		}

		return editResult;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
