/*
 * Single-part counterpart of SplitIDs. It provides the ids of part 1, its dependency and part 1's
 * assignments by index, and accepts the created task and dependency.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;

public interface SplitPartIDs {
	public long getPart1Id();
	public long getDependencyId();
	public long getPart1AssignmentId(int index);
	public void setObjects(Task t1, Dependency dependency);
}
