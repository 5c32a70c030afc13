package com.raltalin.jpm.ui.treetablechart.time;

import java.util.Date;

/**
 * A span of time from a start date to an end date, as shown by the time scale and the charts.
 */
public class TimeFrame
{
	/**
	 * The dates are stored as given, not copied, so changing a passed Date changes the frame.
	 * Nothing here keeps the start before the end.
	 */
	private Date startDate;
	private Date endDate;

	public TimeFrame(Date startDate, Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}
}
