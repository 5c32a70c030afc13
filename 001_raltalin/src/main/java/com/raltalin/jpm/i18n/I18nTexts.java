/*
 * Holds the application's resource bundles in public static fields. Each field stays null until
 * initI18N loads it from its fixed base name for the default locale.
 */
package com.raltalin.jpm.i18n;

import java.util.ResourceBundle;

public class I18nTexts {
	public static ResourceBundle I18N_ACTIONS = null;
	public static ResourceBundle I18N_MESSAGES = null;
	public static ResourceBundle I18N_RP = null;
	public static ResourceBundle I18N_REPORTS;
	public static ResourceBundle I18N_EDITS;
	public static ResourceBundle I18N_EDITS_FAILURE_REASONS;
	public static ResourceBundle I18N_EDITS_ERROR_DETAILS;
	
	/**
	 * Must run before any code reads these fields. If a bundle is missing, getBundle throws
	 * MissingResourceException, and the fields assigned after it stay unset.
	 */
	public static void initI18N() {
		I18N_MESSAGES = ResourceBundle.getBundle("com.raltalin.jpm.i18n.messages");
		I18N_RP = ResourceBundle.getBundle("com.raltalin.jpm.i18n.RationalPlan");
		I18N_ACTIONS = ResourceBundle.getBundle("com.raltalin.jpm.i18n.actions");
		I18N_EDITS = ResourceBundle.getBundle("com.raltalin.jpm.i18n.edits");
		I18N_EDITS_FAILURE_REASONS = ResourceBundle.getBundle("com.raltalin.jpm.i18n.editsFailReasons");
		I18N_EDITS_ERROR_DETAILS = ResourceBundle.getBundle("com.raltalin.jpm.i18n.editsErrorDetails");
		I18N_REPORTS =ResourceBundle.getBundle("com.raltalin.jpm.reports.i18n.Reports");
	}

}
