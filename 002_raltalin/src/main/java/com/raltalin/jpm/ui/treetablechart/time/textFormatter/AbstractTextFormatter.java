package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is base class for text formatters 
 */
abstract public class AbstractTextFormatter implements TextFormatter {

	/**
	 * Replaced wholesale by setTimeZone, so subclasses must read this field at format time rather
	 * than keep their own reference to it.
	 */
	protected Calendar calendar;

	protected int minWidth;

	protected int prefferedWidth;

	public AbstractTextFormatter() {
		calendar = Calendar.getInstance();
	}

	/**
	 * The widths are given for the 12 point font and scaled by the UI font scale.
	 */
	public AbstractTextFormatter(int minWidth, int prefferedWidth) {
		this();
		float fontScale = UIManager.getInstance().getFontScale();
		this.minWidth = (int) (minWidth * fontScale);
		this.prefferedWidth = (int) (prefferedWidth * fontScale);
	}

	/**
	 * The text does not depend on the project unless a formatter overrides this.
	 */
	public String getText(Date date, Task contextProject) {
		return getText(date);
	}

	/**
	 * Creates a fresh Calendar in the given zone; any fields set on the previous calendar are
	 * lost.
	 */
	public void setTimeZone(TimeZone timeZone) {
		calendar = Calendar.getInstance(timeZone);
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getPrefferedWidth() {
		return prefferedWidth;
	}

	public void setPrefferedWidth(int prefferedWidth) {
		this.prefferedWidth = prefferedWidth;
	}
}
