/*
 * Turns a requested end date into a duration measured from the task's start and applies it, as an
 * edit that can be stored and replayed. The task is resolved from its unique id through the shared
 * map or the company, as in the other serial edits. execute() checks the task and the permission,
 * moves a split task to its last part and computes the duration with the task's special calendar.
 * Only the duration is changed, so the start stays and the end moves.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SerialTaskEndDateEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	private long taskUniqueId;
	/**
	 * Cleared by serialize(); resolved again from taskUniqueId on deserialize.
	 */
	private Task task;
	private Date newEndDate;
	private String id;

	/**
	 * Keeps the live task; with the id-only constructor, deserialize() must run before execute().
	 */
	public SerialTaskEndDateEdit(Task task, Date newEndDate, String id) {
		init(task.getUniqueId(), newEndDate, id);
		this.task = task;
	}

	public SerialTaskEndDateEdit(long taskUniqueId, Date newEndDate, String id) {
		init(taskUniqueId, newEndDate, id);
	}

	private void init(long taskUniqueId, Date newEndDate, String id) {
		this.taskUniqueId = taskUniqueId;
		this.newEndDate = newEndDate;
		this.id = id;
	}

	@Override
	public void serialize() {
		task = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map,
			UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, map, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map,
			UniqueIdContainer newObjectsContainer, User user) {
		// look among the already deserialized objects first
		task = (Task) map.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
		}
		if (task != null) {
			map.put(taskUniqueId, task);
		}
	}

	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		// A missing task is logged and gives success false without a failed-edit entry.
		if (task == null) {
			LOGGER.log("task id: " + taskUniqueId + " not found");
			result.setSuccess(false);
			return result;
		}
		if (!Permission.canChangeTaskSchedule(user, task)) {
			LOGGER.log("changing duration not allowed for task: " + taskUniqueId);
			result.setSuccess(false);
			return result;
		}

		if (task.isSplitted()) {
			// a split task ends with its last part
			task = task.getChildAt(task.getChildNumber() - 1);
		}

		// The calendar uses the company's time zone; getTime() below gives back the same instant
		// set from newEndDate.
		Calendar c = Calendar.getInstance(task.getCompany().getTimeZone());
		c.setTime(newEndDate);
		CalendarManager cm = task.getSpecialCalendar();
		// The duration runs from the chosen task's start to the new end date, measured by that
		// task's special calendar.
		long newDuration = cm.getDuration(task.getStartDate(), c.getTime(), true);

		LOGGER.log("new duration for task id: " + taskUniqueId + ", " + task.getName() + " set to '" + newDuration
				+ "'  via SerialTaskEndDateEdit ( " + newEndDate);
		task.changeDuration(newDuration);

		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
