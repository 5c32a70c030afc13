/*
 * Formats a task's work instead of its duration, while keeping the parent class's parsing.
 * Overriding getUnit makes setTask and a suffix-less parse use the work unit. Formatting divides
 * by the length the project task's duration manager gives for that unit, and prints two decimals
 * only for fractional values.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.Task;

import java.text.FieldPosition;
import java.util.Formatter;

public class TaskWorkDurationFormat extends TaskDurationFormat {

	private static final long serialVersionUID = 1L;

	public static final String formatWork(Task task, long d) {
		return formatWork(task, (double) d);
	}
	
	public static final String formatWork(Task task, Double d) {
		String unit = task.getWorkUnit();
		// Unlike TaskDurationFormat, there is no fixed 8-hour branch here; the project task's
		// manager is the only divisor.
		Double work = d / task.getProjectTask().getDurationManager().getDuration(unit);

		Formatter t = new Formatter();
		if (work - work.longValue() != 0d)
			t.format("%.2f", work);
		else
			t.format("%.0f", work);

		return t.toString()+unit;
	}
	
	/**
	 * Return work formatted
	 */
	@Override
	public StringBuffer format(Object object, StringBuffer buffer, FieldPosition fieldPosition) {
		if (object != null && object instanceof Long) {
			buffer.append(formatWork(task, (Long) object));
		}
		return buffer;
	}
	/**
	 * Get work unit from task
	 */
	@Override
	protected String getUnit(Task task) {
		return task.getWorkUnit();
	}

}
