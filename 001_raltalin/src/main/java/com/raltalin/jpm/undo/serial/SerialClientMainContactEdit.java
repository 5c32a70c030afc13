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
 * Edit action that changes the selected main contact of a client
 */
public class SerialClientMainContactEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * client The client
	 */
	private Client client;
	/**
	 * newMainContact The new main contact of the client
	 */
	private Contact newMainContact;
	/**
	 * newMainContactId The unique id of the new main contact of the client
	 */
	private long newMainContactId;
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
	 * @param newContact
	 *            The new main contact of the client
	 * @param id
	 *            The action id
	 */
	public SerialClientMainContactEdit(Client client, Contact newContact, String id) {
		// Long.MIN_VALUE marks that there is no new main contact.
		this(client.getUniqueId(), newContact != null ? newContact.getUniqueId() : Long.MIN_VALUE, id);
		this.client = client;
		this.newMainContact = newContact;
	}

	/**
	 * Public constructor
	 * 
	 * @param uniqueId
	 *            The unique id of the client
	 * @param newContactId
	 *            The unique id of the new main contact of the client
	 * @param id
	 *            The action id
	 */
	public SerialClientMainContactEdit(long uniqueId, long newContactId, String id) {
		this.uniqueId = uniqueId;
		this.id = id;
		this.newMainContactId = newContactId;
	}

	@Override
	public void serialize() {
		client = null;
		newMainContact = null;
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
		// The map is checked before the company, and a found client is cached. The contact is
		// resolved only when the client exists.
		client = (Client) uniqueIdMap.get(uniqueId);
        if (client == null) {
        	client = company.getClientForUniqueId(uniqueId);
        }
        if (client != null) {
        	uniqueIdMap.put(uniqueId, client);
        	newMainContact = (Contact) uniqueIdMap.get(newMainContactId);
            if (newMainContact == null) {
            	// For Long.MIN_VALUE the lookup is expected to find nothing, which leaves
            	// newMainContact null.
            	newMainContact = company.getContactForUniqueId(newMainContactId);
            }
            if (newMainContact != null) {
            	uniqueIdMap.put(newMainContactId, newMainContact);
            }
        }
	}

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

		// May pass null, which is how the main contact is cleared.
		client.setMainContact(newMainContact);
		return editResult;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
