/*
 * A typesafe enumeration of five label positions, each a singleton keyed by an int value. getPos
 * maps an int back to its singleton, and toString gives a localized name looked up in
 * I18nTexts.I18N_RP.
 */
package com.raltalin.jpm.userInterface;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.Serializable;

public class Position implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Position LEFT = new Position(1);
	public static final Position RIGHT = new Position(2);
	public static final Position TOP = new Position(3);
	public static final Position BOTTOM = new Position(4);
	public static final Position INSIDE = new Position(5);

	private int value;

	private Position(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Deserialization would otherwise create a fresh instance, so returning the matching singleton
	 * keeps identity checks such as == Position.RIGHT working after a round trip.
	 */
	private Object readResolve() {
		return getPos(this.value);
	}

	public static Position getPos(int val) {
		if (val == 1) {
			return LEFT;
		} else if (val == 2) {
			return RIGHT;
		} else if (val == 3) {
			return TOP;
		} else if (val == 4) {
			return BOTTOM;
		} else if (val == 5) {
			return INSIDE;
		} else {
			// Any value outside 1 to 5, for example 0 or 9, falls back to RIGHT rather than
			// failing.
			return RIGHT;
		}

	}

	@Override
	public String toString() {
		if (this.value == 1) {
			return I18nTexts.I18N_RP.getString("show.gantt.view.position.left");
		} else if (this.value == 2) {
			return I18nTexts.I18N_RP.getString("show.gantt.view.position.right");
		} else if (this.value == 3) {
			return I18nTexts.I18N_RP.getString("show.gantt.view.position.top");
		} else if (this.value == 4) {
			return I18nTexts.I18N_RP.getString("show.gantt.view.position.bottom");
		} else if (this.value == 5) {
			return I18nTexts.I18N_RP.getString("show.gantt.view.position.inside");
		} else {
			// Only the five constants are built through the private constructor, so this branch
			// needs a value outside 1 to 5.
			return null;
		}
	}
}
