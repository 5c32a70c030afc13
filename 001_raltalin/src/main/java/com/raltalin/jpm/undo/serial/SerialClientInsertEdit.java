package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * Edit action for adding a new client
 */
public class SerialClientInsertEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * id The action id
	 */
	protected String id;
	/**
	 * company The company
	 */
	protected Company company;
	/**
	 * client The client
	 */
	protected Client client;
	/**
	 * index The index
	 */
	protected int index;
	/**
	 * fromPaste True if the client is a copy of other client
	 */
	protected boolean fromPaste;

	protected String name;
	protected long uniqueId;
	
	/**
	 * Public constructor
	 * 
	 * @param client
	 *            The client to be added
	 * @param index
	 *            The index
	 * @param fromPaste
	 *            True if the client is a copy of other client
	 * @param id
	 *            The action id
	 */
	public SerialClientInsertEdit(Client client, int index, boolean fromPaste, String id) {
		// Reads the id and name from the client, so a null client throws here.
		this(client.getUniqueId(), client.getName(), index, fromPaste, id);
		this.client = client;
	}

	/**
	 * Public constructor
	 * 
	 * @param uniqueId
	 *            The unique id of the client to be added
	 * @param name
	 *            The name of the client
	 * @param index
	 *            The index
	 * @param fromPaste
	 *            True if the client is a copy of other client
	 * @param id
	 *            The action id
	 */
	public SerialClientInsertEdit(long uniqueId, String name,
			int index, boolean fromPaste, String id) {
        this.uniqueId = uniqueId;
		this.name = name;
		this.fromPaste = fromPaste;
		this.index = index;
		this.id = id;
	}

	@Override
	public void serialize() {
		// A pasted client carries its contents, so a clone is kept and serialized. A plain new
		// client keeps only its id and is rebuilt as an empty Client.
		if (!fromPaste) {
			client = null;
		} else {
			// The clone replaces the live reference, so later changes to the original do not reach
			// the serialized edit.
			client = (Client)client.clone(null, false);
		}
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
		if (!fromPaste) {
			// For a pasted client, the deserialized clone is used as it is.
			client = new Client(uniqueId);
		}
		// The client and each of its contacts are registered only for users who may add clients,
		// which is the right execute() checks.
		if(Right.canAddClients(user)) {
			uniqueIdClientContainer.addClientIdElement(client, uniqueIdMap);
			
			for (Contact contact : client.getContacts()) {
				uniqueIdClientContainer.addClientIdElement(contact, uniqueIdMap);
			}
		}

	}

	public EditResult execute(User user) {
		EditResult editResult = new EditResult();
		editResult.setFailedEdits(null);
		editResult.setSuccess(true);

		// checks the rights
		if (!Right.canAddClients(user)) {
			editResult.setSuccess(false);
			return editResult;
		}

		// An index past the end is clamped to append. For example, index 7 with 5 clients inserts
		// at 5. A negative index is passed on unchanged.
		if (index > company.getClientsNumber()) {
			index = company.getClientsNumber();
		}
		company.addClient(index, client);

		return editResult;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
