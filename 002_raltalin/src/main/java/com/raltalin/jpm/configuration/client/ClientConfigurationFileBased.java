/*
 * Keeps the client's settings as files under the inherited settings directory: the UI settings
 * file, an email properties file, named UI settings files in a subfolder, and a generated Spring
 * XML file that points a remote proxy at the configured server URL. Most methods create the
 * directory and the target file when they are missing, so a first run reads from empty files. UI
 * settings go through the project IO registered for the settings file type, which gets a stream on
 * the file. Failures in the load and store methods are logged or printed and not passed on to
 * callers.
 */
package com.raltalin.jpm.configuration.client;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.ProjectIOSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class ClientConfigurationFileBased extends ConfigurationFilesBased {
	
	private static final String EMAIL_SETTINGS_FILE = "email.properties";
	private static final String UI_SETTINGS_DIRECTORY = "settings";
	/**
	 * The viewer flag wins over the multiproject flag. For example, VIEWER false and MULTIPROJECT
	 * true gives "multi.settings". Lower-casing with a fixed locale keeps the name the same
	 * whatever the default locale is.
	 */
	protected static final String UI_SETTINGS_FILE = BuildFlags.VIEWER ? ("Viewer".toLowerCase(Locale.ENGLISH) + ".settings") : 
		(BuildFlags.MULTIPROJECT ? ("Multi".toLowerCase(Locale.ENGLISH) + ".settings") : ("Single".toLowerCase(Locale.ENGLISH) + ".settings"));

	/**
	 * Runs the base store first, then writes the UI settings file. It creates only the file, not
	 * the directory, so a missing directory ends in a logged IOException.
	 */
	public void store() {
		super.store();

		try {
			File sd = new File(settingsDirectoryName);
			File f = new File(sd, UI_SETTINGS_FILE);
			if (!f.exists())
				f.createNewFile();
			Common.getProjectIOManager().getProjectIO(FileType.SETTINGS).save((Company)null, new FileOutputStream(f), false, null);
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}

	}
	
	public void loadColumnsSettings() {
		try {
			File sd = new File(settingsDirectoryName);
			if (!sd.exists()) {
				sd.mkdir();
			}
			File f = new File(sd, UI_SETTINGS_FILE);
			if (!f.exists()) {
				f.createNewFile();
			}
			
			// The cast is needed because column settings are loaded only through
			// ProjectIOSettings. If another type is registered, the ClassCastException is logged.
			ProjectIOSettings ioSettings = (ProjectIOSettings) Common.getProjectIOManager().getProjectIO(FileType.SETTINGS);
			ioSettings.loadColumnsSettings(new FileInputStream(f));
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}
	}

	/**
	 * Writes the server file only when it is missing, so an existing file is kept as it is.
	 * createServerConfigurationFile always rewrites it.
	 */
	public void initServerConfigurationFile() {
		try {
			File sd = new File(settingsDirectoryName);
			if (!sd.exists()) {
				sd.mkdir();
			}

			File file = new File(sd, "RationalPlanServerConfig.xml");
			if (!file.exists()) {
				createServerConfigurationFile();
			}
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}
	}

	public void createServerConfigurationFile() {
		try {
			File sd = new File(settingsDirectoryName);
			if (!sd.exists()) {
				sd.mkdir();
			}
			File f = new File(sd, "RationalPlanServerConfig.xml");
			BufferedWriter out = null;

			String url = (String) getValue(ConfigurationSetting.SERVER_URL);
			if (url != null) {
				if ((url.length() > 1) && (url.endsWith("/"))) {
					url = url.substring(0, url.length()-1);
				}
				if (!url.endsWith("RationalPlanMainService")) {
					url += "/RationalPlanMainService";
				}
			}
			
			try {
				out = new BufferedWriter(new FileWriter(f));

				// Builds a Spring beans document with a single HttpInvokerProxyFactoryBean whose
				// serviceUrl is the normalized URL and whose serviceInterface is the server
				// interface.
				StringBuffer sb = new StringBuffer();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				sb.append('\n');
				sb.append("<beans xmlns=\"http://www.springframework.org/schema/beans\" "
								+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
								+ "xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd\">");
				sb.append('\n');
				sb.append("<bean id=\"RationalPlanClient-MainBean\" class=\"org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean\">");
				sb.append('\n');
				sb.append("<property name=\"serviceUrl\">");
				sb.append('\n');
				sb.append("<value>" + url + "</value>");
				sb.append('\n');
				sb.append("</property>");
				sb.append('\n');
				sb.append("<property name=\"serviceInterface\">");
				sb.append('\n');
				sb.append("<value>com.raltalin.jpm.common.JpmServer</value>");
				sb.append('\n');
				sb.append("</property>");
				sb.append('\n');
				sb.append("</bean>");
				sb.append('\n');
				sb.append("</beans>");
				out.append(sb.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Flushing and closing in finally pushes the buffered text to the file even when
				// an append fails.
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}
	}
	
	/**
	 * Returns the file even if creating it failed. The caller may then get a path that does not
	 * exist.
	 */
	public File getEmailPropertiesFile() {
		File sd = new File(settingsDirectoryName);
		if (!sd.exists()) {
			sd.mkdir();
		}
		File f = new File(sd, EMAIL_SETTINGS_FILE);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}
		
		return f;
	}
	
	public void storeEmailProperties(Properties props) {
		try {
			File sd = new File(settingsDirectoryName);
			if (!sd.exists()) {
				sd.mkdir();
			}
			File od = sd;
			
			File f = new File(od, EMAIL_SETTINGS_FILE);
			if (!f.exists()) {
				f.createNewFile();
			}
			
			try {
				FileOutputStream fos = new FileOutputStream(f);
				// Properties.store writes escaped key=value lines after a date comment. Passing
				// null adds no other comment.
				props.store(fos, null);
			}
			catch (IOException e) {
				LOGGER.logException("Error:", e);
			}
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}
	}
	
	public void loadUISettings() {
		try {
			File sd = new File(settingsDirectoryName);
			if (!sd.exists()) {
				sd.mkdir();
			}
			File f = new File(sd, UI_SETTINGS_FILE);
			if (!f.exists()) {
				f.createNewFile();
			}
			Common.getProjectIOManager().getProjectIO(FileType.SETTINGS).load(new FileInputStream(f), null);
		} catch (Throwable e) {
			LOGGER.getLogger().warning("Error loading settings (9/10/2009 1:13:00): " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * The folder of the UI settings stored under a name of the user's choice; it is created when
	 * missing, so the settings dialogs can always list it.
	 */
	public String getUiSettingsDirectoryName() {
		// mkdirs also creates the parent settings directory, unlike the mkdir calls elsewhere,
		// which need it to exist.
		File ud = new File(settingsDirectoryName, UI_SETTINGS_DIRECTORY);
		if (!ud.exists()) {
			ud.mkdirs();
		}
		return ud.getAbsolutePath();
	}
	
	/**
	 * Writes the current UI settings to the named file of the UI settings folder; failures are only
	 * logged.
	 */
	public void storeUISettings(String name) {
		try {
			File f = new File(getUiSettingsDirectoryName(), name);
			// FileOutputStream creates or truncates the file, so storing under an existing name
			// replaces its contents.
			Common.getProjectIOManager().getProjectIO(FileType.SETTINGS).save((Company)null, new FileOutputStream(f), false, null);
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}
	}
	
	/**
	 * Reads the UI settings from the named file of the UI settings folder; failures are only logged.
	 */
	public void loadUISettings(String name) {
		try {
			// Unlike the no-argument version, a missing file is not created here. Its
			// FileNotFoundException becomes a warning.
			File f = new File(getUiSettingsDirectoryName(), name);
			Common.getProjectIOManager().getProjectIO(FileType.SETTINGS).load(new FileInputStream(f), null);
		} catch (Throwable e) {
			LOGGER.getLogger().warning("Error loading settings " + name + ": " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * The result of delete is ignored, so a missing name or a failed delete goes unnoticed.
	 */
	public void deleteUISettings(String name) {
		new File(getUiSettingsDirectoryName(), name).delete();
	}
}
