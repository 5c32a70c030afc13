package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Serializable Client Empty Edit: replaces a client with a new empty one
 */
public class SerialClientEmptySerializableEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Old Client ( set in deserialisation, nulled in serialisation )
	 */
	private Client oldClient;

	/**
	 * The Old Client Unique Id
	 */
	private long oldClientUniqueId;

	/**
	 * The New Client ( set in deserialisation, nulled in serialisation )
	 */
	private Client newClient;

	/**
	 * The New Client Unique Id
	 */
	private long newClientUniqueId;

	/**
	 * Index of client being replaced
	 */
	private int oldIndex;

	/**
	 * The Company ( set in deserialisation, nulled in serialisation )
	 */
	private Company company;

	/**
	 * The edit id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl the Old Client
	 * @param newCl The New Client
	 * @param id The Edit id
	 */
	public SerialClientEmptySerializableEdit( Client cl, Client newCl, String id ) {
		// Only ids and the index are recorded; the object fields stay null until deserialize.
		this.oldClientUniqueId = cl.getUniqueId();
		this.newClientUniqueId = newCl.getUniqueId();
		this.id = id;
		// The old client's position in its owner is captured so the empty replacement can be put
		// in the same slot.
		this.oldIndex = cl.getOwner().getClientIndex( cl );
	}

	/**
	 * Deserialize
	 *
	 * @param c Company
	 * @param uniqueIdMap Map of Unique Id, Elements
	 * @param container Element container
	 * @param user the User
	 */
	@Override
	public void deserialize( Company c, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer container, User user ) {
		// Users without the add-clients right get no change at all; every field is left null.
		if ( !Right.canAddClients( user ) ) return;
		company = c;
		oldClient = (Client)uniqueIdMap.get( Long.valueOf( oldClientUniqueId ) );
		if ( oldClient == null ) {
			oldClient = company.getClientForUniqueId( oldClientUniqueId );
			uniqueIdMap.put( Long.valueOf( oldClientUniqueId ), oldClient );
		}

		newClient = new Client( newClientUniqueId );
		container.newElement( newClient );
		uniqueIdMap.put( Long.valueOf( newClientUniqueId ), newClient );

		// The stored index is clamped to the current client count, so a list that has shrunk still
		// gets a valid insert position, e.g. index 7 with 5 clients becomes 5.
		if ( company.getClientsNumber() < oldIndex ) oldIndex = company.getClientsNumber();
		// The new client is inserted before the old one is removed, so the index refers to the
		// list as it stood when the old client was still present.
		company.addClient( oldIndex, newClient );

		// remove old client
		if ( oldClient != null ) company.removeClient( oldClient );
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
		// All the work happens in deserialize; execute has nothing left to do.
		return null;
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		oldClient = null;
		newClient = null;
		company = null;
	}
}
