package com.raltalin.jpm;

import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.core.io.ProjectIOManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Common variables. Used to store common information.
 */
public class Common
{
	/**
	 * Actual version of application.
	 */
	public static final String APPLICATION_VERSION = "6.1.0";

	/**
	 * Actual date of application.
	 */
	public static Date APPLICATION_DATE;

	private static WarningMessage warningMessage;
	private static ProjectIOManager projectIOManager;
	private static ConfigurationBasic configuration;
	private static String dateFormat;

	static
	{
		// Month values are zero-based in Calendar, so 8 is September; the time of day is the
		// moment of class loading.
		Calendar calendar = Calendar.getInstance();
		calendar.set(2023, 8, 14);
		APPLICATION_DATE = calendar.getTime();
		// The default pattern comes from the platform locale, with short date and short time.
		DateFormat tempFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		// The cast holds only while the locale's DateFormat is a SimpleDateFormat; otherwise class
		// loading fails.
		dateFormat = ((SimpleDateFormat) tempFormat).toPattern();
	}
	
	public static String getDateFormat()
	{
		return dateFormat;
	}
	
	/**
	 * Replaces the locale pattern for every later getDateFormat call; null is stored as given.
	 */
	public static void setDateFormat(String dateFormat)
	{
		Common.dateFormat = dateFormat;
	}

	/**
	 * Sets warning message manager
	 * 
	 * @param warningMessage
	 *            The warning message
	 */
	public static void setWarningMessage(WarningMessage warningMessage)
	{
		Common.warningMessage = warningMessage;
	}

	/**
	 * Dumps warning message to warning message manager.
	 * 
	 * @param mesageShortName
	 *            The short message name
	 * @param mesageFullName
	 *            The full message name
	 * @param arguments
	 *            The arguments to message
	 */
	public static void warningMessage(String mesageShortName, String mesageFullName, Object[] arguments)
	{
		// Warnings are dropped without notice until a WarningMessage has been set.
		if (warningMessage != null)
			warningMessage.warningMessage(mesageShortName, mesageFullName, arguments);
	}

	/**
	 * Sets project IO manager.
	 * 
	 * @param projectIOManager
	 *            The project IO manager
	 */
	public static void setProjectIOManager(ProjectIOManager projectIOManager)
	{
		Common.projectIOManager = projectIOManager;
	}

	/**
	 * Gets project IO manager.
	 * 
	 * @return projectIOManager The project IO manager
	 */
	public static ProjectIOManager getProjectIOManager()
	{
		return projectIOManager;
	}

	/**
	 * Sets the configuration
	 * 
	 * @param configuration
	 *            The configuration
	 */
	public static void setConfiguration(ConfigurationBasic configuration)
	{
		Common.configuration = configuration;
	}

	/**
	 * Gets the configuration
	 * 
	 * @return configuration The configuration
	 */
	public static ConfigurationBasic getConfiguration()
	{
		return configuration;
	}
}
