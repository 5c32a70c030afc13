/*
 * Holds a new tax id for one client as an edit that can be stored and replayed. The client is kept
 * as a reference for immediate use and as a unique id for later lookup. Serialize discards the
 * reference, and deserialize restores it from the id before execute sets the tax id.
 * deserializeExecute performs both in order. When the client cannot be found or the user lacks the
 * right to change clients, execute returns failure and leaves the client as it was.
 */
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
 * Edit that represents a change to the client's tax ID
 * 
 *
 */
public class SerialClientTaxIdEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	private long uniqueId;
	private Client client;
	private String newTaxId;
	private String id;
	
	/**
	 * The unique id is read from the client first, so a null client throws before any field is
	 * set.
	 */
	public SerialClientTaxIdEdit (Client client, String newTaxId, String id) {
		this(client.getUniqueId(), newTaxId, id);
		this.client = client;
	}
	
	public SerialClientTaxIdEdit (long oldUniqueId, String newTaxId, String id) {
		this.uniqueId = oldUniqueId;
		this.newTaxId = newTaxId;
		this.id = id;
	}
	
	public void serialize () {
		client = null;
	}

	public EditResult deserializeExecute (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		// Prior entries in the unique id map win over the company lookup, keeping one client per
		// id across a batch.
		client = (Client)uniqueIdMap.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
		}
		if (client != null) {
			uniqueIdMap.put(uniqueId, client);
		}
	}

	/**
	 * The client check comes before the rights check, so a missing client fails even for a user
	 * who may change clients.
	 */
	public EditResult execute (User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (client == null) {
			result.setSuccess(false);
			return result;
		}
		if (!Right.canChangeClients(user)) {
			result.setSuccess(false);
			return result;
		}
		client.setTaxId(newTaxId);
		return result;
	}

	public String getEditId() {
		return this.id;
	}
}
