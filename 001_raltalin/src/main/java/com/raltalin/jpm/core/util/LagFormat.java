package com.raltalin.jpm.core.util;

import com.raltalin.jpm.core.Dependency;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;

/**
 * Formats and parses lag. Value should be inserted in milliseconds into format
 * method; in parse object it returns as milliseconds.
 */
public class LagFormat extends Format {
	/**
	 * The dependency must be set before format or parseObject is called, or they throw a
	 * NullPointerException.
	 */
	private static final long serialVersionUID = 1L;
	private Dependency dependency;
	private String unit;

	public String getUnit() {
		return unit;
	}

	/**
	 * parseObject records the unit that was typed in; the value it returns is still in
	 * milliseconds.
	 */
	private void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Formats the lag value.
	 * 
	 * @param dependency - dependency
	 * @param value -
	 *            lag value in millisecond.
	 * @return String formatted lag value.
	 */
	public static final String formatLag(Dependency dependency, long value) {
		Double duration;
		duration = Double.valueOf((double) value);
		String unit;
		TimeUnit pattern;

		unit = dependency.getUnit();
		pattern = TimeUnit.getTimeUnit(unit);
		// Milliseconds divided by the length of one unit; if a day is 28,800,000 ms, 57,600,000 ms
		// gives 2.0.
		duration = Double.valueOf(duration.doubleValue()
			/ dependency.getPredecessor().getProjectTask().getDurationManager().getDuration(
				unit));
		return formatLag(pattern, duration);
	}

	/**
	 * Formats the lag value.
	 * 
	 * @param pattern lag pattern in which value is formatted.
	 * @param duration double value that will be formatted.
	 * @return String formatted lag value.
	 */
	public static final String formatLag(TimeUnit pattern, Double duration) {
		Formatter formatter = new Formatter();

		// A fractional result prints with one decimal and an explicit sign, such as +1.5, while a
		// whole one prints as +2.
		if (duration.doubleValue() - duration.longValue() != 0) {
			formatter.format("%+,.1f", duration); //$NON-NLS-1$
		} else {
			formatter.format("%+,.0f", duration); //$NON-NLS-1$
		}
		String text = formatter.toString() + pattern;
		formatter.close();
		return text;
	}

	/**
	 * Formats the lag value.
	 * 
	 * @param obj lag value in milliseconds.
	 * @return StringBuffer formatted lag value.
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
		FieldPosition pos) {
		// Any value other than a Long is ignored and the buffer is returned unchanged.
		if (obj != null && obj instanceof Long) {
			Double duration;
			duration = Double.valueOf((double) ((Long) obj).longValue());
			String unit;
			TimeUnit pattern;

			unit = dependency.getUnit();
			pattern = TimeUnit.getTimeUnit(unit);
			duration = Double
				.valueOf(duration.doubleValue()
					/ dependency.getPredecessor().getProjectTask().getDurationManager().getDuration(
						unit));
			Formatter formatter = new Formatter();

			// This path prints two decimals and no plus sign, unlike the static formatLag.
			if (duration.doubleValue() - duration.longValue() != 0) {
				formatter.format("%,.2f", duration); //$NON-NLS-1$
			} else {
				formatter.format("%,.0f", duration); //$NON-NLS-1$
			}
			toAppendTo.append(formatter.toString() + pattern);
			formatter.close();
		}
		return toAppendTo;
	}

	/**
	 * Parses the lag. Returned parsed value is long representing value in
	 * milliseconds.
	 * 
	 * @param source text that will be parsed.
	 * @param pos position where parse starts.
	 * @return lag value in milliseconds
	 */
	public Object parseObject(String source, ParsePosition pos) {
		String substr = null;
		Long duration;
		/*
		 * Accepts an optional sign, digits and an optional time unit; without
		 * a unit the dependency's unit is used.
		 */
		int length = source.length();
		if (length == 0) {
			pos.setErrorIndex(0);
			return null;
		}
		int i = 0;
		// check for leading - or +
		if ((source.charAt(i) == '-') || (source.charAt(i) == '+')) {
			++i;
		}
		// Only digits are accepted, so a decimal lag such as 1.5d fails at the separator.
		for (; i < length && Character.isDigit(source.charAt(i)); i++)
			;
		// Fails when there are no digits, including a bare sign.
		if (i == 0 || (i == 1 && (source.charAt(0) == '-' || source.charAt(0) == '+'))) {
			pos.setErrorIndex(i);
			return null;
		}
		// With no unit, the number is taken in the dependency's own unit and the stored unit is
		// left as it was.
		if (i == length) {
			duration = dependency.getPredecessor().getProjectTask()
				.getDurationManager().getDuration(dependency.getUnit());
			substr = source;
			pos.setIndex(length);
		} else {
			// The unit must match a TimeUnit's translated text exactly, ignoring case, with
			// nothing else after the number.
			if (source.substring(i).equalsIgnoreCase(
				TimeUnit.YEAR.toString())) {
				setUnit("y");
				duration = dependency.getPredecessor().getProjectTask()
					.getDurationManager().getDuration("y");
				substr = source.substring(0, i);
				pos.setIndex(length);
			} else if (source.substring(i).equalsIgnoreCase(
				TimeUnit.MONTH.toString())) {
				setUnit("mo");
				duration = dependency.getPredecessor().getProjectTask()
					.getDurationManager().getDuration("mo");
				substr = source.substring(0, i);
				pos.setIndex(length);
			} else if (source.substring(i).equalsIgnoreCase(
				TimeUnit.WEEK.toString())) {
				setUnit("w");
				duration = dependency.getPredecessor().getProjectTask()
					.getDurationManager().getDuration("w");
				substr = source.substring(0, i);
				pos.setIndex(length);
			} else if (source.substring(i).equalsIgnoreCase(
				TimeUnit.DAY.toString())) {
				setUnit("d");
				duration = dependency.getPredecessor().getProjectTask()
					.getDurationManager().getDuration("d");
				substr = source.substring(0, i);
				pos.setIndex(length);
			} else if (source.substring(i).equalsIgnoreCase(
				TimeUnit.HOUR.toString())) {
				setUnit("h");
				duration = dependency.getPredecessor().getProjectTask()
					.getDurationManager().getDuration("h");
				substr = source.substring(0, i);
				pos.setIndex(length);
			} else if (source.substring(i).equalsIgnoreCase(
				TimeUnit.MINUTE.toString())) {
				setUnit("m");
				duration = dependency.getPredecessor().getProjectTask()
					.getDurationManager().getDuration("m");
				substr = source.substring(0, i);
				pos.setIndex(length);
			} else if (source.substring(i).equalsIgnoreCase(
				TimeUnit.SECOND.toString())) {
				setUnit("s");
				duration = dependency.getPredecessor().getProjectTask()
					.getDurationManager().getDuration("s");
				substr = source.substring(0, i);
				pos.setIndex(length);
			} else {
				pos.setErrorIndex(i);
				return null;
			}
		}
		// A leading plus is removed before parseLong; a minus stays and gives a negative lag.
		if (substr.startsWith("+")) {
			substr = substr.substring(1);
		}
		// For example, 3 with a day of 28,800,000 ms gives 86,400,000 ms; the product is not
		// checked for overflow.
		Long dur = Long.parseLong(substr) * duration.longValue();
		return dur;
	}

	/**
	 * @return the dependency
	 */
	public Dependency getDependency() {
		return dependency;
	}

	/**
	 * @param dependency the dependency to set
	 */
	public void setDependency(Dependency dependency) {
		this.dependency = dependency;
		// Throws if dependency is null.
		this.unit = dependency.getUnit();
	}

}
