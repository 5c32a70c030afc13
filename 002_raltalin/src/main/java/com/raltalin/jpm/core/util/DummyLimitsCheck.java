/*
 * Limits check that never refuses: each of the four overridden checks returns true whatever
 * company, task or project it is given, so it never blocks adding tasks or projects.
 */
package com.raltalin.jpm.core.util;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.Task;

/**
 * Dummy limits check. All checks methods return true. 
 * 
 */
public class DummyLimitsCheck extends LimitsCheck {

    @Override
    public boolean canAddNewTask(final Company company, final Task task) {
        return true;
    }

    @Override
    public boolean canAddNewProject(final Company company, final Task project) {
        return true;
    }

    @Override
    public boolean canAddOneMoreTask(Company company) {
        return true;
    }

    @Override
    public boolean canAddOneMoreProject(Company company) {
        return true;
    }

}
