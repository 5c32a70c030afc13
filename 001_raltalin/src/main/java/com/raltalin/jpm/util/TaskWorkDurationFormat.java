/*
 * Turns a long work amount into text in the task's work unit, dividing by the project's per-unit
 * duration before the inherited duration formatting runs.
 */
package com.raltalin.jpm.util;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.util.TaskDurationFormat;
import com.raltalin.jpm.core.util.TimeUnit;

import java.text.FieldPosition;

public class TaskWorkDurationFormat extends TaskDurationFormat {

	private static final long serialVersionUID = 1L;

	public static final String formatWork(Task task, long work) {
		Double duration = Double.valueOf(work);
		String unit = task.getWorkUnit();
		TimeUnit timeUnit = TimeUnit.getTimeUnit(unit);
		// Example: if getDuration returns 480 for the unit, work 960 becomes 2.0 units.
		duration /= task.getProjectTask().getDurationManager().getDuration(unit);
		return formatDuration(timeUnit, duration);
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// Non-Long values, including null, append nothing and return the buffer unchanged.
		if ((obj != null) && (obj instanceof Long)) {
			String text = formatWork(task, (Long) obj);
			toAppendTo.append(text);
		}
		return toAppendTo;
	}

	@Override
	protected String getUnit(Task task) {
		return task.getWorkUnit();
	}

}
