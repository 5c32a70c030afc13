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
 * Serializable Client Site Edit class
 */
public class SerialClientSiteEdit implements SerializableEdit {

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
	 * The Old Site
	 */
	private String oldSite;

	/**
	 * The New Site
	 */
	private String newSite;

	/**
	 * The Edit id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl the Client
	 * @param oldS the Old Site
	 * @param newS The new Site
	 * @param id The edit id
	 */
	public SerialClientSiteEdit( Client cl, String oldS, String newS, String id ) {
		this.client = cl;
		// The id survives serialize; the client reference does not.
		this.uniqueId = cl.getUniqueId();
		// The new site text is used as the action id in failure reports.
		this.actionId = newS;
		this.oldSite = oldS;
		this.newSite = newS;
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
		// Resolved clients are shared through the unique id map so later edits reuse the same
		// instance.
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
		// A missing client yields a failure entry rather than setting the site.
		if ( client != null )
			client.setSite( newSite );
		else {
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add( new FailedSerializableEdit( "client site edit", actionId, "Client no longer exists." ) );
			return failed;
		}
		return null;
	}
}
