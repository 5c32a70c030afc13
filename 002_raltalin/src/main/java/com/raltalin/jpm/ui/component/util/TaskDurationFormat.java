/*
 * Converts a task's duration between a millisecond Long and text made of a number followed by a
 * unit. Formatting divides the Long by the length of the task's duration unit and appends the
 * unit. parseObject reads digits, an optional fraction after the locale decimal separator and an
 * optional unit suffix, then multiplies by that unit's milliseconds. The task given to setTask is
 * state that both directions read, so it must be set first. The last unit it seeds is overwritten
 * whenever parsing meets a recognised suffix, and getUnit(Task) is the hook a subclass overrides
 * to change the unit.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;

public class TaskDurationFormat extends Format {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Task whose unit and duration managers drive both formatting and parsing; format and
	 * parseObject dereference it, so setTask must run before either.
	 */
	protected Task task;
	/**
	 * Last unit: seeded from the task by setTask and replaced by each suffix that parseObject
	 * recognises; a bare number leaves it as it was.
	 */
	protected String unit;

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
		// getUnit(Task) is overridable, so a subclass decides which of the task's units becomes
		// the starting last unit.
		this.unit = getUnit(task);
	}
	
	/**
	 * Example: for a task outside a project, d = 43,200,000 gives 1.5, printed as "1.50" followed
	 * by the duration unit.
	 */
	public static final String formatDuration(Task task, long d) {
		Double duration = (double)d;
		
		String unit = task.getDurationUnit();

		// A task outside any project is divided by a fixed 8-hour span, 28,800,000 ms; a project
		// and its tasks use the project's duration manager for their unit.
		if (task.getProjectTask() == null)
			duration = duration / (8*60*60*1000d);
		else
			duration = duration / task.getProjectTask().getDurationManager().getDuration(unit);

		return formatDuration(unit, duration);
	}
	
	public static final String formatDuration(String unit, Double duration) {
		Formatter t = new Formatter();
		// A value with no fractional part prints without decimals, so 2.0 gives "2"; otherwise two
		// decimals are kept, so 1.5 gives "1.50". Formatter and the DecimalFormatSymbols used in
		// parsing both follow the default locale, so the printed separator is the one parseObject
		// accepts.
		if (duration - duration.longValue() != 0d)
			t.format("%.2f", duration);
		else
			t.format("%.0f", duration);
		// The unit is appended directly, with no space between it and the number.
		return t.toString()+unit;
	}
	
	public static final StringBuffer format(Task task, Object object, StringBuffer buffer, FieldPosition fieldPosition) {
		// Any value that is not a Long, including null, leaves the buffer unchanged; the field
		// position is not used.
		if (object != null && object instanceof Long) {
			buffer.append(formatDuration(task, (Long) object));
		}
		return buffer;
	}

	@Override
	public StringBuffer format(Object object, StringBuffer buffer, FieldPosition fieldPosition) {
		// Passes the task held by this instance, so a task must already have been set.
		return format(task, object, buffer, fieldPosition);
	}
	/**
	 * Get last unit
	 */
	public String getUnit() {
		return unit;
	}
	/**
	 * Get unit by task
	 * @param task
	 */
	protected String getUnit(Task task) {
		// TaskWorkDurationFormat overrides this to return the work unit instead.
		return task.getDurationUnit();
	}
	/**
	 * Set last unit
	 * @param unit
	 */
	protected void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Always reads source from its first character, whatever start index pos holds; returns
	 * milliseconds as a Long on success, or null with an error index on failure.
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int index = 0;
		String number0 = "0";
		String number1 = source;
		Long ms = null;
		boolean isRealDouble = false;
		
		// Get start integer
		for (index = 0; index < source.length(); index++) {
			if (!Character.isDigit(source.charAt(index))) {
				break;
			}
		}
		
		// Not start integer ?
		if (index == 0) {
			// Text that starts with a non-digit, including empty text or a leading separator,
			// fails at position 0.
			pos.setErrorIndex(index);
			return null;
		}
		else {
			
			// If integer is full text
			if (index == source.length()) {
			}
			else if (source.charAt(index) == (new DecimalFormatSymbols()).getDecimalSeparator()) {
				// For "2.25", number0 becomes "2" and number1 "25". Without a separator, number0
				// stays "0" and number1 is the whole source, so the scan below runs on the full
				// text.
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
				// A separator with no digits after it, as in "1.", fails here; the error index is
				// counted within the part after the separator.
				pos.setErrorIndex(index);
				return null;
			}
			// Only digits but no symbol (h, w, m)
			else  if (index == number1.length()) {
				// No suffix: the unit from getUnit(task) applies and the last unit is not changed.
				// A task without a parent uses its own duration manager; any other task uses its
				// project task's manager.
				if (task.getParent() == null)
					ms = task.getDurationManager().getDuration(getUnit(task));
				else
					ms = task.getProjectTask().getDurationManager().getDuration(getUnit(task));

				pos.setIndex(number1.length());
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.YEAR)) {
				// Each suffix branch records its unit as the last unit and takes that unit's
				// milliseconds. The suffix must match the whole rest of the text, ignoring case.
				setUnit(DurationManager.YEAR);

				if (task.getParent() == null)
					ms = task.getDurationManager().getDuration(DurationManager.YEAR);
				else
					ms = task.getProjectTask().getDurationManager().getDuration(DurationManager.YEAR);

				pos.setIndex(number1.length());

				// Cutting off the suffix leaves only digits for Long.parseLong below.
				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.MONTH)) {
				setUnit(DurationManager.MONTH);

				if (task.getParent() == null)
					ms = task.getDurationManager().getDuration(DurationManager.MONTH);
				else
					ms = task.getProjectTask().getDurationManager().getDuration(DurationManager.MONTH);

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.WEEK)) {
				setUnit(DurationManager.WEEK);

				if (task.getParent() == null)
					ms = task.getDurationManager().getDuration(DurationManager.WEEK);
				else
					ms = task.getProjectTask().getDurationManager().getDuration(DurationManager.WEEK);

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.DAY)) {
				setUnit(DurationManager.DAY);

				if (task.getParent() == null)
					ms = task.getDurationManager().getDuration(DurationManager.DAY);
				else
					ms = task.getProjectTask().getDurationManager().getDuration(DurationManager.DAY);

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.HOUR)) {
				setUnit(DurationManager.HOUR);

				if (task.getParent() == null)
					ms = task.getDurationManager().getDuration(DurationManager.HOUR);
				else
					ms = task.getProjectTask().getDurationManager().getDuration(DurationManager.HOUR);

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else if (number1.substring(index).equalsIgnoreCase(DurationManager.MINUTE)) {
				setUnit(DurationManager.MINUTE);

				if (task.getParent() == null)
					ms = task.getDurationManager().getDuration(DurationManager.MINUTE);
				else
					ms = task.getProjectTask().getDurationManager().getDuration(DurationManager.MINUTE);

				pos.setIndex(number1.length());

				number1 = number1.substring(0, index);
			}
			else {
				// Any other trailing text fails, with the error index at the first non-digit of
				// the scanned part.
				pos.setErrorIndex(index);
				return null;
			}
		}
		
		// Calculate
		if (isRealDouble) {
			// Fraction digits are divided by 10 to the power of their count, so leading zeros
			// matter: "2.05" with a unit length U gives 2U + (5/100)U = 2.05U. The sum is then
			// truncated to whole milliseconds.
			Long iIntegerPart = Long.parseLong(number0)*ms;
			double iDoublePart = (Long.parseLong(number1) / Math.pow(10d, (double)number1.length()))*ms;
			return (long) (iIntegerPart + iDoublePart);
		}
		else {
			// A digit string too long for a long makes Long.parseLong throw NumberFormatException
			// instead of setting an error index.
			return (Long.parseLong(number1))*ms;
		}

	}

}
