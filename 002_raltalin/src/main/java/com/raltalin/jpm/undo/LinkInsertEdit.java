/*
 * Records the insertion of a link into a task's link list at a given position so the change can be
 * undone, redone and replayed elsewhere. Undo and redo act on the live task through the stored
 * index. createSerializableEdit hands the task, link, index and action id to a separate serial
 * form. After serialize drops the task reference and replaces the link with a clone, deserialize
 * has to run to find the task again by its unique id before the link is re-added.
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
import com.raltalin.jpm.undo.serial.SerialLinkInsertEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Task link insertion edit.
 */
public class LinkInsertEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Task task;
	private long taskUniqueId;
	private Link link;
	private int index;
	private String id;
	
	public LinkInsertEdit(Task owner, Link link, int index, String actionId) {
		task = owner;
		// The unique id is kept beside the reference because serialize clears the reference and
		// deserialize finds the task again by this id.
		taskUniqueId = owner.getUniqueId();
		this.link = link;
		this.index = index;
		this.id = actionId;
		LOGGER.log("Action: " + id + " - link inserted - " + link.getName());
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialLinkInsertEdit(task, link, index, id);
	}

	/**
	 * Removes by position, so the link must still be at index when undo runs; redo puts it back in
	 * the same slot.
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		task.removeLinkAt(index);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.addLinkAt(index, link);
	}

	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}

	/**
	 * Checks idMap first and stores the company lookup there for later edits. The link is inserted
	 * only when the user may change project info (for a project) or task documents (for any other
	 * task), and is then registered under its own unique id.
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> idMap, UniqueIdContainer uidContainer, User user) {
		task = (Task) idMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idMap.put(taskUniqueId, task);
		}
		if (task != null) {
			boolean execute;
			if (task.isProject()) {
				execute = Permission.canChangeProjectInfo(user, task);
			} else {
				execute = Permission.canChangeTaskDocuments(user, task);
			}
			if (!execute) return;
			task.addLinkAt(index, link);
			idMap.put(link.getUniqueId(), link);
			uidContainer.newElement(link);
		}
	}
	
	public void serialize() {
		task = null;
		// The clone takes its id generator from the company of the link's owner project, so the
		// link must still have an owner project when this runs.
		link = (Link) link.clone(link.getOwnerProject().getCompany().getIdGenerator(), false);
	}
	
}
