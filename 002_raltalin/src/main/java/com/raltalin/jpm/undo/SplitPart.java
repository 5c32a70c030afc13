/*
 * Groups the data for splitting off one part of a task: the task, the split date, its actual
 * working data, its completion and its constraint from before the split, and the new task t1, the
 * dependency and an action id. It has public fields and a constructor that only assigns them.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.core.ActualWorkingData;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.Constraint;

import java.util.Date;

public class SplitPart {

	public Task task;
	public Date splitDate;
	public ActualWorkingData oldData;
	public double oldCompletion;
	public Constraint oldConstraint;
	public Task t1;
	public Dependency dependency;
	public String id;

	public SplitPart(Task task, Date splitDate, ActualWorkingData oldData, double oldCompletion, Constraint oldConstraint,
			Task t1, Dependency dependency, String id) {
		this.task = task;
		this.splitDate = splitDate;
		this.oldData = oldData;
		this.oldCompletion = oldCompletion;
		this.oldConstraint = oldConstraint;
		this.t1 = t1;
		this.dependency = dependency;
		this.id = id;
	}

}
