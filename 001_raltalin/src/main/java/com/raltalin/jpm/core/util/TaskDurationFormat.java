package com.raltalin.jpm.core.util;

import com.raltalin.jpm.core.Task;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;

/**
 * formats and parses the task's duration. Value should be inserted in
 * milliseconds into format method; in parse object it returns as milliseconds.
 */
public class TaskDurationFormat extends Format {
	private static final long serialVersionUID = 1L;
	protected Task task;
	protected String unit;

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
		// Requires a non-null task; parseObject and the instance format use it as well.
		this.unit = getUnit(task);
	}

	/**
	 * Formats the duration value.
	 * 
	 * @param task -
	 *            task.
	 * @param value -
	 *            duration value in millisecond.
	 * @return String formatted duration value.
	 */
	public static final String formatDuration(Task task, long value) {
		Double duration;
		duration = Double.valueOf((double) value);
		TimeUnit pattern;
		String unit = task.getDurationUnit();
		pattern = TimeUnit.getTimeUnit(unit);
		duration = Double
			.valueOf(duration.doubleValue()
				/ task.getProjectTask().getDurationManager().getDuration(unit));
		return formatDuration(pattern, duration);
	}

	/**
	 * Formats the duration value.
	 * 
	 * @param pattern time unit in which value is formatted.
	 * @param duration double value that will be formatted.
	 * @return String formatted duration value.
	 */
	public static final String formatDuration(TimeUnit pattern, Double duration) {
		Formatter formatter = new Formatter();

		// Whole values print without decimals, others with two, without grouping separators.
		if (duration.doubleValue() - duration.longValue() != 0) {
			formatter.format("%.2f", duration); //$NON-NLS-1$
		} else {
			formatter.format("%.0f", duration); //$NON-NLS-1$
		}
		String text = formatter.toString() + pattern;
		formatter.close();
		return text;
	}

	/**
	 * Formats the task's duration.
	 * 
	 * @param task - task
	 * @param obj duration value in milliseconds.
	 * @return StringBuffer formatted duration value.
	 */
	public static final StringBuffer format(Task task, Object obj,
		StringBuffer toAppendTo, FieldPosition pos) {
		if (obj != null && obj instanceof Long) {
			String text = formatDuration(task, ((Long) obj).longValue());
			toAppendTo.append(text);
		}
		return toAppendTo;
	}

	/**
	 * Formats the task's duration.
	 * 
	 * @param obj duration value in milliseconds.
	 * @return StringBuffer formatted duration value.
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
		FieldPosition pos) {
		return format(task, obj, toAppendTo, pos);
	}

	public String getUnit() {
		return unit;
	}

	protected String getUnit(Task task) {
		return task.getDurationUnit();
	}

	protected void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Parses the task's duration. Returned parsed value is long representing
	 * value in milliseconds.
	 * 
	 * @param source text that will be parsed.
	 * @param pos position where parse starts.
	 * @return duration value in milliseconds
	 */
	public Object parseObject(String source, ParsePosition pos) {
		Long duration;
		String substr = source;
		String substrInt = "0";
		int i, length;
		boolean hasDecimalSeparator = false;

		length = source.length();
		// Integer digits come first; a parse with no leading digit fails at index zero.
		for (i = 0; i < length && Character.isDigit(source.charAt(i)); i++)
			;
		if (i == 0) {
			pos.setErrorIndex(i);
			return null;
		}
		if (i == source.length()) {
			hasDecimalSeparator = false;
			i = 0;
		} else {
			// The decimal separator follows the default locale; on a match the parse continues
			// over the fraction digits only.
			if (source.charAt(i) == ((new DecimalFormatSymbols())
				.getDecimalSeparator())) {
				substrInt = source.substring(0, i);
				substr = source.substring(++i);
				hasDecimalSeparator = true;
				i = 0;
				length = substr.length();
			}
		}
		for (; i < length && Character.isDigit(substr.charAt(i)); i++)
			;
		// A separator with no digits after it, as in 2., fails; the error index is then relative
		// to the fraction.
		if (i == 0) {
			pos.setErrorIndex(i);
			return null;
		}
		// With no unit the task's own unit is used, read from its own duration manager for a
		// top-level task.
		if (i == substr.length()) {
			if (task.getParent() == null) {
				duration = task.getDurationManager().getDuration(getUnit(task));
			} else {
				duration = task.getProjectTask().getDurationManager()
					.getDuration(getUnit(task));
			}
			// The index set is the length of the remaining part, not of the whole source, so it is
			// short when a separator was present.
			pos.setIndex(substr.length());
		} else {
			if (substr.substring(i).equalsIgnoreCase(TimeUnit.YEAR.toString())) {
				setUnit("y");
				if (task.getParent() == null) {
					duration = task.getDurationManager().getDuration("y");
				} else {
					duration = task.getProjectTask().getDurationManager()
						.getDuration("y");
				}
				pos.setIndex(substr.length());
				substr = substr.substring(0, i);
			} else if (substr.substring(i).equalsIgnoreCase(
				TimeUnit.MONTH.toString())) {
				setUnit("mo");
				if (task.getParent() == null) {
					duration = task.getDurationManager().getDuration("mo");
				} else {
					duration = task.getProjectTask().getDurationManager()
						.getDuration("mo");
				}
				pos.setIndex(substr.length());
				substr = substr.substring(0, i);
			} else if (substr.substring(i).equalsIgnoreCase(
				TimeUnit.WEEK.toString())) {
				setUnit("w");
				if (task.getParent() == null) {
					duration = task.getDurationManager().getDuration("w");
				} else {
					duration = task.getProjectTask().getDurationManager()
						.getDuration("w");
				}
				pos.setIndex(substr.length());
				substr = substr.substring(0, i);
			} else if (substr.substring(i).equalsIgnoreCase(
				TimeUnit.DAY.toString())) {
				setUnit("d");
				if (task.getParent() == null) {
					duration = task.getDurationManager().getDuration("d");
				} else {
					duration = task.getProjectTask().getDurationManager()
						.getDuration("d");
				}
				pos.setIndex(substr.length());
				substr = substr.substring(0, i);
			} else if (substr.substring(i).equalsIgnoreCase(
				TimeUnit.HOUR.toString())) {
				setUnit("h");
				if (task.getParent() == null) {
					duration = task.getDurationManager().getDuration("h");
				} else {
					duration = task.getProjectTask().getDurationManager()
						.getDuration("h");
				}
				pos.setIndex(substr.length());
				substr = substr.substring(0, i);
			} else if (substr.substring(i).equalsIgnoreCase(
				TimeUnit.MINUTE.toString())) {
				setUnit("m");
				if (task.getParent() == null) {
					duration = task.getDurationManager().getDuration("m");
				} else {
					duration = task.getProjectTask().getDurationManager()
						.getDuration("m");
				}
				pos.setIndex(substr.length());
				substr = substr.substring(0, i);
			} else if (substr.substring(i).equalsIgnoreCase(
				TimeUnit.SECOND.toString())) {
				setUnit("s");
				if (task.getParent() == null) {
					duration = task.getDurationManager().getDuration("s");
				} else {
					duration = task.getProjectTask().getDurationManager()
						.getDuration("s");
				}
				pos.setIndex(substr.length());
				substr = substr.substring(0, i);
			} else {
				pos.setErrorIndex(i);
				return null;
			}
		}
		if (hasDecimalSeparator) {
			Long integer = Long.parseLong(substrInt) * duration.longValue();
			// The fraction is scaled by its digit count: 1.25 days with a day of 28,800,000 ms
			// gives 28,800,000 plus 0.25 of that, 36,000,000 ms, truncated to a long.
			double decimal = Long.parseLong(substr);
			decimal /= (Math.pow(10, substr.length()));
			decimal *= duration.longValue();
			return (long) (integer.longValue() + decimal);
		} else {
			// No sign is accepted here, so a duration is never negative.
			return Long.parseLong(substr) * duration.longValue();
		}
	}

}
