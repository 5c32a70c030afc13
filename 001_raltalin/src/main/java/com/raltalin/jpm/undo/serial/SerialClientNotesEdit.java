/*
 * Carries a new notes value for one client in a form that can be stored and replayed. The client
 * is held both as a live reference and as its unique id. Serialize drops the reference, and
 * deserialize finds the client again from that id before execute writes the notes;
 * deserializeExecute runs those two steps in that order. Execute reports failure and changes
 * nothing when no client was found or the user may not change clients.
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
 * Edit that represents a change to the client's notes
 * 
 *
 */
public class SerialClientNotesEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	/**
	 * This key survives serialize and is the only way to find the client again.
	 */
	private long uniqueId;
	private Client client;
	private String newNotes;
	private String id;
	
	public SerialClientNotesEdit (Client client, String newNotes, String id) {
		this(client.getUniqueId(), newNotes, id);
		this.client = client;
	}
	
	public SerialClientNotesEdit (long oldUniqueId, String newNotes, String id) {
		this.uniqueId = oldUniqueId;
		this.newNotes = newNotes;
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
		// The unique id map is checked first so that a client already resolved by an earlier edit
		// in the same batch is reused rather than looked up again.
		client = (Client)uniqueIdMap.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
		}
		// Only a client that was found is stored, so an unknown id adds no null entry to the map.
		if (client != null) {
			uniqueIdMap.put(uniqueId, client);
		}
	}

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
		client.setNotes(newNotes);
		return result;
	}

	public String getEditId() {
		return id;
	}
}
