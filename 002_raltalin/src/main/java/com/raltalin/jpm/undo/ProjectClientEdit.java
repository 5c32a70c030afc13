/*
 * Records switching a project's client, where either the old or the new client may be null. Undo
 * and redo set the old or new client on the live project. execute applies the new client after a
 * project-info permission check, and tells an intended removal apart from a client that no longer
 * exists. serialize drops the task and both clients but keeps taskUniqueId and newClientId, so
 * deserialize must resolve them from idMap or the company before execute runs.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectClientEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Project client edit.
 */
public class ProjectClientEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	private Client oldClient;
	private Client newClient;
	private long newClientId;
	private String actionId;
	private String id;

	public ProjectClientEdit(Task project, Client oldClient, Client newClient, String actionId) {
		// Long.MIN_VALUE marks "no new client", so a null newClient can later be told apart from
		// one whose id no longer resolves.
		long newClientId = newClient==null ? Long.MIN_VALUE : newClient.getUniqueId();
		String newClientName = newClient==null ? null : newClient.getName();
		task = project;
		taskUniqueId = task.getUniqueId();
		this.oldClient = oldClient;
		this.newClient = newClient;
		this.newClientId = newClientId;
		this.id = actionId;
		// actionId holds the new client's name, or null, and is the label in execute's failure
		// reports.
		this.actionId = newClientName;
		LOGGER.log("Action: " + actionId + " - project client edit - project: " + project.getFullName() + " - old: " + (oldClient!=null ? oldClient.getName() : "null") + " new: " + (newClient!=null ? newClientName : "null"));
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialProjectClientEdit(task, oldClient, newClient, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		task.setClient(oldClient);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.setClient(newClient);
	}

	/**
	 * null means success or a denied permission. When newClient is null but newClientId was a real
	 * id, execute clears the client and reports "Client no longer exists". For example, id 42 with
	 * no client 42 in the company gives setClient(null) plus that error. An unresolved project
	 * gives the project error.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			if (newClient != null) {
				if (!Permission.canChangeProjectInfo(user, task)) return null;
				task.setClient(newClient);
				return null;
			} else {
				if (!Permission.canChangeProjectInfo(user, task)) return null;
				task.setClient(null);
				// The client is cleared before this check, so a client that no longer exists still
				// leaves the project with no client.
				if (Long.MIN_VALUE != newClientId) {
					List<FailedSerializableEdit> errors = new Vector<FailedSerializableEdit>();
					errors.add(new FailedSerializableEdit("Project client edit", actionId, "Client no longer exists."));
					return errors;
				}
				return null;
			}
		}
		List<FailedSerializableEdit> errors = new Vector<FailedSerializableEdit>();
		errors.add(new FailedSerializableEdit("Project client edit", actionId, "Project no longer exists."));
		return errors;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> idMap, UniqueIdContainer uidContainer, User user) {
		task = (Task) idMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idMap.put(taskUniqueId, task);
		}
		// With the marker value no lookup is done and newClient stays null, which execute treats
		// as an intended removal.
		if (Long.MIN_VALUE != newClientId) {
			newClient = (Client) idMap.get(newClientId);
			if (newClient == null) {
				newClient = company.getClientForUniqueId(newClientId);
				idMap.put(newClientId, newClient);
			}
		}
	}
	
	public void serialize() {
		task = null;
		oldClient = null;
		newClient = null;
	}
}
