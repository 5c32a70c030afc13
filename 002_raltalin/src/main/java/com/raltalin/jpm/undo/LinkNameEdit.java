/*
 * Records a change of a link's name from an old value to a new one. Undo and redo set the name on
 * the live link. execute applies the new name after a permission check on the link's owner
 * project, and reports a failure when the link or its owner is gone. serialize clears the link
 * reference and keeps only linkUniqueId, so deserialize must restore the link from the shared
 * idMap or the company before execute is called.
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
import com.raltalin.jpm.undo.serial.SerialLinkNameEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class LinkNameEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Link link;
	private long linkUniqueId;
	private String oldName;
	private String newName;
	private String id;
	private String actionId;
	
	public LinkNameEdit(Link link, String oldName, String newName, String actionId) {
		this.link = link;
		// actionId receives the link's current name, not the action id passed in. It is the label
		// execute puts in its failure report, while id carries the action id.
		this.actionId = link.getName();
		linkUniqueId = link.getUniqueId();
		this.oldName = oldName;
		this.newName = newName;
		this.id = actionId;
		LOGGER.log("Action: " + id + " - link name edit - link: " + link.getName() + " - old: " + oldName + " new: " + newName);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialLinkNameEdit(link, oldName, newName, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		link.setName(oldName);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		link.setName(newName);
	}

	/**
	 * Returns a one-element list only when the link is missing or has no owner project; both a
	 * denied permission and a successful rename return null.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (link == null || link.getOwnerProject() == null) {
			List<FailedSerializableEdit> errors = new Vector<FailedSerializableEdit>();
			errors.add(new FailedSerializableEdit("link name edit", actionId, "Link no longer exists."));
			return errors;
		}
		Task owner = link.getOwnerProject();
		boolean execute;
		// A project is guarded by the project-info right, and any other task by the task-documents
		// right.
		if (owner.isProject()) {
			execute = Permission.canChangeProjectInfo(user, owner);
		} else {
			execute = Permission.canChangeTaskDocuments(user, owner);
		}
		if (!execute) return null;

		link.setName(newName);
		return null;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> idMap, UniqueIdContainer uidContainer,
			User user) {
		// Only resolves the link, checking idMap before the company and storing the result there;
		// no name is applied here.
		link = (Link) idMap.get(linkUniqueId);
		if (link == null) {
			link = company.getLinkForUniqueId(linkUniqueId);
			idMap.put(linkUniqueId, link);
		}
	}
	
	public void serialize() {
		link = null;
	}
	
}
