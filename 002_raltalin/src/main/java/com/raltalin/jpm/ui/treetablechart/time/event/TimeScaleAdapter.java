/*
 * Implements every TimeScaleListener method with an empty body, so a subclass overrides only the
 * events it needs; being abstract, it is used only through such subclasses.
 */
package com.raltalin.jpm.ui.treetablechart.time.event;

/**
 * Empty implementation of TimeScaleListener, to override only the wanted methods.
 */
public abstract class TimeScaleAdapter implements TimeScaleListener
{
	public void timeScaleChanged(TimeScaleEvent event)
	{
	}

	public void zoomInChanged(TimeScaleEvent event)
	{
	}

	public void zoomOutWillChange(TimeScaleEvent event)
	{
	}

	public void zoomOutChanged(TimeScaleEvent event)
	{
	}

	public void focusOnDateChanged(TimeScaleEvent event)
	{
	}

	public void focusDateChanged(TimeScaleEvent event)
	{
	}

	public void shiftChanged(TimeScaleEvent event)
	{
	}
}
