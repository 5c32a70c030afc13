/*
 * Records the deletion of one link from a task so that it can be replayed later. The constructor
 * captures the task, the link and its position. serialize drops the object references and keeps
 * only unique ids. deserialize resolves those ids again against a company, and execute then
 * removes the link at the recovered position. execute returns null on success or when permission
 * is denied, and a one-entry failure list when the link is gone.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialLinkDeleteEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private Task task; //transient
	private long taskUniqueId;
	private Link link; //transient
	private long linkUniqueId;
	private int index; //transient
	private String actionId;
	private String id;

	public SerialLinkDeleteEdit(Task task, Link link, int index, String id) {
		this.task = task;
		actionId = link.getName();
		linkUniqueId = link.getUniqueId();
		taskUniqueId = task.getUniqueId();
		this.link = link;
		this.index = index;		
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		// The shared map caches resolved objects across edits. On a miss, the company lookup is
		// used and its result is stored, even when it is null.
		task = (Task) uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
	    	uniqueIdMap.put(taskUniqueId, task);
		}
		if (task != null) {
			// The index is recomputed as the link's current position. If no id matches, link is
			// not set here, so after serialize it stays null and execute reports a failure.
			index = 0;
			for (Link link : task.getLinks()) {
				if (link.getUniqueId() == linkUniqueId) {
					this.link = link;
					return;
				}
				index++;
			}
		}
	}
	
	public void serialize() {
		link = null;
		task = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		List<FailedSerializableEdit> fails = null;
		// The index must still be within the task's current link count.
		if ((link != null) && (index < task.getLinksNumber())) {
			boolean canChangeLink;
			// Projects need project-info permission, while other tasks need task-document
			// permission.
			if (task.isProject())
				canChangeLink = Permission.canChangeProjectInfo(user, task);
			else
				canChangeLink = Permission.canChangeTaskDocuments(user, task);
			if (!canChangeLink)
				return null;
            task.removeLinkAt(index);
		} else {
			fails = new Vector<FailedSerializableEdit>();
			fails.add(new FailedSerializableEdit("link delete", actionId, "Link no longer exists."));
		}	
		return fails;
	}


}
