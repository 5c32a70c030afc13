/*
 * Replays a change to a project's cost budget. The new budget is applied inside deserialize
 * itself, after the project is resolved and the user is checked for the right to change project
 * information. execute returns null and does nothing.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialProjectBudgetEdit implements SerializableEdit {

	private static final long serialVersionUID = 1l;

	private long uniqueId;
	private Task project; //transient
	private double oldBudget;
	private double newBudget;
	private String id;

	public SerialProjectBudgetEdit(Task project, double oldBudget, double newBudget, String id) {
		this.project = project;
		uniqueId = project.getUniqueId();
		this.oldBudget = oldBudget;
		this.newBudget = newBudget;
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		project = (Task) uniqueIdMap.get(uniqueId);
		if (project == null) {
			project = company.getTaskForUniqueId(uniqueId);
			// Only a project that was found is cached, so a null never enters the id map here.
			if (project != null)
				uniqueIdMap.put(uniqueId, project);
		}
		if (project == null) {
			return;
		}
		// If the permission is refused, the change is dropped without any failure report.
		if (!Permission.canChangeProjectInfo(user, project)) {
			return;
		}
		project.setCostBudget(newBudget);
	}

	public void serialize() {
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}

}
