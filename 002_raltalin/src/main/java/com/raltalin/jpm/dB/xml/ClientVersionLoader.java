/*
 * Supplies VersionLoader with the version that JApplication reports, and an install-dates string
 * made of the trial and full install-date constants joined by an asterisk.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.Main;
import com.raltalin.jpm.ui.JApplication;

public class ClientVersionLoader extends VersionLoader {

	@Override
	public String getApplicationVersion()
	{
		return JApplication.getApplicationVersion();
	}

	@Override
	public String getInstallDates(Object source)
	{
		String installDate = "";
		installDate += Main.INSTALL_DATE_TRIAL_VERSION;
		installDate += "*";
		installDate += Main.INSTALL_DATE_FULL_VERSION;
		return installDate;
	}

}
