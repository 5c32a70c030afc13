/*
 * Records the removal of a link from a task at a given position in its link list. Undo re-inserts
 * the link at that index and redo removes it there again, which relies on the list order being
 * unchanged in between. For replay, deserialize re-binds the task by unique id and locates the
 * link by scanning the task's links. execute then removes the link if the user has the right
 * permission, and returns a failure entry when the link cannot be found.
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
import com.raltalin.jpm.undo.serial.SerialLinkDeleteEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 
 * <p>
 * Title : LinkDeleteEdit
 * </p>
 * 
 */
public class LinkDeleteEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Task task;
	private long taskUniqueId;
	private Link link;
	private long linkUniqueId;
	private int index;
	/**
	 * Holds the link's name, taken at construction, so a failure message can still name the link
	 * after serialize has cleared it.
	 */
	private String actionId;
	private String id;

	public LinkDeleteEdit(Task task, Link link, int index, String id) {
		this.task = task;
		this.actionId = link.getName();
		this.linkUniqueId = link.getUniqueId();
		this.taskUniqueId = task.getUniqueId();
		this.link = link;
		this.index = index;
		this.id = id;
		LOGGER.log("Action: " + id + " - link deleted - " + link.getName());
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialLinkDeleteEdit(task, link, index, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		task.addLinkAt(index, link);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.removeLinkAt(index);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		task = (Task) uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}

		if (task == null) {
			return;
		}
		
		// The index is recomputed from the current list rather than trusted. For links with ids 7,
		// 9 and 12 and a recorded id of 9, the loop stops with index 1; if no id matches, link is
		// not set and index ends equal to the number of links.
		index = 0;
		for (Link t : task.getLinks()) {
			if (t.getUniqueId() == linkUniqueId) {
				link = t;
				break;
			}
			index++;
		}
	}

	public void serialize() {
		link = null;
		task = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (link != null) {
			boolean canChangeThisTaskInfos = false;
			// Projects are gated by the project-info permission and other tasks by the
			// task-documents permission; a refusal returns null and reports no failure.
			if (task.isProject()) {
				canChangeThisTaskInfos = Permission.canChangeProjectInfo(user, task);
			} else {
				canChangeThisTaskInfos = Permission.canChangeTaskDocuments(user, task);
			}
			if (!canChangeThisTaskInfos) {
				return null;
			}
			
			// When the link was found, index always falls inside the list, so the error entry
			// below is reached only when link was never resolved.
			if (index < task.getLinksNumber()) {
				task.removeLinkAt(index);
				return null;
			}
		}
		// The failure list is also what an unresolved task produces, because deserialize then
		// leaves link unset.
		List<FailedSerializableEdit> errs = new Vector<FailedSerializableEdit>();
		errs.add(new FailedSerializableEdit("link delete", actionId, "Link no longer exists."));
		return errs;
	}
}
