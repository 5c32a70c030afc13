/*
 * Holds a serializable snapshot of a task's start, end and completion dates, its completion value
 * and a cost-and-work distribution. The Task constructor reads all of these from the task once.
 * After that the values change only through the setters. getWorkingDuration delegates to the
 * stored distribution rather than computing from the dates.
 */
package com.raltalin.jpm.core.baseline;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.earnedValue.TaskCostAndWorkDistribution;

import java.io.Serializable;
import java.util.Date;

public class Baseline implements Serializable {
	/**
	 * Fixed stream version; changing it makes previously serialized baselines fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Date startDate;
	private Date endDate;
	private Date completionDate;
    private double completion;
    
    private TaskCostAndWorkDistribution costAndWorkDistribution;

    /**
     * Leaves every date and the distribution null and completion at 0.0, so getWorkingDuration
     * throws NullPointerException until a distribution is set.
     */
    public Baseline() {
    }

    public Baseline(Task task) {
        setStartDate(task.getStartDate());
    	setEndDate(task.getEndDate());
        setCompletion(task.getCompletion());
        setCompletionDate(task.getCompletionDate());

    	// The distribution built for the task then has its start and end overwritten with the
    	// task's own dates. This keeps its range aligned with this baseline's startDate and
    	// endDate.
    	TaskCostAndWorkDistribution workAndCostDistribution = TaskCostAndWorkDistribution.getWorkAndCostDistribution(task);
    	workAndCostDistribution.setStartDate(task.getStartDate());
    	workAndCostDistribution.setEndDate(task.getEndDate());
    	setCostAndWorkDistribution(workAndCostDistribution);
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }


    /**
     * @param endDate the endDate to set
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }


    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return startDate;
    }


    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }


    /**
     * @return the completionDate
     */
    public Date getCompletionDate() {
        return completionDate;
    }


    /**
     * @param completionDate the completionDate to set
     */
    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }


    /**
     * @return the completion
     */
    public double getCompletion() {
        return completion;
    }


    /**
     * @param completion the completion to set
     */
    public void setCompletion(double completion) {
        this.completion = completion;
    }


    /**
     * @return the costAndWorkDistribution
     */
    public TaskCostAndWorkDistribution getCostAndWorkDistribution() {
        return costAndWorkDistribution;
    }


    /**
     * @param costAndWorkDistribution the costAndWorkDistribution to set
     */
    public void setCostAndWorkDistribution(TaskCostAndWorkDistribution costAndWorkDistribution) {
        this.costAndWorkDistribution = costAndWorkDistribution;
    }


    /**
     * The duration comes from the distribution, not from the difference between startDate and
     * endDate, so the two can disagree if they are set separately.
     */
    public long getWorkingDuration() {
        return costAndWorkDistribution.getDuration();
    }
    
}
