/*
 * Records the removal of a dependency by its unique id; serialize drops the live Dependency, so
 * only that id and the edit id remain. deserialize looks the dependency up in the client id map
 * and then in the company, without writing it back to the map. execute removes it through
 * Task.removeDependency after a schedule-permission check on its successor. deserializeExecute
 * chains deserialize and then execute.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialTaskDependencyDeleteEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	private Dependency dependency;
	private long dependencyID;
	private String id;

	public SerialTaskDependencyDeleteEdit(Dependency dependency, String id) {
		// init reads the id from the dependency before the field is assigned, so both constructors
		// leave dependencyID filled.
		init(dependency.getUniqueId(), id);
		this.dependency = dependency;
	}

	public SerialTaskDependencyDeleteEdit(long depedencyUniqueId, String id) {
		init(depedencyUniqueId, id);
	}

	private void init(long depedencyUniqueId, String id) {
		this.dependencyID = depedencyUniqueId;
		this.id = id;
	}

	@Override
	public void serialize() {
		this.dependency = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newObjectsContainer, User caller) {
		deserialize(company, clientIdMap, newObjectsContainer, caller);
		return execute(caller);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newObjectsContainer, User caller) {
		// Unlike the add and completion edits, a dependency found here is not stored back into the
		// client id map.
		this.dependency = (Dependency) clientIdMap.get(this.dependencyID);
		if (this.dependency == null) {
			// search for the orig dependency
			this.dependency = company.getDependencyForUniqueId(this.dependencyID);
		}
	}

	public EditResult execute(User caller) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		// A dependency that cannot be found counts as success, so an already missing dependency
		// never makes this edit fail.
		if (this.dependency == null) {
			// nothing to remove
			return result;
		}
		// This is the same successor-based schedule check the add edit uses, so one permission
		// governs both adding and removing a link.
		if (! Permission.canChangeTaskSchedule(caller, dependency.getSuccessor())) {
			result.setSuccess(false);
			return result;
		}
		LOGGER.log("Adding dependency from: " + dependency.getPredecessor() + " to: " + dependency.getSuccessor());
		Task.removeDependency(dependency);
		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
