/*
 * Converts a project's critical slack between a stored long and text made of a number followed by
 * a unit name. setProject must be called first, since format and parseObject both read the
 * project's critical slack unit and its DurationManager. format divides by one unit's duration,
 * and parseObject multiplies a leading whole number by the duration of the typed or default unit.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class ProjectSlackFormat extends Format {

	private String unit;
	private Task project;

	/**
	 * Retourne l'unité du slack
	 * 
	 * @return l'unité
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * Permet de modifier l'unité du slack
	 * 
	 * @param unit
	 *            la nouvelle unité
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Permet de modifier le projet auquel le slack est lié
	 * 
	 * @param project
	 *            le nouveau projet
	 */
	public void setProject(Task project) {
		this.project = project;
		this.unit = project.getCriticalSlackUnit();
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer str, FieldPosition pos) {
		if (obj != null && obj instanceof Long) {
			Long l = (Long) obj;
			String s = this.project.getCriticalSlackUnit();
			// Integer division truncates: if one unit lasts 480, a stored 1000 displays as 2
			// followed by the unit name, and the remainder is dropped.
			l = l
					/ this.project.getDurationManager().getDuration(s);
			str.append(l + s);
		}
		return str;
	}

	@Override
	public Object parseObject(String arg0, ParsePosition pos) {
		int index = 0, length = arg0.length();
		Long l;
		String str;
		for (; index < length && Character.isDigit(arg0.charAt(index)); index++)
			;
		// Digits must come first, so an empty string, a sign or a bare unit name fails at index 0.
		if (index == 0) {// Pas de chiffres -> sortir
			pos.setErrorIndex(index);
			return null;
		}
		// A bare number takes the project's critical slack unit, so "3" becomes 3 times that
		// unit's duration.
		if (index == length) { // Fin de la chaîne en cours
			l = this.project.getDurationManager().getDuration(this.project.getCriticalSlackUnit());
			str = arg0;
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.YEAR)) {
			// The suffix must equal a unit name, ignoring case, with nothing in between; the match
			// is kept in the unit field, while format keeps using the project's unit.
			setUnit(DurationManager.YEAR);
			l = this.project.getDurationManager().getDuration(DurationManager.YEAR);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index)
				.equalsIgnoreCase(DurationManager.MONTH)) {
			setUnit(DurationManager.MONTH);
			l = this.project.getDurationManager().getDuration(DurationManager.MONTH);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.WEEK)) {
			setUnit(DurationManager.WEEK);
			l = this.project.getDurationManager().getDuration(DurationManager.WEEK);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.DAY)) {
			setUnit(DurationManager.DAY);
			l = this.project.getDurationManager().getDuration(DurationManager.DAY);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.HOUR)) {
			setUnit(DurationManager.HOUR);
			l = project.getDurationManager().getDuration(DurationManager.HOUR);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.MINUTE)) {
			setUnit(DurationManager.MINUTE);
			l = project.getDurationManager().getDuration(DurationManager.MINUTE);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else {
			pos.setErrorIndex(index);
			return null;
		}

		return Long.parseLong(str) * l;
	}

	private static final long serialVersionUID = 1L;
}
