package com.raltalin.jpm.core;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.swing.JOptionPane;

/**
 * Checks if the root task list has 20 or more elements and shows a
 * Dialog.
 * 
 * @see Task
 * 
 */
public class TrialLimitCheck implements CheckTrialLimitExceed {

	/**
	 * Without a server session, checks if the root task list has 20 or more
	 * elements and shows a Dialog.
	 * 
	 * @see Task
	 * 
	 */
	public boolean checkTrialLimit(Task task) {

		// Only sessions without a server are limited; with a server session set, any number of
		// tasks is allowed.
		if (SessionManager.getInstance().getSessionId() == null) {
			// This counts the company's root task list, so the limit is company-wide. With 19
			// tasks one more may be added; at 20 the dialog appears.
			if (task.getCompany().getRootTask().getTaskList(false).size() < 20) {
				return true;
			} else {
				JOptionPane
						.showMessageDialog(SwingCommon.getApplication(),
								I18nTexts.I18N_MESSAGES
										.getString("task.trial.message"),
								I18nTexts.I18N_MESSAGES
										.getString("task.trial.title"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			return true;
		}
	}
}
