/*
 * Records the addition of a dependency between two tasks as plain values: the dependency's unique
 * id, the predecessor and successor ids, the type and the lag, plus an edit id. serialize drops
 * the live Dependency. deserialize rebuilds it with the recorded id only when both tasks are
 * found, looking first in the client id map and then in the company, and hands it to the
 * new-objects container. execute adds the rebuilt dependency after checking the caller's schedule
 * permission on the successor. A circular relationship becomes a failed edit tagged with actionId
 * and "NotAllowed".
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialTaskDependencyAddEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	private Dependency dependency;
	private long dependencyID;
	private long predID;
	private long succID;
	private int type;
	private long lag;
	private String id;
	protected String actionId = "TaskAddDependencyEdit";

	public SerialTaskDependencyAddEdit(Dependency dependency, String id) {
		this.dependency = dependency;
		// The lag is read from the dependency's task delay, and deserialize writes it back with
		// setTaskDelay, so both sides use the same value.
		init(dependency.getUniqueId(), dependency.getPredecessor().getUniqueId(), dependency.getSuccessor().getUniqueId(),
			dependency.getType(), dependency.getTaskDelay(), id);
	}

	public SerialTaskDependencyAddEdit(long depedencyId, long predId, long succId, int type, long lag, String id) {
		init(depedencyId, predId, succId, type, lag, id);
	}

	private void init(long depedencyId, long predId, long succId, int type, long lag, String id) {
		this.dependencyID = depedencyId;
		this.predID = predId;
		this.succID = succId;
		this.type = type;
		this.lag = lag;
		this.id = id;
	}

	@Override
	public void serialize () {
		this.dependency = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newObjectsContainer, User caller) {
		deserialize(company, clientIdMap, newObjectsContainer, caller);
		return execute(caller);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newObjectsContainer, User caller) {
		// try and get the serialized tasks from UIs
		Task succ = (Task) clientIdMap.get(this.succID);
		if (succ == null) {
			// search for the orig task
			succ = company.getTaskForUniqueId(this.succID);
		}
		Task pred = (Task) clientIdMap.get(this.predID);
		if (pred == null) {
			// search for the orig task
			pred = company.getTaskForUniqueId(this.predID);
		}
		// If either task is missing, no id is written to the map and dependency stays null after
		// serialize, so execute returns failure.
		if (pred != null && succ != null) {
			// the task might have changed
			clientIdMap.put(this.succID, succ);
			clientIdMap.put(this.predID, pred);
			// The rebuilt dependency reuses the recorded unique id rather than taking a new one,
			// so later lookups of that id reach this object.
			this.dependency = new Dependency(this.dependencyID);
			this.dependency.setPredecessor(pred);
			this.dependency.setSuccessor(succ);
			this.dependency.setType(this.type);
			this.dependency.setTaskDelay(this.lag);
			// This runs only after both tasks have been stored in the map, so the container
			// receives a map that already resolves both ends of the dependency.
			newObjectsContainer.addClientIdElement(this.dependency, clientIdMap);
		}
	}

	public EditResult execute(User caller) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		// The id constructor leaves dependency null until deserialize runs. Only the object
		// constructor, before serialize, can reach execute with it already set.
		if (this.dependency == null) {
			// we failed creating the dependency
			// this means either the predecessor or the successor are not within this server
			result.setSuccess(false);
			return result;
		}
		LOGGER.log("Action: " + id + " - dependency add edit - : " + dependency.getUniqueId() + "; " + dependency.getSuccessor().getUniqueId()
			+ ";" + dependency.getPredecessor().getUniqueId());
		try {
			// The permission is checked against the successor task only. The predecessor's
			// permissions are not consulted.
			if (! Permission.canChangeTaskSchedule(caller, dependency.getSuccessor())) {
				result.setSuccess(false);
				return result;
			}
			LOGGER.log("Adding dependency from: " + dependency.getPredecessor() + " to: " + dependency.getSuccessor());
			// A CircularRelationshipException thrown here is caught below, so a cycle yields a
			// failed result instead of propagating to the caller.
			Task.addDependency(dependency, true);
		} catch(CircularRelationshipException ioe) {
			LOGGER.logException("Error:", ioe);
			// The exception message becomes the single detail parameter. The class name and
			// actionId identify which kind of edit failed.
			Object[] actionDetailsParams = new Object[]{ioe.getMessage()};
			result.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), this.actionId, "NotAllowed", actionDetailsParams));				
			result.setSuccess(false);
		}
		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
