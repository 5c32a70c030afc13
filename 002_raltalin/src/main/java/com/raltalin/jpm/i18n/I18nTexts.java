package com.raltalin.jpm.i18n;

import java.util.ResourceBundle;

public class I18nTexts {

	/**
	 * the ResourceBundle files containing GUI text
	 */
	public static ResourceBundle I18N_ACTIONS, I18N_MESSAGES, I18N_RP, I18N_REPORTS;
	
	/**
	 * Loads all ResourceBundles used for I18n.
	 */
	public static void initI18N()
	{
		// Must run before any bundle is read; getBundle throws MissingResourceException if a base
		// name is absent.
		I18N_RP = ResourceBundle.getBundle("com.raltalin.jpm.i18n.RationalPlan");
		I18N_MESSAGES = ResourceBundle.getBundle("com.raltalin.jpm.i18n.messages");
		I18N_ACTIONS = ResourceBundle.getBundle("com.raltalin.jpm.i18n.actions");
		I18N_REPORTS = ResourceBundle.getBundle("com.raltalin.jpm.reports.i18n.Reports");
	}
}
