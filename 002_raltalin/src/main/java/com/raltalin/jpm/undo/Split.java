/*
 * Plain holder for a task split: the source task, the date of the split, the two resulting tasks,
 * the dependency between them, the assignments and an action id. The fields are public and the
 * constructor only stores its arguments, so the assignments list is shared with the caller rather
 * than copied.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;

import java.util.Date;
import java.util.List;

public class Split {

	public Task task;
	public Date splitDate;
	public Task t1;
	public Task t2;
	public Dependency dependency;
	public List<Assignment> assignments;
	public String id;

	public Split(Task task, Date splitDate, Task t1, Task t2, Dependency dependency, List<Assignment> assignments, String id) {
		this.task = task;
		this.splitDate = splitDate;
		this.t1 = t1;
		this.t2 = t2;
		this.dependency = dependency;
		this.assignments = assignments;
		this.id = id;
	}
}
