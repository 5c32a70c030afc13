/*
 * Contract for supplying the unique ids of the two split parts, their dependency and the
 * assignments by index, and for receiving the created objects through setObjects.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;

public interface SplitIDs {
	public long getPart1Id();
	public long getPart2Id();
	public long getDependencyId();
	public long getPart1AssignmentId(int index);
	public long getPart2AssignmentId(int index);
	public void setObjects(Task t1, Task t2, Dependency dependency);
}
