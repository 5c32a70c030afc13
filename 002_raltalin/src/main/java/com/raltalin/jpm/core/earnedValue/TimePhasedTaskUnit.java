/*
 * One working interval: start and end as Date millisecond times, plus its duration, work and cost.
 */
package com.raltalin.jpm.core.earnedValue;

import java.io.Serializable;

public class TimePhasedTaskUnit implements Serializable {
	private static final long serialVersionUID = 1L;
	public long startDate;
	public long endDate;
	public long duration;
	public double cost;
	public long work;
}
