/*
 * Holds a task's baseline snapshot: start, end and completion dates, a completion value, and the
 * cost-and-work distribution it was saved with. The full constructor also copies the three dates
 * into the conventional date fields, so both sets start out equal and can then be changed apart
 * through their setters. Working duration is not stored here but read from the distribution.
 */
package com.raltalin.jpm.common.gwt.core.baseline;

import com.raltalin.jpm.common.gwt.core.earnedValue.TaskCostAndWorkDistribution;

import java.io.Serializable;
import java.util.Date;

public class Baseline implements Serializable {

	/** Serial version*/
	private static final long serialVersionUID = 1L;

	//fields
	private Date startDate;
	private Date endDate;
	private Date completionDate;
	//conventional
	private Date conventionalStartDate; 
	private Date conventionalEndDate;
	private Date conventionalCompletionDate;
	
	private double completion;
	/** Task Units for Baseline distribution*/
	private TaskCostAndWorkDistribution costAndWorkDistribution;

	/**
	 * Leaves every field null or zero, so getWorkingDuration and isMilestone need the distribution
	 * and start date to be set before they are used.
	 */
	public Baseline() {
	}
	
	public Baseline(Date startDate, Date endDate, Date completionDate,
			double completion, TaskCostAndWorkDistribution costAndWorkDistribution) {
		super();
		setStartDate(startDate);
		setEndDate(endDate);
		setCompletion(completion);
		setCompletionDate(completionDate);
		//Set conventional dates
		setConventionalStartDate(startDate);
		setConventionalEndDate(endDate);
		setConventionalCompletionDate(completionDate);
		
		setCostAndWorkDistribution(costAndWorkDistribution);
	}
	
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public double getCompletion() {
		return completion;
	}

	public void setCompletion(double completion) {
		this.completion = completion;
	}

	public TaskCostAndWorkDistribution getCostAndWorkDistribution() {
		return costAndWorkDistribution;
	}

	public void setCostAndWorkDistribution(
			TaskCostAndWorkDistribution costAndWorkDistribution) {
		this.costAndWorkDistribution = costAndWorkDistribution;
	}

	/**
	 * Returns the duration that TaskCostAndWorkDistribution summed while parsing its total units;
	 * throws NullPointerException when no distribution has been set.
	 */
	public long getWorkingDuration() {
		return costAndWorkDistribution.getDuration();
	}

	public Date getConventionalStartDate() {
		return conventionalStartDate;
	}

	public void setConventionalStartDate(Date conventionalStartDate) {
		this.conventionalStartDate = conventionalStartDate;
	}

	public Date getConventionalEndDate() {
		return conventionalEndDate;
	}

	public void setConventionalEndDate(Date conventionalEndDate) {
		this.conventionalEndDate = conventionalEndDate;
	}

	public Date getConventionalCompletionDate() {
		return conventionalCompletionDate;
	}

	public void setConventionalCompletionDate(Date conventionalCompletionDate) {
		this.conventionalCompletionDate = conventionalCompletionDate;
	}
	
	/**
	 * A milestone is a baseline whose start and end are equal Dates, down to the millisecond;
	 * startDate must be non-null.
	 */
	public boolean isMilestone() {
		return startDate.equals(endDate);
	}	
}
