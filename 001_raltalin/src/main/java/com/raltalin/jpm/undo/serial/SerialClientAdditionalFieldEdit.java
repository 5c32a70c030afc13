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
 * Edit action that changes one of the values of the client's additional fields
 */
public class SerialClientAdditionalFieldEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * client The client
	 */
	private Client client;
	/**
	 * newField The new additional field
	 */
	private String newField;
	/**
	 * index The field's index
	 */
	private int index;
	/**
	 * id The action id
	 */
	private String id;
	
	/**
	 * Client unique id. It survives serialize() and is used to look the client up again.
	 */
	private long uniqueId;
	
	/**
	 * Public constructor
	 * 
	 * @param client
	 *            The client
	 * @param newField
	 *            The new value of the field at the given index
	 * @param index
	 *            The index
	 * @param id
	 *            The action id
	 */
	public SerialClientAdditionalFieldEdit(Client client, String newField, int index, String id) {
		// Reads the id from the client, so a null client throws here.
		this(client.getUniqueId(), newField, index, id);
		this.client = client;
	}

	/**
	 * Public constructor
	 * 
	 * @param uniqueId
	 *            The client unique id
	 * @param newField
	 *            The new value of the field at the given index
	 * @param index
	 *            The index
	 * @param id
	 *            The action id
	 */
	public SerialClientAdditionalFieldEdit(long uniqueId, String newField, int index, String id) {
		this.uniqueId = uniqueId;
		
		this.newField = newField;
		this.index = index;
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
		// The shared map is checked before the company, so later edits in the same batch get the
		// same client instance. Only a found client is cached.
		client = (Client) uniqueIdMap.get(uniqueId);
        if (client == null) {
        	client = company.getClientForUniqueId(uniqueId);
        }
        if (client != null) {
        	uniqueIdMap.put(uniqueId, client);
        }
	}

	/**
	 * A missing client and a user without rights both give success false with no failed-edit
	 * entry, unlike the calendar delete.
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

		// The index is passed through without a range check, so its range is decided by
		// setFieldAt.
		client.setFieldAt(index, newField);
		return editResult;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
