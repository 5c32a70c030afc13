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
 * Serializable Client Address Edit class
 */
public class SerialClientAddressEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Client ( set in Constructor, nulled in serialisation )
	 */
	private Client client;

	/**
	 * The Client Unique Id
	 */
	private long uniqueId;

	/**
	 * The Action id
	 */
	private String actionId;

	/**
	 * The Old Address
	 */
	private String oldAddress;

	/**
	 * The New Address
	 */
	private String newAddress;

	/**
	 * The Edit id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl the Client
	 * @param oldAdd the Old Address
	 * @param newAdd The new Address
	 * @param id The edit id
	 */
	public SerialClientAddressEdit( Client cl, String oldAdd, String newAdd, String id ) {
		this.client = cl;
		// The id replaces the client reference once serialize has nulled it.
		this.uniqueId = cl.getUniqueId();
		// The new address is used as the action id that names this edit in failure reports.
		this.actionId = newAdd;
		this.oldAddress = oldAdd;
		this.newAddress = newAdd;
		this.id = id;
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
		// The shared unique id map is checked first so every edit in a batch works on the same
		// client instance.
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
		// If the client could not be resolved, a single failure entry is returned; otherwise the
		// result is null.
		if ( client != null )
			client.setAddress( newAddress );
		else {
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add( new FailedSerializableEdit( "client address edit", actionId, "Client no longer exists." ) );
			return failed;
		}
		return null;
	}
}
