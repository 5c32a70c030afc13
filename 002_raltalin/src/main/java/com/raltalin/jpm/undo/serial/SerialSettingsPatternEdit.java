/*
 * Replays a change to a project's custom day working pattern: the project is kept as its unique id
 * and resolved again in deserialize, while the new pattern itself stays in the edit.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialSettingsPatternEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long uniqueId;
	private Task project;
	/**
	 * Unlike the project, this field is kept through serialize, replaced by the result of its
	 * clone().
	 */
	private DayWorkingPattern newPattern;

	public SerialSettingsPatternEdit(Task project,
			DayWorkingPattern oldPattern,
			DayWorkingPattern newPattern,
			String actionId) {
		this.project = project;
		
		// remember the unique id
		uniqueId = project.getUniqueId();
		
		this.newPattern = newPattern;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The unique id map is checked first, then the company lookup, and the result is cached
		// even when null.
		project = (Task)uniqueIdMap.get(uniqueId);
		if (project == null) {
			project = (Task)company.getTaskForUniqueId(uniqueId);
			uniqueIdMap.put(uniqueId, project);
		}
	}

	public void serialize() {
		project = null;
		// newPattern must be non-null here, since clone is called on it.
		newPattern = (DayWorkingPattern) newPattern.clone();
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			project.setCustomPattern(newPattern);
		}
		// Null is returned whether or not the project was found, so a missing task produces no
		// failure entry.
		return null;
	}
}
