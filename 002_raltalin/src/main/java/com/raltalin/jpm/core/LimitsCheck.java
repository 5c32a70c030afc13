package com.raltalin.jpm.core;

import com.raltalin.jpm.core.util.DummyLimitsCheck;

/**
 * Checks the limits on the tasks and projects that can be added to a company
 * view. The implementation in use can be replaced.
 *
 */
public abstract class LimitsCheck {

    /**
     * Until setLimitsCheck is called, the DummyLimitsCheck implementation is used. The field is
     * static, so the choice applies to the whole process.
     */
    private static LimitsCheck limitsCheck = new DummyLimitsCheck();

    /**
     * Sets implementation of LimitsCheck to be used.
     *
     * @param limitsCheck
     *            the implementation of LimitsCheck to be used
     */
    public static void setLimitsCheck(LimitsCheck limitsCheck) {
	// There is no null check, so passing null makes later getLimitsCheck callers receive null.
	LimitsCheck.limitsCheck = limitsCheck;
    }

    /**
     * Get current implementation of LimitsCheck to be used.
     *
     * @return the implementation of LimitsCheck to be used
     */
    public static LimitsCheck getLimitsCheck() {
	return limitsCheck;
    }

    /**
     * Check callback.
     *
     * @param company
     * @param task
     * @return true if we can add this kind of task to the company view
     */
    public abstract boolean canAddNewTask(Company company, Task task);

    /**
     * Check callback.
     *
     * @param company
     * @param task
     * @return true if we can add this kind of project to the company view
     */
    public abstract boolean canAddNewProject(Company company, Task task);

    /**
     * Check callback.
     *
     * @param company
     * @return true if we can add one more task to the current view
     */
    public abstract boolean canAddOneMoreTask(Company company);

    /**
     * Check callback.
     *
     * @param company
     * @return true if we can add one more project to the current view
     */
    public abstract boolean canAddOneMoreProject(Company company);

}
