package com.raltalin.jpm.core;

/**
 * Checks whether a task may still be added under the trial limits.
 * 
 * @see TrialLimitCheck
 */
public interface CheckTrialLimitExceed {

	/**
	 * @return true when the task may be created, false when the trial limit is reached
	 */
	boolean checkTrialLimit(Task task);
}
