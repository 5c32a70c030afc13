/*
 * Formats and parses work amounts for a list of tasks, where the first task alone supplies the
 * work unit and the duration manager. Formatting divides milliseconds by that unit's length, or by
 * a fixed 8-hour span when the first task has no parent, and prints one decimal only for
 * fractional values. parseObject follows the same grammar as the single-task duration format:
 * digits, an optional fraction after the locale decimal separator and an optional unit suffix,
 * multiplied by the unit's milliseconds. setTasks needs a non-empty list, since it and format both
 * read element 0.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;
import java.util.List;

public class TaskListWorkDurationFormat extends Format {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only element 0 is consulted by format and parseObject; the other tasks never change the
	 * result.
	 */
	protected List<Task> tasks;
	/**
	 * Last unit: the first task's work unit after setTasks, replaced by any suffix parseObject
	 * recognises.
	 */
	protected String unit;

	public List<Task> getTasks() {
		return tasks;
	}

	public void setTasks(List<Task> taskList) {
		this.tasks = taskList;
		// An empty list makes get(0) throw IndexOutOfBoundsException after the list has already
		// been stored.
		this.unit = getUnit(taskList.get(0));
	}
	
	public static final String formatDuration(List<Task> taskList, long d) {
		Double duration = (double)d;
		
		String unit = taskList.get(0).getWorkUnit();

		// A first task without a parent uses the fixed 28,800,000 ms span, so d = 43,200,000
		// prints 1.5 followed by the work unit. Otherwise the project task's duration manager
		// gives the unit length.
		if (taskList.get(0).getParent() == null)
			duration = duration / (8*60*60*1000d);
		else
			duration = duration / taskList.get(0).getProjectTask().getDurationManager().getDuration(unit);

		return formatDuration(unit, duration);
	}
	
	public static final String formatDuration(String unit, Double duration) {
		Formatter t = new Formatter();
		// One decimal here, two in TaskDurationFormat: 1.5 prints "1.5" and 3.0 prints "3".
		if (duration - duration.longValue() != 0d)
			t.format("%.1f", duration);
		else
			t.format("%.0f", duration);
		return t.toString()+unit;
	}
	
	public static final StringBuffer format(List<Task> taskList, Object object, StringBuffer buffer, FieldPosition fieldPosition) {
		// Values other than a non-null Long are skipped and the buffer is returned as is;
		// fieldPosition is ignored.
		if (object != null && object instanceof Long) {
			buffer.append(formatDuration(taskList, (Long) object));
		}
		return buffer;
	}

	@Override
	public StringBuffer format(Object object, StringBuffer buffer, FieldPosition fieldPosition) {
		return format(tasks, object, buffer, fieldPosition);
	}
	
	/**
	 * Get unit by task
	 * @param task
	 */
	private String getUnit(Task task) {
		// Work unit, not duration unit, so a bare number in parseObject is read in the first
		// task's work unit.
		return task.getWorkUnit();
	}
	
	/**
	 * Get last unit
	 */
	public String getUnit() {
		return unit;
	}
	/**
	 * Set last unit
	 * @param unit
	 */
	protected void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Parses from the start of source regardless of the start index in pos. It returns
	 * milliseconds as a Long on success, or null with an error index set.
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		Integer index = 0;
		String number0 = "0";
		String number1 = source;
		// Starts at 3,600,000 ms, one hour. Each unit branch replaces it from the first task, so
		// with an empty list "2" parses as 7,200,000.
		Long ms = 60*60*1000L;
		boolean isRealDouble = false;
		
		// Get start integer
		for (index = 0; index < source.length(); index++) {
			if (!Character.isDigit(source.charAt(index))) {
				break;
			}
		}
		
		// Not start integer ?
		if (index == 0) {
			// A leading non-digit, or empty text, fails at index 0.
			pos.setErrorIndex(index);
			return null;
		}
		else {
			
			// If integer is full text
			if (index == source.length()) {
			}
			else if (source.charAt(index) == (new DecimalFormatSymbols()).getDecimalSeparator()) {
				// For "3.75", number0 becomes "3" and number1 "75", and the digit scan below
				// restarts on number1.
				number0 = source.substring(0, index);
				index++;
				number1 = source.substring(index);
				index = 0;
				isRealDouble = true;
			}
			
			for (index = 0; index < number1.length(); index++) {
				if (!Character.isDigit(number1.charAt(index))) {
					break;
				}
			}
			
			if (index == 0) {
				// A separator with no digits after it fails here, with the index counted inside
				// number1.
				pos.setErrorIndex(index);
				return null;
			}
			// Only digits but no symbol (h, w, m)
			else  if (index == number1.length()) {
				// Only the first task decides the milliseconds per unit, as in format.
				for (Task t : tasks) {
					// A task without a parent uses its own duration manager; any other task uses
					// its project task's manager.
					if (t.getParent() == null)
						ms = t.getDurationManager().getDuration(getUnit(t));
					else
						ms = t.getProjectTask().getDurationManager().getDuration(getUnit(t));
					break;
				}

				pos.setIndex(number1.length());
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.YEAR)) {
				// setUnit runs once, for the first task only; with an empty list the last unit
				// is not updated and ms stays at one hour.
				for (Task t : tasks) {
					setUnit(DurationManager.YEAR);
	
					if (t.getParent() == null)
						ms = t.getDurationManager().getDuration(DurationManager.YEAR);
					else
						ms = t.getProjectTask().getDurationManager().getDuration(DurationManager.YEAR);
					break;
				}

				pos.setIndex(number1.length());

				// The suffix is cut off so that only digits reach Long.parseLong.
				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.MONTH)) {
				for (Task t : tasks) {
					setUnit(DurationManager.MONTH);
	
					if (t.getParent() == null)
						ms = t.getDurationManager().getDuration(DurationManager.MONTH);
					else
						ms = t.getProjectTask().getDurationManager().getDuration(DurationManager.MONTH);
					break;
				}

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.WEEK)) {
				for (Task t : tasks) {
					setUnit(DurationManager.WEEK);
	
					if (t.getParent() == null)
						ms = t.getDurationManager().getDuration(DurationManager.WEEK);
					else
						ms = t.getProjectTask().getDurationManager().getDuration(DurationManager.WEEK);
					break;
				}

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.DAY)) {
				for (Task t : tasks) {
					setUnit(DurationManager.DAY);
	
					if (t.getParent() == null)
						ms = t.getDurationManager().getDuration(DurationManager.DAY);
					else
						ms = t.getProjectTask().getDurationManager().getDuration(DurationManager.DAY);
					break;
				}

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.HOUR)) {
				for (Task t : tasks) {
					setUnit(DurationManager.HOUR);
	
					if (t.getParent() == null)
						ms = t.getDurationManager().getDuration(DurationManager.HOUR);
					else
						ms = t.getProjectTask().getDurationManager().getDuration(DurationManager.HOUR);
					break;
				}

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.MINUTE)) {
				for (Task t : tasks) {
					setUnit(DurationManager.MINUTE);
	
					if (t.getParent() == null)
						ms = t.getDurationManager().getDuration(DurationManager.MINUTE);
					else
						ms = t.getProjectTask().getDurationManager().getDuration(DurationManager.MINUTE);
					break;
				}

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else {
				// Unrecognised trailing text fails at the first non-digit position within number1.
				pos.setErrorIndex(index);
				return null;
			}
		}
		
		// Calculate
		if (isRealDouble) {
			// For "3.75" with an hour of 3,600,000 ms: 3 × 3,600,000 + 0.75 × 3,600,000 =
			// 13,500,000, truncated to whole milliseconds.
			Long iIntegerPart = Long.parseLong(number0)*ms;
			double iDoublePart = (Long.parseLong(number1) / Math.pow(10d, (double)number1.length()))*ms;
			return (long) (iIntegerPart + iDoublePart);
		}
		else {
			// Long.parseLong throws NumberFormatException for digit strings beyond the long range.
			return (Long.parseLong(number1))*ms;
		}
	}
}
