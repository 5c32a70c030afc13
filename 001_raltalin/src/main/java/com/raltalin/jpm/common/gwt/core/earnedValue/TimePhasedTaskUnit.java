/*
 * Plain holder for one time slice of a task: start and end in milliseconds, duration, cost and
 * work.
 */
package com.raltalin.jpm.common.gwt.core.earnedValue;

import java.io.Serializable;

public class TimePhasedTaskUnit implements Serializable {

	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;

	public long startDate;
	public long endDate;
	public long duration;
	public double cost;
	public long work;

}
