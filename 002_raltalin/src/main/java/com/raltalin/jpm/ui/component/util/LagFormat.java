package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Formatter;

/**
 * Converts between a lag stored as a long in the base unit of the predecessor task's
 * DurationManager and text such as "2" followed by a unit name; setDependency must be called
 * before format or parseObject.
 */
public class LagFormat extends Format {

	private String unit;
	private Dependency dependency;

	/**
	 * Retourne l'unité du décalage (lag)
	 * 
	 * @return l'unité
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * Permet de modifier l'unité du décalage (lag)
	 * 
	 * @param unit
	 *            la nouvelle unité
	 */
	private void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Permet de préparer la chaine de caractères pour l'affichage
	 * 
	 * @param dependency
	 *            la dépendance à traiter
	 * 
	 * @param l
	 *            la nouvelle valeur du décalege (lag)
	 * 
	 * @return une chaîne de caractères
	 */
	public static final String formatLag(Dependency dependency, long l) {
		// Dividing as a double keeps fractions, so 90 with a unit length of 60 gives 1.5 rather
		// than 1.
		Double d = Double.valueOf(l);
		String str = dependency.getUnit();
		return formatLag(str, d
				/ dependency.getPredecessor().getProjectTask()
						.getDurationManager().getDuration(str));
	}

	/**
	 * Permet de préparer la chaine de caractères pour l'affichage
	 * 
	 * @param unit
	 *            l'unité de décalege (lag)
	 * 
	 * @param lagValue
	 *            la nouvelle valeur du décalege (lag)
	 * 
	 * @return une chaîne de caractères
	 */
	public static final String formatLag(String unit, Double lagValue) {
		// The sign is always printed: 2.0 gives "+2" and -1.5 gives "-1.5", each followed by the
		// unit.
		Formatter f = new Formatter();
		if (lagValue - lagValue.longValue() != 0) {
			f.format("%+.1f", lagValue);
		} else {
			f.format("%+.0f", lagValue);
		}
		return f.toString() + unit;
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer str, FieldPosition pos) {
		// Anything other than a Long, including null, leaves the buffer unchanged.
		if (obj != null && obj instanceof Long) {
			Double d = Double.valueOf((Long) obj);
			String s = dependency.getUnit();
			d = d
					/ dependency
							.getPredecessor()
							.getProjectTask()
							.getDurationManager().getDuration(s);
			Formatter f = new Formatter();
			if (d - d.longValue() != 0) {
				// Unlike the static formatLag, this uses two decimals and no forced plus sign, so
				// 90 over 60 shows "1.50".
				f.format("%.2f", d);
			} else {
				f.format("%.0f", d);
			}
			str.append(f.toString() + s);
		}
		return str;
	}

	@Override
	public Object parseObject(String arg0, ParsePosition pos) {
		// Accepted form is an optional minus, at least one digit, then either nothing or exactly
		// one unit name matched ignoring case; "5d" style input only works if the unit constant
		// equals the suffix.
		int index = 0, length = arg0.length();
		Long l;
		String str;
		Number n;
		if (length == 0) {
			pos.setErrorIndex(0);
			return null;
		}
		if (arg0.charAt(index) == '-')
			index++;
		for (; index < length && Character.isDigit(arg0.charAt(index)); index++)
			;
		// A lone "-" or a string with no leading digit fails here, with the error index after the
		// sign.
		if (index == 0 || (index == 1 && arg0.charAt(0) == '-')) {// Pas de
																	// chiffres
																	// -> sortir
			pos.setErrorIndex(index);
			return null;
		}
		// With no suffix the number is read in the dependency's current unit and the stored unit
		// stays unchanged.
		if (index == length) { // Fin de la chaîne en cours
			l = getDependency().getPredecessor().getProjectTask()
					.getDurationManager().getDuration(getDependency().getUnit());
			str = arg0;
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.YEAR)) {
			// A recognised suffix also replaces the stored unit, so getUnit reflects the last
			// parsed input.
			setUnit(DurationManager.YEAR);
			l = getDependency().getPredecessor().getProjectTask()
					.getDurationManager().getDuration(DurationManager.YEAR);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index)
				.equalsIgnoreCase(DurationManager.MONTH)) {
			setUnit(DurationManager.MONTH);
			l = getDependency().getPredecessor().getProjectTask()
					.getDurationManager().getDuration(DurationManager.MONTH);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.WEEK)) {
			setUnit(DurationManager.WEEK);
			l = getDependency().getPredecessor().getProjectTask()
					.getDurationManager().getDuration(DurationManager.WEEK);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.DAY)) {
			setUnit(DurationManager.DAY);
			l = getDependency().getPredecessor().getProjectTask()
					.getDurationManager().getDuration(DurationManager.DAY);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.HOUR)) {
			setUnit(DurationManager.HOUR);
			l = getDependency().getPredecessor().getProjectTask()
					.getDurationManager().getDuration(DurationManager.HOUR);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else if (arg0.substring(index).equalsIgnoreCase(DurationManager.MINUTE)) {
			setUnit(DurationManager.MINUTE);
			l = getDependency().getPredecessor().getProjectTask()
					.getDurationManager().getDuration(DurationManager.MINUTE);
			str = arg0.substring(0, index);
			pos.setIndex(length);
		} else {
			pos.setErrorIndex(index);
			return null;
		}
		// Digit strings beyond the long range make parseLong throw instead of setting an error
		// index.
		n = Long.parseLong(str);

		// Result is in base units, e.g. "3" with a unit length of 60 gives 180.
		return (n.longValue()) * l;
	}

	/**
	 * Retourne l'actuelle dependance
	 * 
	 * @return la dépendance
	 */
	public Dependency getDependency() {
		return dependency;
	}

	/**
	 * Permet de modifier la dependance
	 * 
	 * @param dependency
	 *            la nouvelle dépendance
	 */
	public void setDependency(Dependency dependency) {
		this.dependency = dependency;
		// The dependency must not be null here, and its unit becomes the starting unit.
		this.unit = dependency.getUnit();
	}

	private static final long serialVersionUID = 1;
}
