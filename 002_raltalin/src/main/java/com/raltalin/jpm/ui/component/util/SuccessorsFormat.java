/*
 * Mirror of the predecessor format: a dependency is keyed by its successor's id, and created
 * dependencies run from this format's own task to the given task.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;

/**
 * Successor format.
 */
public class SuccessorsFormat extends DependenciesFormat {

	private static final long serialVersionUID = 1L;

	@Override
	protected Long getID(Dependency dependency) {
		return dependency.getSuccessor().getId();
	}

	@Override
	protected Dependency createDependency(Task task) {
		Dependency dependency = new Dependency(this.task.getCompany()
				.getIdGenerator().getNewId());
		dependency.setPredecessor(this.task);
		dependency.setSuccessor(task);
		// Both ends are assigned before this adjustment.
		dependency.adjustDependencyForSplit();
		return dependency;
	}

}
