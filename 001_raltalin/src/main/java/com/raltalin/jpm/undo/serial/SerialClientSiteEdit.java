/*
 * Records a new site value for one client so the change can be stored and later applied again.
 * Serialize clears the live client reference and keeps only its unique id. Deserialize resolves
 * that id through the shared unique id map or the company, and execute then writes the site.
 * deserializeExecute joins the two in the needed order. A missing client or a user without the
 * right to change clients makes execute fail with no change.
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
 * Edit that represents a change to the client's site
 * 
 *
 */
public class SerialClientSiteEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	private long uniqueId;
	/**
	 * This stays null after serialize, or when the edit was built from an id alone, until
	 * deserialize resolves it.
	 */
	private Client client;
	private String newSite;
	private String id;
	
	public SerialClientSiteEdit (Client client, String newSite, String id) {
		this(client.getUniqueId(), newSite, id);
		this.client = client;
	}
	
	public SerialClientSiteEdit (long oldUniqueId, String newSite, String id) {
		this.uniqueId = oldUniqueId;
		this.newSite = newSite;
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
		// An entry already in the unique id map takes precedence over the company lookup, so
		// repeated edits on one id share one client.
		client = (Client)uniqueIdMap.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
		}
		if (client != null) {
			uniqueIdMap.put(uniqueId, client);
		}
	}

	/**
	 * Success starts true and is cleared on either early return, and the failed edits are always
	 * left null.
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
		client.setSite(newSite);
		return result;
	}

	public String getEditId() {
		return this.id;
	}
}
