/*
 * Replays renaming a link. It stores the link's unique id and its name before the change.
 * serialize drops the live link, deserialize recovers it through the shared id map or the company,
 * and execute sets the new name or reports that the link is gone.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialLinkNameEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private Link link; //transient
	private long linkUniqueId;
	private String oldName;
	private String newName;
	private String actionId;
	private String id;
	
	public SerialLinkNameEdit(Link link, String oldName, String newName, String id) {
		this.link = link;
		// This is the name before the rename; it labels the failure entry when the link cannot be
		// found.
		actionId = link.getName();
		linkUniqueId = link.getUniqueId();
		this.oldName = oldName;
		this.newName = newName;
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		// The map is checked first and the company second; the looked-up value is put into the map
		// even when it is null.
		link = (Link) uniqueIdMap.get(linkUniqueId);
		if (link == null) {
			link = company.getLinkForUniqueId(linkUniqueId);
	    	uniqueIdMap.put(linkUniqueId, link);
		}
	}

	public void serialize() {
		link = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		List<FailedSerializableEdit> fails = null;
		// A missing link returns a single failure rather than null, so callers cannot assume the
		// result is always null.
		if (link != null) {
    		link.setName(newName);
    	} else {
			fails = new Vector<FailedSerializableEdit>();
			fails.add(new FailedSerializableEdit("link name edit", actionId, "Link no longer exists."));
		}	
		return fails;
	}
	
	

}
