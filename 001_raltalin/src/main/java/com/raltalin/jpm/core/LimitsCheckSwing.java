/*
 * Decides whether tasks or projects may be added to a company under trial and account limits, and
 * shows a Swing error dialog when they may not. A null task or project stands for adding one bare
 * item. Otherwise the candidate's own subtask and subproject counts are added to the company
 * root's counts and compared with the limits. Each check stops at the first limit exceeded and
 * shows only that limit's dialog.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.charge.AccountLimits;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.swing.JOptionPane;

public class LimitsCheckSwing extends LimitsCheck
{
	@Override
	public boolean canAddNewTask(final Company company, final Task task)
	{
		// With limit checking off for the company, every addition is allowed and no dialog is
		// shown.
		if (!company.isLimitsChecknabled())
		{
			return true;
		}

		// Say the root has 18 subtasks and the task brings 3. That makes 21, which passes the
		// trial check below only if it is at most 20.
		final long tasksToBeAdded = (task == null) ? 1 : task.getSubtasksNumber();

		// Expired trial builds (not the viewer) are limited to 20 tasks
		if (SessionManager.getInstance().expired()
				&& BuildFlags.TRIAL
				&& !BuildFlags.VIEWER
				&& ((company.getRootTask().getSubtasksNumber() + tasksToBeAdded) > 20))
		{
			JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("task.trial.message"), I18nTexts.I18N_MESSAGES.getString("task.trial.title"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A company with no account limits is then allowed without further checks.
		final AccountLimits accountLimits = company.getAccountInfo().getAccountLimits();
		if (accountLimits != null)
		{
			// SUBTASKS
			final long tasksNumber = company.getRootTask().getSubtasksNumber();
			if ((tasksNumber + tasksToBeAdded) > accountLimits.getMaxTasksPerView())
			{
				JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("task.licenseTasks.message"), I18nTexts.I18N_MESSAGES.getString("task.licenseTasks.title"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// SUBPROJECTS
			final long projectsToBeAdded = (task == null) ? 0 : task.getSubProjectsCount();
			final long projectsNumber = company.getRootTask().getSubProjectsCount();
			if ((projectsNumber + projectsToBeAdded) > accountLimits.getMaxProjectsPerView())
			{
				JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("task.licenseProjects.message"), I18nTexts.I18N_MESSAGES.getString("task.licenseProjects.title"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
	@Override
	public boolean canAddNewProject(final Company company, final Task project)
	{
		if (!company.isLimitsChecknabled())
		{
			return true;
		}

		// Here, unlike canAddNewTask, no trial check is done. Projects are checked before tasks.
		final AccountLimits accountLimits = company.getAccountInfo().getAccountLimits();
		if (accountLimits != null)
		{
			// SUB-PROJECTS
			final long projectsToBeAdded = (project == null) ? 1 : project.getSubProjectsCount();
			final long projectsNumber = company.getRootTask().getSubProjectsCount();
			if ((projectsNumber + projectsToBeAdded) > accountLimits.getMaxProjectsPerView())
			{
				JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("task.licenseProjects.message"), I18nTexts.I18N_MESSAGES.getString("task.licenseProjects.title"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// SUBTASKS
			final long tasksToBeAdded = (project == null) ? 1 : project.getSubtasksNumber();
			final long tasksNumber = company.getRootTask().getSubtasksNumber();
			if ((tasksNumber + tasksToBeAdded) > accountLimits.getMaxTasksPerView())
			{
				JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("task.licenseTasks.message"), I18nTexts.I18N_MESSAGES.getString("task.licenseTasks.title"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
	@Override
	public boolean canAddOneMoreTask(final Company company)
	{
		// Passing null checks room for a single plain task.
		return canAddNewTask(company, null);
	}
	@Override
	public boolean canAddOneMoreProject(final Company company)
	{
		return canAddNewProject(company, null);
	}
}
