package com.raltalin.jpm.ui.treetablechart.time.event;

import java.util.Date;
import java.util.EventObject;

/**
 * Sent by a TimeScaleManager (the source) when its zoom, focus date or position changes.
 */
public class TimeScaleEvent extends EventObject
{
	/** The focus date before a focusOnDate move. */
	private Date oldFocusDate;
	/** The horizontal shift in pixels of a shift event. */
	private int shift;

	/**
	 * For a plain event, getOldFocusDate returns null and getShift returns 0.
	 */
	public TimeScaleEvent(Object source)
	{
		super(source);
	}

	public TimeScaleEvent(Object source, Date oldFocusDate)
	{
		super(source);
		this.oldFocusDate = oldFocusDate;
	}

	/**
	 * Only this constructor sets the shift; events built any other way report 0.
	 */
	public TimeScaleEvent(Object source, int shift)
	{
		super(source);
		this.shift = shift;
	}

	public Date getOldFocusDate()
	{
		return oldFocusDate;
	}

	public int getShift()
	{
		return shift;
	}
}
