/*
 * Records a change to a link's description so it can be undone, redone and replayed on another
 * copy of the company data. serialize keeps the link's unique id and both descriptions.
 * deserialize resolves the link through the shared uniqueIdMap or the company. execute applies the
 * new description when the user may edit the link's owner, and it returns a failure entry when the
 * link or its owner is gone.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialLinkDescriptionEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 
 * <p>
 * Title : LinkDescriptionEdit
 * </p>
 * 
 */
public class LinkDescriptionEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Link link;
	private long linkUniqueId;
	private String oldDescription;
	private String newDescription;
	/**
	 * The link's name, captured while the object is at hand, so the failure message can identify
	 * it after serialize nulls link.
	 */
	private String actionId;
	private String id;

	public LinkDescriptionEdit(Link link, String oldDescription, String newDescription, String id) {
		this.link = link;
		this.actionId = link.getName();
		this.linkUniqueId = link.getUniqueId();
		this.oldDescription = oldDescription;
		this.newDescription = newDescription;
		this.id = id;
		LOGGER.log("Action: " + id + " - link description edit - link: "
				+ link.getName() + " - old: " + oldDescription + " new: "
				+ newDescription);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialLinkDescriptionEdit(link, oldDescription, newDescription, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		link.setDescription(oldDescription);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		link.setDescription(newDescription);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer container, User user) {
		link = (Link) uniqueIdMap.get(linkUniqueId);
		if (link == null) {
			// A map miss falls back to the company, and the result is cached so other edits naming
			// this link reuse it.
			link = company.getLinkForUniqueId(linkUniqueId);
			uniqueIdMap.put(linkUniqueId, link);
		}
	}

	public void serialize() {
		link = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		// A link that is resolved but has no owner project is treated the same as a missing link
		// and reported as a failure.
		if (link != null && link.getOwnerProject() != null) {
			Task task = link.getOwnerProject();
			boolean canChangeThisLinkInfos = false;
			// The permission depends on the owner: project info for a project, task documents for
			// any other task.
			if (task.isProject()) {
				canChangeThisLinkInfos = Permission.canChangeProjectInfo(user, task);
			} else {
				canChangeThisLinkInfos = Permission.canChangeTaskDocuments(user, task);
			}
			if (!canChangeThisLinkInfos) {
				// A refused permission returns null, the same as success, so unlike a missing link
				// it produces no failure entry.
				return null;
			}
			
			link.setDescription(newDescription);
		} else {
			List<FailedSerializableEdit> errs = new Vector<FailedSerializableEdit>();
			errs.add(new FailedSerializableEdit("link description edit", actionId, "Link no longer exists."));
			return errs;
		}
		
		return null;
	}
}
