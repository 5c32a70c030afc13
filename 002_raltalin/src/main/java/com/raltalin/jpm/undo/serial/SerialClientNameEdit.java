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
 * Serializable Client Name Edit class
 */
public class SerialClientNameEdit implements SerializableEdit {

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
	 * The Action id
	 */
	private String actionId;

	/**
	 * The Old Name
	 */
	private String oldName;

	/**
	 * The New Name
	 */
	private String newName;

	/**
	 * The Edit id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl the Client
	 * @param oldn the Old Name
	 * @param newn The new Name
	 * @param id The edit id
	 */
	public SerialClientNameEdit( Client cl, String oldn, String newn, String id ) {
		this.client = cl;
		// The id is kept because serialize drops the client reference and deserialize needs a key
		// to find it again.
		this.uniqueId = cl.getUniqueId();
		// The new name serves as the action id that labels this edit if it fails.
		this.actionId = newn;
		this.oldName = oldn;
		this.newName = newn;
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
		// The shared unique id map is checked first, then the company, and the result is stored for
		// later edits in the batch.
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
		// An unresolved client gives one failure entry instead of a rename.
		if ( client != null )
			client.setName( newName );
		else {
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add( new FailedSerializableEdit( "client name edit", actionId, "Client no longer exists." ) );
			return failed;
		}
		return null;
	}
}
