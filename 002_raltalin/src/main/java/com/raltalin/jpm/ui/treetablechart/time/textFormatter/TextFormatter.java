package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import java.util.Date;
import java.util.TimeZone;

/**
 * Formats dates for time-axis cells and reports width hints used to size those cells.
 */
public interface TextFormatter {

	/**
	 * Return formatted string for the date
	 */
	public abstract String getText(Date date);

	/**
	 * Return text that shows the format. it is used to calculate a good width
	 * of the cell
	 */
	public abstract String getSample();

	/**
	 * Width hints are plain ints kept as set; nothing here checks that the minimum stays below the
	 * preferred width.
	 */
	public int getMinWidth();

	public void setMinWidth(int minWidth);

	public int getPrefferedWidth();

	public void setPrefferedWidth(int prefferedWidth);

	public void setTimeZone(TimeZone timeZone);

}
