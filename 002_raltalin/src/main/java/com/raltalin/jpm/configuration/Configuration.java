/*
 * Keeps application settings in an in-memory map keyed by setting name, seeded with each
 * ConfigurationSetting default, and saves them under a hidden per-user folder in the home
 * directory. store writes the map through a properties-based handler and also saves UI settings
 * through the project IO manager's settings handler. load reads the map back and writes a server
 * configuration XML if none exists. Email properties and UI or column settings use their own
 * files. File methods create the folder and target file when missing, and they log failures
 * instead of throwing them.
 */
package com.raltalin.jpm.configuration;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.ProjectIOSettings;
import com.raltalin.jpm.ui.JApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Configuration extends ConfigurationBasic
{

	/**
	 * Built once from the home directory and the application short name: a home of /home/u and a
	 * short name of x give /home/u/.x/.
	 */
	private static final String SETTINGS_DIRECTORY = System
		.getProperty("user.home") + "/." + JApplication.getApplicationShortName()
		+ "/";

	private static final String SETTINGS_FILE = "single.properties";

	private static final String UI_SETTINGS_FILE = "single.settings";

	private static final String EMAIL_SETTINGS_FILE = "email.properties";

	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static Configuration INSTANCE;

	/**
	 * Reads and writes the settings map in load and store.
	 */
	private ConfigurationIO ioHandler;

	// settings
	private Map settings;

	// constructor
	private Configuration()
	{
		ioHandler = new ConfigurationIOProperties();
		settings = new HashMap();

		// add default value
		for (int i = (ConfigurationSetting.SETTINGS.length - 1); i >= 0; i--)
		{
			ConfigurationSetting setting = ConfigurationSetting.SETTINGS[i];
			settings.put(setting.getName(), setting.getValue());
		}
	}

	// singleton
	public static Configuration getInstance()
	{
		// Only the first call builds the instance, which also seeds the defaults; later calls
		// return that same object.
		if (INSTANCE == null)
		{
			INSTANCE = new Configuration();
		}

		return INSTANCE;
	}

	// get, set
	public void setValue(ConfigurationSetting setting, Object value)
	{
		// Keyed by name, so this replaces the default or any earlier value. A setting whose name
		// was never put makes getValue return null.
		settings.put(setting.getName(), value);
	}

	public Object getValue(ConfigurationSetting setting)
	{
		return settings.get(setting.getName());
	}

	public static String getSettingsDirectory()
	{
		return Configuration.SETTINGS_DIRECTORY;
	}

	public void store()
	{
		try
		{
			File settings = new File(getSettingsDirectory());
			if (settings.exists() == false)
			{
				// mkdir creates only the last folder level, so the home directory must already
				// exist.
				settings.mkdir();
			}
			File settingFile = new File(settings, SETTINGS_FILE);

			File uiSettingFile = null;
			uiSettingFile = new File(settings, UI_SETTINGS_FILE);

			// Empty files are created here so both targets exist before any stream is opened.
			if (settingFile.exists() == false)
			{
				settingFile.createNewFile();
			}
			if (uiSettingFile.exists() == false)
			{
				uiSettingFile.createNewFile();
			}
			this.ioHandler.store(this, new FileOutputStream(settingFile));

			// The null company, false flag and null argument are passed unchanged to the settings
			// handler.
			Common.getProjectIOManager()
				.getProjectIO(FileType.SETTINGS)
				.save((Company) null, new FileOutputStream(uiSettingFile), false, null);
		}
		catch (Exception exception)
		{
			// If the properties store throws, the UI settings save is skipped and the error is
			// only logged.
			Common.logException("Error:", exception);
		}
	}

	public void load()
	{
		try
		{
			File settings = new File(getSettingsDirectory());
			if (settings.exists() == false)
			{
				settings.mkdir();
			}
			File settingFile = new File(settings, SETTINGS_FILE);
			if (settingFile.exists() == false)
			{
				settingFile.createNewFile();
			}

			// Passes this instance, so the handler works on the map that already holds the
			// defaults.
			this.ioHandler.load(this, new FileInputStream(settingFile));
			// The XML is generated only when the file is absent, so load never rewrites an
			// existing one even if SERVER_URL changed. A direct call to
			// createServerConfigurationFile overwrites it, because FileWriter truncates.
			File serverConfigurationFile = new File(settings, "RationalPlanServerConfig.xml");
			if (serverConfigurationFile.exists() == false)
			{
				createServerConfigurationFile();
			}
		}
		catch (Exception exception)
		{
			Common.logException("Error:", exception);
		}
	}

	/**
	 * Builds a Spring bean definition for an HTTP invoker proxy in a buffer, then writes it in one
	 * append.
	 */
	public void createServerConfigurationFile()
	{
		try
		{
			File settings = new File(getSettingsDirectory());
			File serverConfigurationFile = new File(settings,
				"RationalPlanServerConfig.xml");
			BufferedWriter bufferedWriter = null;
			try
		    {
	    		bufferedWriter = new BufferedWriter(new FileWriter(
	    			serverConfigurationFile));
	    		StringBuffer buffer = new StringBuffer();
	    		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    		buffer.append('\n');
	    		buffer
	    			.append("<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd\">");
	    		buffer.append('\n');
	    		buffer
	    			.append("<bean id=\"RationalPlanClient-MainBean\" class=\"org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean\">");
	    		buffer.append('\n');
	    		buffer.append("<property name=\"serviceUrl\">");
	    		buffer.append('\n');
	    		// The SERVER_URL value is concatenated as-is, so a null value is written as the
	    		// text null.
	    		buffer.append("<value>"
	                + this.getValue(ConfigurationSetting.SERVER_URL)
	                + "</value>");
	    		buffer.append('\n');
	    		buffer.append("</property>");
	    		buffer.append('\n');
	    		buffer.append("<property name=\"serviceInterface\">");
	    		buffer.append('\n');
			buffer.append("<value>com.raltalin.jpm.common.JpmServer</value>");
	            buffer.append('\n');
	            buffer.append("</property>");
	            buffer.append('\n');
	    		buffer.append("</bean>");
	    		buffer.append('\n');
	    		buffer.append("</beans>");
	    		bufferedWriter.append(buffer.toString());
	    	}
	    	catch (FileNotFoundException e)
	    	{
	    		e.printStackTrace();
	    	}
	    	catch (IOException e)
	    	{
	    		e.printStackTrace();
	    	}
	    	finally
	    	{
	    		// Flushes and closes even after a failed write. A close failure is only printed.
	    		try
	    		{
	    			if (bufferedWriter != null)
	    			{
	    				bufferedWriter.flush();
	    				bufferedWriter.close();
	    			}
	    		}
	    		catch (IOException e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}
		}
		catch (Exception exception)
		{
			Common.logException("Error:", exception);
		}
	}

	/**
	 * Returns the File even when creating it failed, because that exception is caught and logged.
	 */
	public File getEmailPropertiesFile()
	{
		File settings = new File(getSettingsDirectory());
		if (settings.exists() == false)
		{
			settings.mkdir();
		}
		File emailPropertiesFile = new File(settings, EMAIL_SETTINGS_FILE);

		try
		{
			if (emailPropertiesFile.exists() == false)
			{
				emailPropertiesFile.createNewFile();
			}
		}
		catch (Exception exception)
		{
			Common.logException("Error:", exception);
		}

		return emailPropertiesFile;
	}

	public void storeEmailProperties(Properties emailProperties)
	{
		try
		{
			File settings = new File(getSettingsDirectory());
			if (settings.exists() == false)
			{
				settings.mkdir();
			}

			File emailPropertiesFile = null;
			emailPropertiesFile = new File(settings, EMAIL_SETTINGS_FILE);

			if (emailPropertiesFile.exists() == false)
			{
				emailPropertiesFile.createNewFile();
			}
			try
			{
				// A null comment makes Properties.store write no comment line, only its timestamp
				// header.
				emailProperties.store(new FileOutputStream(emailPropertiesFile),
					null);
			}
			catch (IOException io)
			{
				Common.logException("Error:", io);
			}
		}
		catch (Exception exception)
		{
			Common.logException("Error:", exception);
		}
	}

	public void loadUISettings()
	{
		try
		{
			File settings = new File(getSettingsDirectory());
			if (settings.exists() == false)
			{
				settings.mkdir();
			}
			File uiSettingsFile = new File(settings, UI_SETTINGS_FILE);
			if (uiSettingsFile.exists() == false)
			{
				uiSettingsFile.createNewFile();
			}
			// Reads through the same settings handler that store saves with, from the same file.
			Common.getProjectIOManager()
				.getProjectIO(FileType.SETTINGS)
				.load(new FileInputStream(uiSettingsFile), null);
		}
		catch (Throwable throwable)
		{
			LOGGER.warning("Error loading settings (9/10/2009 1:13:00): "
				+ throwable.getLocalizedMessage());
		}
	}

	/**
	 * Works like loadUISettings, but casts the settings handler to ProjectIOSettings and reads
	 * only column settings. If the handler has another type, the ClassCastException is logged.
	 */
	public void loadColumnsSettings()
	{
		try
		{
			File settings = new File(getSettingsDirectory());
			if (settings.exists() == false)
			{
				settings.mkdir();
			}
			File uiSettingsFile = new File(settings, UI_SETTINGS_FILE);
			if (uiSettingsFile.exists() == false)
			{
				uiSettingsFile.createNewFile();
			}

			((ProjectIOSettings) Common.getProjectIOManager()
				.getProjectIO(FileType.SETTINGS))
				.loadColumnsSettings(new FileInputStream(uiSettingsFile));
		}
		catch (Exception exception)
		{
			Common.logException("Error:", exception);
		}
	}
}
