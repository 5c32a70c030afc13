/*
 * Serializable holder for the pieces of a task split. The constructor fills only the task, its
 * previous assignments and the edit id; the public parts, dependencies, constraints, completion
 * and duration arrays stay null until they are assigned directly.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.Constraint;

import java.io.Serializable;
import java.util.List;

public class SplitComponents implements Serializable {
	private static final long serialVersionUID = 1L;

	public Task task;
	public Task[] parts;
	public Dependency[] dependencies;
	public Constraint[] constraints;
	public double[] completion;
	public long[] duration;
	public List<Assignment> oldAssignments;
	public String id;

	public SplitComponents(Task task, List<Assignment> oldAssignments, String id) {
		this.task = task;
		this.oldAssignments = oldAssignments;
		this.id = id;
	}
}
