/*
 * Replays a change of a task's calendar. Both the task and the new calendar are kept as unique
 * ids, with Long.MIN_VALUE meaning no calendar, and serialize drops every object reference.
 * deserialize resolves the task, and the calendar unless its id is the sentinel, through the
 * shared id map or the company. execute then sets the resolved calendar on the task.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialTaskCalendarEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private CalendarManager oldCalendar;
	private CalendarManager newCalendar;
	private long newCalendarUniqueId;
	private String id;

	public SerialTaskCalendarEdit(Task task,
			CalendarManager oldCalendar,
			CalendarManager newCalendar,String id) {
		this.task = task;
		
		// remember the unique id
		taskUniqueId = task.getUniqueId();
		
		this.oldCalendar = oldCalendar;
		this.newCalendar = newCalendar;
		this.id = id;
		
		// A null new calendar is stored as Long.MIN_VALUE, which deserialize treats as "no
		// calendar".
		newCalendarUniqueId = ((newCalendar != null) ? newCalendar.getUniqueId() : Long.MIN_VALUE);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The shared map is checked before the company, and the company's result is put in the map
		// even when null.
		task = (Task)uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}
		// For the sentinel the lookup is skipped and newCalendar stays null as serialize left it,
		// so execute sets a null calendar.
		if (newCalendarUniqueId != Long.MIN_VALUE) {
			newCalendar = (CalendarManager)uniqueIdMap.get(newCalendarUniqueId);
			if (newCalendar == null) {
				newCalendar = (CalendarManager)company.getCalendarForUniqueId(newCalendarUniqueId);
				uniqueIdMap.put(newCalendarUniqueId, newCalendar);
			}
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			task.setCalendar(newCalendar);
		}
		// Returns null even if the task was not found, so no failure is reported.
		return null;
	}

	public void serialize() {
		oldCalendar = null;
		newCalendar = null;
		task = null;
	}
}
