/*
 * Converts a task's dependency list to and from comma-separated text. Each item is a task id, then
 * an optional two-character type marker, then an optional lag handled by LagFormat. Subclasses
 * choose which id is shown and how a parsed task becomes a dependency. The task set by setTask
 * supplies the company used to resolve ids. Parsing stops at the first bad item, sets the error
 * index and returns null.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.LinkedList;
import java.util.List;

public abstract class DependenciesFormat extends Format {

	private static final long	serialVersionUID	= 1L;

	protected abstract Long getID(Dependency dependency);

	protected String formatDependencies(List<Dependency> dependencies) {
		StringBuffer sb = new StringBuffer();
		for (Dependency d : dependencies) {
			sb.append(getID(d));
			// F -> S
			if (d.getType() == 0) {
				// Finish-to-start with no lag is written as the bare id. The marker is written
				// only when a lag follows it.
				if (d.getTaskDelay() != 0) {
					sb.append(DependencyManager.DEPENDENCY_FINISH_TO_START);
					sb.append(LagFormat.formatLag(d, d.getTaskDelay()));
				}
			} else {
				// S -> F
				if (d.getType() == 2) {
					sb.append(DependencyManager.DEPENDENCY_START_TO_FINISH);
				}
				// S -> S
				else if (d.getType() == 1) {
					sb.append(DependencyManager.DEPENDENCY_START_TO_START);
				}
				// F -> F
				else if (d.getType() == 3) {
					sb.append(DependencyManager.DEPENDENCY_FINISH_TO_FINISH);
				}
				if (d.getTaskDelay() != 0)
					sb.append(LagFormat.formatLag(d, d.getTaskDelay()));
			}
			sb.append(",");
		}
		// Drops the trailing comma; an empty list yields an empty string.
		if (dependencies.size() != 0)
			return sb.substring(0, sb.length() - 1);
		else
			return sb.toString();
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// Anything other than a list appends nothing.
		if (obj != null && obj instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<Dependency> list = (List<Dependency>) obj;
			toAppendTo.append(formatDependencies(list));
		}
		return toAppendTo;
	}

	/**
	 * Must be set through setTask before parsing, since its company resolves the ids.
	 */
	protected Task	task;

	protected abstract Dependency createDependency(Task task);

	protected Dependency parseDependency(String source, int beginIndex, ParsePosition pos) {
		int length = source.length();
		int i = 0;
		while (i < length && Character.isDigit(source.charAt(i)))
			i++;
		// No leading digit, as in " 5" after a comma followed by a space, fails at the piece's
		// start.
		if (i == 0) {
			pos.setErrorIndex(beginIndex + i);
			return null;
		} else {
			Long id = Long.parseLong(source.substring(0, i));
			Task dependant = task.getCompany().getTaskForId(id);
			if (dependant == null || (dependant != null && dependant.isEmpty())) {
				pos.setErrorIndex(beginIndex + i);
				return null;
			}
			Dependency d = createDependency(dependant);
			if (i == length)
				return d;
			try {
				// Markers are two characters long. With fewer than two left, substring throws,
				// which is caught below and reported at the marker's position.
				String dependencyType = source.substring(i, i + 2);
				if (dependencyType.equals(DependencyManager.DEPENDENCY_FINISH_TO_START)) {
					d.setType(0);
				} else if (dependencyType.equals(DependencyManager.DEPENDENCY_START_TO_START)) {
					d.setType(1);
				} else if (dependencyType.equals(DependencyManager.DEPENDENCY_FINISH_TO_FINISH)) {
					d.setType(3);
				} else if (dependencyType.equals(DependencyManager.DEPENDENCY_START_TO_FINISH)) {
					d.setType(2);
				} else {
					pos.setErrorIndex(beginIndex + i);
					return null;
				}
			} catch (StringIndexOutOfBoundsException sioobe) {
				pos.setErrorIndex(beginIndex + i);
				return null;
			}
			i = i + 2;
			if (i == length)
				return d;
			// Whatever follows the id and marker is the lag. It is parsed by a LagFormat bound to
			// d, which also supplies the unit.
			String lag = source.substring(i);
			LagFormat format = new LagFormat();
			format.setDependency(d);
			try {
				ParsePosition p = new ParsePosition(0);
				Long delay = (Long) format.parseObject(lag, p);
				if (delay == null) {
					pos.setErrorIndex(i + p.getErrorIndex());
					return null;
				} else {
					d.setTaskDelay(delay);
					d.setUnit(format.getUnit());
				}
				return d;
			} catch (Exception e) {
				pos.setErrorIndex(beginIndex + i);
				return null;
			}
		}
	}

	public Object parseObject(String source, ParsePosition pos) {
		List<Dependency> dependencies = new LinkedList<Dependency>();
		String trimSource = source.trim();
		// Blank input gives an empty list. Index 1 keeps Format.parseObject(String) from treating
		// an unmoved index as failure.
		if (!trimSource.equals("")) {
			int beginIndex = 0;
			int endIndex = trimSource.indexOf(",", beginIndex);
			while (endIndex != -1) {
				// Each piece is parsed with its offset in the trimmed text. For "3,5" the pieces
				// are "3" at 0 and "5" at 2.
				Dependency d = parseDependency(trimSource.substring(beginIndex, endIndex), beginIndex, pos);
				if (d == null)
					return null;
				else
					dependencies.add(d);
				beginIndex = endIndex + 1;
				endIndex = trimSource.indexOf(",", beginIndex);
			}
			Dependency d = parseDependency(trimSource.substring(beginIndex), beginIndex, pos);
			if (d == null)
				return null;
			else
				dependencies.add(d);
			pos.setIndex(trimSource.length());
		} else {
			pos.setIndex(1);
		}
		return dependencies;
	}

	public void setTask(Task task) {
		this.task = task;
	}

}
