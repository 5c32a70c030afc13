/*
 * Converts task durations between a long amount and text made of a number plus a localized unit
 * name, using a duration manager to learn how long one unit lasts. Formatting divides the amount
 * by one unit of the task's unit. Parsing reads digits, an optional decimal fraction and an
 * optional unit name, then multiplies by the unit length. setTask must be called before the
 * instance format or parseObject is used, because both read the task field.
 */
package com.raltalin.jpm.core.util;

import com.raltalin.jpm.core.Task;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;

public class TaskDurationFormat extends Format {
	private static final long serialVersionUID = 1L;
	
	// Task whose duration unit and duration manager are used.
	protected Task task;
	
	// Current duration unit in use.
	protected String unit;

	public Task getTask() {
		return task;
	}

	/**
	 * The unit is read from the task only here, so a later change to the task's duration unit is
	 * not seen until setTask is called again.
	 */
	public void setTask(final Task task) {
		this.task = task;
		this.unit = getUnit(task);
	}

	/**
	 * Example: if one unit of d lasts 28800000 and time is 43200000, the duration is 1.5.
	 */
	public static final String formatDuration(final Task task, 
			                                  final long time) {
		Double duration = (double) time;
		String unit = task.getDurationUnit();
		TimeUnit pattern = TimeUnit.getTimeUnit(unit);
		duration = duration / task.getProjectTask().getDurationManager().getDuration(unit);
		return formatDuration(pattern, duration);
	}
	
	public static final String formatDuration(final TimeUnit pattern, final Double duration) {
		Formatter formatter = new Formatter();
		
		// Two decimals appear only when there is a fractional part, so 1.5 gives 1.50 and 3.0
		// gives 3. The comma flag adds the default locale's grouping separators, and the unit name
		// follows with no space.
		if (duration - duration.longValue() != 0) {
		    formatter.format("%,.2f", duration);
		} else {
		    formatter.format("%,.0f", duration);
		}
		
        String text = formatter.toString() + pattern;
        formatter.close();
		return text;
	}

	public static final StringBuffer format(final Task task,
			                                final Object obj, 
			                                final StringBuffer toAppendTo, 
			                                final FieldPosition pos) {
		// Anything other than a non-null Long is skipped and the buffer comes back unchanged; pos
		// is not used.
		if (obj != null && (obj instanceof Long)) {
			final long time = ((Long) obj).longValue();
			String text = formatDuration(task, time);
			toAppendTo.append(text);
		}
		return toAppendTo;
	}

	@Override
	public StringBuffer format(final Object obj,
			                   final StringBuffer toAppendTo, 
			                   final FieldPosition pos) {
		return format(task, obj, toAppendTo, pos);
	}

	public String getUnit() {
		return unit;
	}
	
	/**
	 * Reads the unit straight from the given task and ignores the unit field.
	 */
	protected String getUnit(final Task task) {
		return task.getDurationUnit();
	}

	protected void setUnit(final String unit) {
		this.unit = unit;
	}

	@Override
	public Object parseObject(final String source, final ParsePosition pos) {
		// integerPart stays 0 unless a decimal separator is found; then s holds only the text
		// after the separator.
		String integerPart = "0";
		String s = source;
		int i = 0;
		boolean hasDecimalPoint = false;
		int length = source.length();
		
		// Get integer part of the text to parse
		while (i < length && Character.isDigit(source.charAt(i))) {
			i++;
		}
		if (i == 0) {
			pos.setErrorIndex(i);
			return null;
		}
		
		// When the text is all digits, i goes back to 0 so that the next loop rescans the whole
		// string as the number.
		if (i == source.length()) {
			i = 0;
			hasDecimalPoint = false;
		} else {
			// The separator comes from the default locale, so the same text can parse differently
			// in another locale.
			if (source.charAt(i) == new DecimalFormatSymbols().getDecimalSeparator()) {
				integerPart = source.substring(0, i);
				i++;
				s = source.substring(i);
				i = 0;
				hasDecimalPoint = true;
				length = s.length();

			}
		}

		while (i < length && Character.isDigit(s.charAt(i))) {
			i++;
		}
		if (i == 0) {
			pos.setErrorIndex(i);
			return null;
		}
		// No unit in the text.
		Long unit_duration;
		String publishDuration;
		// Without a unit name, one unit of the task's own unit is used. A task with no parent uses
		// its own duration manager; any other task uses its project task's.
		if (i == s.length()) {
			if (task.getParent() == null) {
				unit_duration = task.getDurationManager().getDuration(getUnit(task));
			} else {
				unit_duration = task.getProjectTask().getDurationManager().getDuration(getUnit(task));
			}
			publishDuration = s;
			pos.setIndex(s.length());
		} else {
			// The text after the number must match one of the localized unit names.
			if (s.substring(i).equalsIgnoreCase(TimeUnit.YEAR.toString())) {
				setUnit("y");
				if (task.getParent() == null) {
					unit_duration = task.getDurationManager().getDuration("y");
				} else {
					unit_duration = task.getProjectTask().getDurationManager().getDuration("y");
				}
				publishDuration = s.substring(0, i);
				pos.setIndex(s.length());
			} else if (s.substring(i).equalsIgnoreCase(TimeUnit.MONTH.toString())) {
				setUnit("mo");
				if (task.getParent() == null) {
					unit_duration = task.getDurationManager().getDuration("mo");
				} else {
					unit_duration = task.getProjectTask().getDurationManager().getDuration("mo");
				}
				publishDuration = s.substring(0, i);
				pos.setIndex(s.length());
			} else if (s.substring(i).equalsIgnoreCase(TimeUnit.WEEK.toString())) {
				setUnit("w");
				if (task.getParent() == null) {
					unit_duration = task.getDurationManager().getDuration("w");
				} else {
					unit_duration = task.getProjectTask().getDurationManager().getDuration("w");
				}
				publishDuration = s.substring(0, i);
				pos.setIndex(s.length());
			} else if (s.substring(i).equalsIgnoreCase(TimeUnit.DAY.toString())) {
				setUnit("d");
				if (task.getParent() == null) {
					unit_duration = task.getDurationManager().getDuration("d");
				} else {
					unit_duration = task.getProjectTask().getDurationManager().getDuration("d");
				}
				publishDuration = s.substring(0, i);
				pos.setIndex(s.length());
			} else if (s.substring(i).equalsIgnoreCase(TimeUnit.HOUR.toString())) {
				setUnit("h");
				if (task.getParent() == null) {
					unit_duration = task.getDurationManager().getDuration("h");
				} else {
					unit_duration = task.getProjectTask().getDurationManager().getDuration("h");
				}
				publishDuration = s.substring(0, i);
				pos.setIndex(s.length());
			} else if (s.substring(i).equalsIgnoreCase(TimeUnit.MINUTE.toString())) {
				setUnit("m");
				if (task.getParent() == null) {
					unit_duration = task.getDurationManager().getDuration("m");
				} else {
					unit_duration = task.getProjectTask().getDurationManager().getDuration("m");
				}
				publishDuration = s.substring(0, i);
				pos.setIndex(s.length());
			} else {
				pos.setErrorIndex(i);
				return null;
			}
		}
		
		// Example: for 1.5 with a unit of 28800000, integerPart is 1 and the fraction is 5, giving
		// 28800000 plus 5/10 of it, 43200000. Leading zeros count, so .05 means 5/100. The cast
		// drops any remainder below one.
		if (hasDecimalPoint) {
			Long value = Long.parseLong(integerPart) * unit_duration;
			double temp = Long.parseLong(publishDuration);
			temp=temp / Math.pow(10, publishDuration.length());
			temp = temp * unit_duration;
			return (long) (value + temp);
		} else {
			return Long.parseLong(publishDuration) * unit_duration;
		}
	}
}
