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

/**
 * Serialisable Client Delete Edit
 */
public class SerialClientDeleteEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the Company ( set in constructor, nulled in serialisation )
	 */
	private Company company;

	/**
	 * the Client ( set in constructor, nulled in serialisation )
	 */
	private Client client;

	/**
	 * The Client Unique Id
	 */
	private long uniqueId;

	/**
	 * The index of the Client
	 */
	private int index;

	/**
	 * The id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param c The Company
	 * @param cl The Client to be deleted
	 * @param i The index of the client to be deleted
	 * @param id The id
	 */
	public SerialClientDeleteEdit( Company c, Client cl, int i, String id ) {
		this.company = c;
		this.client = cl;
		this.index = i;
		// The unique id is what survives serialization; the index is stored but execute does not
		// use it.
		this.uniqueId = cl.getUniqueId();
		this.id = id;
	}

	/**
	 * Deserialize
	 *
	 * @param c The Company
	 * @param uniqueIdMap Map of Unique Id, Elements
	 * @param container Container to add new elements to
	 * @param user the User
	 */
	@Override
	public void deserialize( Company c, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer container, User user ) {
		// The company must be set here because serialize nulls it and execute calls removeClient
		// on it.
		company = c;
		client = (Client)uniqueIdMap.get( Long.valueOf( uniqueId ) );
		if ( client == null ) {
			client = company.getClientForUniqueId( uniqueId );
			uniqueIdMap.put( Long.valueOf( uniqueId ), client );
		}
	}

	/**
	 * Execute the Edit
	 *
	 * @param user the User
	 *
	 * @return List of failed serializable edits
	 */
	@Override
	public List<FailedSerializableEdit> execute( User user ) {
		// When the client cannot be resolved, the delete is skipped and, unlike the other client
		// edits, no failure is reported.
		if ( client != null )
			company.removeClient( client );
		return null;
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		client = null;
		company = null;
	}
}
