package com.raltalin.jpm.core;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.charge.LicenseLimits;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.swing.JOptionPane;

/**
 * Swing implementation of LimitsCheck class. Shows an error dialog when a
 * limit is exceeded.
 *
 */
public class LimitsCheckSwing extends LimitsCheck {

    /**
     * Check callback.
     *
     * @param company
     * @param task
     * @return true if the task can be added
     */
    @Override
    public boolean canAddNewTask(final Company company, final Task task) {
	// When checking is turned off for the company, every addition is allowed and no dialog is
	// shown.
	if (!company.isLimitsChecknabled()) {
	    return true;
	}
	// A null task stands for one new task. Otherwise the whole subtree of the task is counted:
	// getTaskList leaves out a task with no parent, such as a pasted copy, so it is added here;
	// but not the root of an imported multi-project file, of which only the projects are added.
	final long tasksToBeAdded = task == null ? 1
		: task.getTaskList(true).size() + (task.getParent() == null && (task.getCompany() == null
			|| task != task.getCompany().getRootTask() || task.getCompany().getMultiProject() != 2) ? 1 : 0);

	final SessionManager sessionmanager = SessionManager.getInstance();
	// This cap of 20 tasks applies only to an expired session in a trial build that is not a
	// viewer build. It is checked before the license limits and applies even when there are none.
	if (sessionmanager.expired() && BuildFlags.TRIAL && !BuildFlags.VIEWER) {
	    long subtasksNumber = company.getRootTask().getTaskList(true).size();
	    // The limit is inclusive: for example, 19 existing tasks plus 1 new task is allowed, and
	    // 20 plus 1 is refused.
	    if (subtasksNumber + tasksToBeAdded > 20) {
		JOptionPane.showMessageDialog(SwingCommon.getApplication(),
			I18nTexts.I18N_MESSAGES.getString("task.trial.message"),
			I18nTexts.I18N_MESSAGES.getString("task.trial.title"),
			JOptionPane.ERROR_MESSAGE);
		return false;
	    }
	}
	final LicenseLimits licenseLimits = company.getAccountInfo().getLicenseLimits();
	// With no license limits, no further check is made.
	if (licenseLimits == null) {
	    return true;
	}

	final long tasksNumber = company.getRootTask().getTaskList(true).size();
	if (tasksNumber + tasksToBeAdded > licenseLimits.getMaxTasksPerView()) {
	    JOptionPane.showMessageDialog(SwingCommon.getApplication(),
		    I18nTexts.I18N_MESSAGES.getString("task.licenseTasks.message"),
		    I18nTexts.I18N_MESSAGES.getString("task.licenseTasks.title"),
		    JOptionPane.ERROR_MESSAGE);
	    return false;
	}

	// A null task adds no projects, so only the task count has to fit. This differs from
	// canAddNewProject, where null counts as one project.
	final long projectsToBeAdded = task == null ? 0 : task.getProjectChildNumber();
	final long projectsNumber = company.getRootTask().getProjectChildNumber();
	if (projectsNumber + projectsToBeAdded > licenseLimits.getMaxProjectsPerView()) {
	    JOptionPane.showMessageDialog(SwingCommon.getApplication(),
		    I18nTexts.I18N_MESSAGES.getString("task.licenseProjects.message"),
		    I18nTexts.I18N_MESSAGES.getString("task.licenseProjects.title"),
		    JOptionPane.ERROR_MESSAGE);
	    return false;
	}

	return true;
    }

    /**
     * Check callback.
     *
     * @param company
     * @param task
     * @return true if the project can be added
     */
    @Override
    public boolean canAddNewProject(final Company company, final Task task) {
	if (!company.isLimitsChecknabled()) {
	    return true;
	}

	final LicenseLimits licenseLimits = company.getAccountInfo().getLicenseLimits();
	if (licenseLimits == null) {
	    return true;
	}
	// Projects are checked before tasks here, so when both limits are exceeded only the projects
	// dialog is shown.
	final long projectsToBeAdded = task == null ? 1 : task.getProjectChildNumber();
	final long projectsNumber = company.getRootTask().getProjectChildNumber();
	if (projectsNumber + projectsToBeAdded > licenseLimits.getMaxProjectsPerView()) {
	    JOptionPane.showMessageDialog(SwingCommon.getApplication(),
		    I18nTexts.I18N_MESSAGES.getString("task.licenseProjects.message"),
		    I18nTexts.I18N_MESSAGES.getString("task.licenseProjects.title"),
		    JOptionPane.ERROR_MESSAGE);
	    return false;
	}

	final long tasksToBeAdded = task == null ? 1 : task.getTaskList(true).size();
	final long tasksNumber = company.getRootTask().getTaskList(true).size();
	if (tasksNumber + tasksToBeAdded > licenseLimits.getMaxTasksPerView()) {
	    JOptionPane.showMessageDialog(SwingCommon.getApplication(),
		    I18nTexts.I18N_MESSAGES.getString("task.licenseTasks.message"),
		    I18nTexts.I18N_MESSAGES.getString("task.licenseTasks.title"),
		    JOptionPane.ERROR_MESSAGE);
	    return false;
	}

	return true;
    }

    /**
     * Check callback.
     *
     * @param company
     * @return true if one more task can be added
     */
    @Override
    public boolean canAddOneMoreTask(final Company company) {
	// Passing null checks for exactly one more task and no new project.
	return canAddNewTask(company, null);
    }

    /**
     * Check callback.
     *
     * @param company
     * @return true if one more project can be added
     */
    @Override
    public boolean canAddOneMoreProject(final Company company) {
	// Passing null checks for one more project and one more task.
	return canAddNewProject(company, null);
    }
}
