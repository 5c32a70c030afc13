/*
 * Applies a task duration given as formatted text, as an edit that can be stored and replayed. The
 * task is resolved from its unique id through the shared map or the company, just as in the other
 * serial edits. execute() checks the task and the permission, then parses the text with a
 * TaskDurationFormat bound to the task. It rejects null, unparsable or out-of-range values, and
 * only then changes the duration and the duration unit. Every failure except a denied permission
 * attaches a FailedSerializableEdit with a message.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.util.TaskDurationFormat;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Sets a task duration given as formatted text.
 */
@Deprecated
public class SerialTaskDurationFormattedEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	private long taskUniqueId;
	/**
	 * Cleared by serialize(); resolved again from taskUniqueId on deserialize.
	 */
	private Task task;
	private String newDuration; // formatted
	private String id;

	/**
	 * Keeps the live task; the id-only constructor below needs deserialize() before execute().
	 */
	public SerialTaskDurationFormattedEdit(Task task, String newDuration, String id) {
		init(task.getUniqueId(), newDuration, id);
		this.task = task;
	}

	public SerialTaskDurationFormattedEdit(long taskUniqueId, String newDuration, String id) {
		init(taskUniqueId, newDuration, id);
	}

	private void init(long taskUniqueId, String newDuration, String id) {
		this.taskUniqueId = taskUniqueId;
		this.newDuration = newDuration;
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
		// Registers the task for later edits in the same replay; on a failed lookup the map is
		// left unchanged.
		if (task != null) {
			map.put(taskUniqueId, task);
		}
	}

	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setSuccess(true);
		if (task == null) {
			String errorMessage = "task id: " + taskUniqueId + " not found";
			LOGGER.log(errorMessage);
			result.setSuccess(false);
			result.setFailedEdit(new FailedSerializableEdit(errorMessage));
			return result;
		}
		// A denied permission is logged but, unlike the other failures, adds no
		// FailedSerializableEdit to the result.
		if (!Permission.canChangeTaskSchedule(user, task)) {
			LOGGER.log("changing duration not allowed for task: " + taskUniqueId);
			result.setSuccess(false);
			return result;
		}

		LOGGER.log("Setting newDuration: " + newDuration + " on task: " + task + "; old:" + task.getDuration());

		task.getProjectTask().getDurationManager();

		// The format is bound to the task before parsing, and the same instance later supplies the
		// unit, so both steps must use this one object.
		TaskDurationFormat durationFormat = new TaskDurationFormat();
		durationFormat.setTask(task);
		Long durationParsed;
		try {
			// this can throw a ParseException
			if (newDuration == null) {
				// Null text is rejected here, before parseObject is called.
				String errorMessage = "invalid duration for task: " + taskUniqueId;
				LOGGER.log(errorMessage);

				result.setSuccess(false);
				result.setFailedEdit(new FailedSerializableEdit(errorMessage));
				return result; // the format was invalid
			}
			// The cast assumes parseObject returns a Long; a ParseException goes to the catch
			// below with the same message.
			durationParsed = (Long) durationFormat.parseObject(newDuration);
			// Zero is accepted; a negative result, or one above the millisecond bound, fails, so a
			// parsed value of -1 returns success false.
			if (durationParsed == null
			// validity check: upper bound in milliseconds
			|| durationParsed < 0L || durationParsed > 72576000000L) {
				String errorMessage = "invalid duration for task: " + taskUniqueId;
				LOGGER.log(errorMessage);

				result.setSuccess(false);
				result.setFailedEdit(new FailedSerializableEdit(errorMessage));
				return result; // the format was invalid
			}
		} catch (ParseException pe) {
			String errorMessage = "invalid duration for task: " + taskUniqueId;
			LOGGER.log(errorMessage);

			result.setSuccess(false);
			result.setFailedEdit(new FailedSerializableEdit(errorMessage));
			return result; // the format was invalid
		}
		// The duration is changed first, then the unit is set from the format that parsed
		// newDuration; neither is set when any check has failed.
		task.changeDuration(durationParsed);

		task.setDurationUnit(durationFormat.getUnit());

		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
