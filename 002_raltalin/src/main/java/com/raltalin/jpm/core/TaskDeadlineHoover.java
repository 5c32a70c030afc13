/*
 * Holds the task whose deadline marker this hover refers to, in a public field set by the
 * constructor.
 */
package com.raltalin.jpm.core;

import java.io.Serializable;

/*
 * MouseHoover for deadline marker in taskView
 */
public class TaskDeadlineHoover extends MouseHoover implements Cloneable, Serializable {
		private static final long serialVersionUID = 1L;
		public Task task;
		
		public TaskDeadlineHoover(Task task){
			this.task = task;
		}
}
