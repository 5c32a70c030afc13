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
 * Edit that represents a change to the client's tax enabled state
 * 
 *
 */
public class SerialClientTaxApplyEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	private long uniqueId;
	private Client client;
	private boolean newTaxApply;
	private String id;

	/**
	 * Constructor used for deserialization
	 * @param oldUniqueId
	 * 		old unique id
	 * @param newTaxApply
	 * 		new tax enabled value
	 * @param id
	 * 		edit id
	 */
	public SerialClientTaxApplyEdit (long oldUniqueId, boolean newTaxApply, String id) {
		this.uniqueId = oldUniqueId;
		this.newTaxApply = newTaxApply;
		this.id = id;
	}

	/**
	 * Constructor used for serialization
	 * @param client
	 * 		client whose tax enabled state changed
	 * @param newTaxApply
	 * 		new tax enabled state
	 * @param id
	 * 		edit id
	 */
	public SerialClientTaxApplyEdit (Client client, boolean newTaxApply, String id) {
		// The client must not be null, because its unique id is read first.
		this(client.getUniqueId(), newTaxApply, id);
		this.client = client;
	}
	
	public void serialize () {
		// drop the object reference; it is resolved again from the unique id on deserialize
		client = null;
	}

	/**
	 * Resolves the client and then executes; the result reports failure if resolution found
	 * nothing.
	 */
	public EditResult deserializeExecute (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		// The unique id map is consulted before the company so an id already resolved in this
		// batch maps to the same client.
		client = (Client)uniqueIdMap.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
		}
		// A missing client is not recorded; execute then fails on the null reference.
		if (client != null) {
			uniqueIdMap.put(uniqueId, client);
		}
	}

	/**
	 * Success starts as true and is cleared by either guard, which both return before the tax flag
	 * is written.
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
		client.setApplyTax(newTaxApply);
		return result;
	}

	public String getEditId() {
		return this.id;
	}
}
