package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Serializable Client Notes Edit class
 */
public class SerialClientNotesEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Client Unique Id
	 */
	private long uniqueId;

	/**
	 * the Client ( set in Constructor, nulled in serialisation )
	 */
	private Client client;

	/**
	 * The Old Notes
	 */
	private String oldNotes;

	/**
	 * The New Notes
	 */
	private String newNotes;

	/**
	 * The Action id
	 */
	private String actionId;

	/**
	 * The Edit id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl the Client
	 * @param oldNot the Old Notes
	 * @param newNot The new Notes
	 * @param id The edit id
	 */
	public SerialClientNotesEdit( Client cl, String oldNot, String newNot, String id ) {
		this.client = cl;
		// Only the id survives serialize; deserialize resolves the client again from the map or
		// the company.
		this.uniqueId = cl.getUniqueId();
		this.oldNotes = oldNot;
		this.newNotes = newNot;
		this.id = id;
		// The new notes text is reused as the action id in failure reports.
		this.actionId = newNot;
	}

	/**
	 * Deserialize
	 *
	 * @param company Company
	 * @param uniqueIdMap Map of Unique Id, Elements
	 * @param container Element container
	 * @param user the User
	 */
	@Override
	public void deserialize( Company company, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer container, User user ) {
		// Looking in the shared map first keeps one client instance across all edits in the batch.
		client = (Client)uniqueIdMap.get( Long.valueOf( uniqueId ) );
		if ( client == null ) {
			client = company.getClientForUniqueId( uniqueId );
			uniqueIdMap.put( Long.valueOf( uniqueId ), client );
		}
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		client = null;
	}

	/**
	 * Execute
	 *
	 * @param user the User
	 *
	 * @return List of Failed Serializable Edits
	 */
	@Override
	public List<FailedSerializableEdit> execute( User user ) {
		// If the client is missing, the change is returned as a failure instead of being applied.
		if ( client != null )
			client.setNotes( newNotes );
		else {
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add( new FailedSerializableEdit( "client notes edit", actionId, "Client no longer exists." ) );
			return failed;
		}
		return null;
	}
}
