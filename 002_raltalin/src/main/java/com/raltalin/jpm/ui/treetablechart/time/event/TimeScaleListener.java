package com.raltalin.jpm.ui.treetablechart.time.event;

import java.util.EventListener;

/**
 * Listens to the changes of a TimeScaleManager.
 */
public interface TimeScaleListener extends EventListener
{
	/**
	 * The events of these methods carry no data beyond the source unless they were built with an
	 * old focus date or a shift.
	 */
	public void timeScaleChanged(TimeScaleEvent event);

	public void zoomInChanged(TimeScaleEvent event);

	/** Sent before a zoom out, while the old scale still holds. */
	public void zoomOutWillChange(TimeScaleEvent event);

	public void zoomOutChanged(TimeScaleEvent event);

	/** Sent when the focus moves to another date; the event holds the old one. */
	public void focusOnDateChanged(TimeScaleEvent event);

	public void focusDateChanged(TimeScaleEvent event);

	/** Sent when the view is shifted; the event holds the shift in pixels. */
	public void shiftChanged(TimeScaleEvent event);
}
