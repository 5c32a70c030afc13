/*
 * Replays adding a link to a task. Here the link object itself is carried along: serialize
 * replaces it with a clone made through the owning company's id generator. deserialize attaches
 * that link to the task found by unique id and registers it in the id map and the container.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialLinkInsertEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private Task task; //transient
	private long taskUniqueId;
	private Link link;
	private int index;
	private String id;

	public SerialLinkInsertEdit(Task task, Link link, int index, String id) {
		this.task = task;
		taskUniqueId = task.getUniqueId();
		this.link = link;
		this.index = index;		
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		task = (Task) uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
	    	uniqueIdMap.put(taskUniqueId, task);
		}
		if (task != null) {
			// If the task cannot be found, the link is neither added nor registered. execute does
			// nothing in either case.
			task.addLink(link);
			uniqueIdMap.put(link.getUniqueId(), link);
			container.newElement(link);
		}
	}
	
	public void serialize() {
		task = null;
		// This needs the link to still have an owner project with a company, because the id
		// generator is reached through them.
		link = (Link) link.clone(link.getOwnerProject().getCompany().getIdGenerator(), false);
	}

	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}


}
