/*
 * Specializes DependenciesFormat for predecessors: a dependency is keyed by its predecessor's id,
 * and created dependencies run from the given task into this format's own task.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;

/**
 * Predecessor format.
 */
public class PredecessorsFormat extends DependenciesFormat {

	private static final long serialVersionUID = 1L;

	@Override
	protected Long getID(Dependency dependency) {
		return dependency.getPredecessor().getId();
	}

	@Override
	protected Dependency createDependency(Task task) {
		Dependency dependency = new Dependency(this.task.getCompany()
				.getIdGenerator().getNewId());
		dependency.setPredecessor(task);
		dependency.setSuccessor(this.task);
		// Runs only once both ends are set.
		dependency.adjustDependencyForSplit();
		return dependency;
	}

}
