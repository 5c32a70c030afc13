/*
 * Upgrade warning dialog variant whose details text drops the deadline date and fills the
 * expired-trial message with only the inherited browse button's label.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;

import java.text.MessageFormat;
import java.util.Date;

public class JUpgradeForceDialog extends JUpgradeWarningDialog {
	private static final long serialVersionUID = 1L;

	public JUpgradeForceDialog(License license, Date upgradeTrialStart) {
		super(license, upgradeTrialStart);
	}
	
	/**
	 * Ignores upgradeTrialStart; the single argument {0} is the browse button's text.
	 */
	@Override
	protected String getDetails(Date upgradeTrialStart) {
		Object[] arguments = { browseButton.getText() };
		String details = MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("license.30Days.expiredDetails"),
				arguments);
		return details;
	}
}
