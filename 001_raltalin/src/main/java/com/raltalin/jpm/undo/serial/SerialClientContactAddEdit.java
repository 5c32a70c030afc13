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
 * Edit action that adds a new contact to a client
 */
public class SerialClientContactAddEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * id The action id
	 */
	private String id;
	/**
	 * client The client
	 */
	private Client client;
	/**
	 * contact The new contact
	 */
	private Contact contact;

	/**
	 * The ids and the name are the only state that survives serialize(). The contact is rebuilt
	 * from them.
	 */
	private long clientUniqueId;
	private long contactUniqueId;
	private String name;

	/**
	 * Public constructor
	 * 
	 * @param client
	 *            The client
	 * @param contact
	 *            The contact to be added
	 * @param id
	 *            The action id
	 */
	public SerialClientContactAddEdit(Client client, Contact contact, String id) {
		// Both arguments are dereferenced, so a null client or contact throws here.
		this(client.getUniqueId(), contact.getUniqueId(), contact.getName(), id);
		this.client = client;
		this.contact = contact;
	}

	/**
	 * Public constructor
	 * 
	 * @param uniqueId
	 *            Unique id of the client
	 * @param contactUniqueId
	 *            Unique id of the contact to be added
	 * @param name
	 * 			  Name of the contact
	 * @param id
	 *            The action id
	 */
	public SerialClientContactAddEdit(long uniqueId, long contactUniqueId, String name, String id) {
		this.clientUniqueId = uniqueId;
		this.contactUniqueId = contactUniqueId;
		this.name = name;
		this.id = id;
	}

	@Override
	public void serialize() {
		client = null;
		contact = null;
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
        client = (Client) uniqueIdMap.get(clientUniqueId);
        if (client == null) {
        	client = company.getClientForUniqueId(clientUniqueId);
        }
        if (client != null) {
	        uniqueIdMap.put(clientUniqueId, client);
        }
        // A new Contact is always built from the saved id and name, never looked up, so any other
        // contact data is not carried.
        contact = new Contact(contactUniqueId, name);
        // The new contact is registered in the client id container only for users who may add
        // clients. This is the same right that execute() checks.
        if(Right.canAddClients(user)) {
        	uniqueIdClientContainer.addClientIdElement(contact, uniqueIdMap);
        }
	}

	/**
	 * The client is checked before the rights. Either failure returns success false and adds no
	 * contact.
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
		if (!Right.canAddClients(user)) {
			editResult.setSuccess(false);
			return editResult;
		}

		client.addContact(contact);
		return editResult;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
