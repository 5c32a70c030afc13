/*
 * Keeps the settings file and a logo image in a hidden directory in the user's home. The
 * constructor fixes the directory path and the file name. store and load then hand streams on that
 * file to the inherited ioHandler. The logo methods read, locate, replace or delete the LOGO file
 * in the same directory. Each method recreates the directory if it is missing, and I/O errors are
 * caught there, not passed on.
 */
package com.raltalin.jpm.configuration;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JErrorDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Class file based configuration for user settings.
 * 
 */
public abstract class ConfigurationFilesBased extends ConfigurationBasic {
	/**
	 * Constant for file with properties.
	 */
	public final static String PROPERTIES = ".properties";

	/**
	 * Directory for application settings.
	 */
	protected String settingsDirectoryName;

	/**
	 * Name of file with serialized settings.
	 */
	protected String settingsFileName;

	/**
	 * Constructor, creates the settings directory and chooses the settings file name for the build.
	 */
	public ConfigurationFilesBased() {
		// The path ends with a separator. With "/" as the separator and "app" as the name, it
		// becomes "<home>/.app/".
		settingsDirectoryName = System.getProperty("user.home") + System.getProperty("file.separator") + "."
				+ Constants.getApplicationName() + System.getProperty("file.separator");

		File settingsFolder = new File(settingsDirectoryName);
		if (!settingsFolder.exists()) {
			// mkdir creates only the last level, and its result is ignored. A failure shows up
			// later when files are opened.
			settingsFolder.mkdir();
		}

		// The build flags are checked in the order server, viewer, multiproject, then single, and
		// the first true one wins. The English locale keeps the lowercasing from depending on the
		// default locale.
		settingsFileName = (BuildFlags.SERVER_BUILD ? Constants.getServer().toLowerCase(Locale.ENGLISH) + PROPERTIES
				: BuildFlags.VIEWER ? Constants.getViewer().toLowerCase(Locale.ENGLISH) + PROPERTIES
						: BuildFlags.MULTIPROJECT ? Constants.getMulti().toLowerCase(Locale.ENGLISH) + PROPERTIES
								: Constants.getSingle().toLowerCase(Locale.ENGLISH) + PROPERTIES);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getCompanyLogoStream() {
		InputStream in = null;
		File configurationDirectory = new File(settingsDirectoryName);

		if (!configurationDirectory.exists()) {
			configurationDirectory.mkdir();
		}
		// With no logo file the result stays null. Otherwise the caller gets an open stream and
		// must close it.
		File logoFile = new File(configurationDirectory, LOGO);

		if (logoFile.exists()) {
			try {
				in = new FileInputStream(logoFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}
		return in;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCompanyLogoPath() {
		String in = null;
		File configurationDirectory = new File(settingsDirectoryName);

		if (!configurationDirectory.exists()) {
			configurationDirectory.mkdir();
		}

		File logoFile = new File(configurationDirectory, LOGO);

		// A null result means that no logo is stored.
		if (logoFile.exists()) {
			in = logoFile.getAbsolutePath();
		}

		return in;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void uploadCompanyLogo(InputStream input) {
		File configurationDirectory = new File(settingsDirectoryName);

		if (!configurationDirectory.exists()) {
			configurationDirectory.mkdir();
		}

		if (input != null) {
			// write the inputStream to a FileOutputStream
			File logoFile = new File(configurationDirectory, LOGO);
			try {
				// Opening the stream overwrites any existing logo, which is then copied in
				// 1024-byte chunks.
				OutputStream out = new FileOutputStream(logoFile);
				int read = 0;
				byte[] bytes = new byte[1024];

				// read gives -1 at the end of the stream, and 0 only for an empty buffer, so the
				// loop runs until the input is used up.
				while ((read = input.read(bytes)) > 0) {
					out.write(bytes, 0, read);
				}

				// The caller's input stream is closed here as well as the output.
				input.close();
				out.close();

			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{ //Remove logo
			///Remove current file with logo
			File logoFile = new File(configurationDirectory, LOGO);
			// A null input removes the logo. The result of delete is ignored, so an absent file
			// causes no error.
			logoFile.delete();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void store() {
		try {
			File configurationDirectory = new File(settingsDirectoryName);
			if (!configurationDirectory.exists()) {
				configurationDirectory.mkdir();
			}

			File configurationFile = new File(configurationDirectory, settingsFileName);
			if (!configurationFile.exists()) {
				configurationFile.createNewFile();
			}

			// The FileOutputStream truncates the file, so only what ioHandler writes remains.
			ioHandler.store(this, new FileOutputStream(configurationFile));

		} catch (IOException ioe) {
			// The same message key serves as both the title and the text, and the stack trace is
			// shown in the dialog. Other exceptions are only logged.
			JErrorDialog dialog = new JErrorDialog(null,
					I18nTexts.I18N_MESSAGES.getString("access.write.settings.title"),
					I18nTexts.I18N_MESSAGES.getString("access.write.settings.title"),
					LOGGER.getExceptionStack(ioe));
			dialog.setVisible(true);
			LOGGER.logException("Error:", ioe);
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void load() {

		try {
			File configurationDirectory = new File(settingsDirectoryName);
			if (!configurationDirectory.exists()) {
				configurationDirectory.mkdir();
			}

			File configurationFile = new File(configurationDirectory, settingsFileName);
			if (!configurationFile.exists()) {
				// On the first run an empty file is created and nothing is read, so the defaults
				// from the ConfigurationBasic constructor stay.
				configurationFile.createNewFile();
			} else {
				ioHandler.load(this, new FileInputStream(configurationFile));
			}
		} catch (Exception e) {

			// After a failure the map keeps its earlier values.
			LOGGER.logException("Error:", e);
		}
	}

	/**
	 * See {@link ConfigurationFilesBased#settingsDirectoryName}.
	 * 
	 * @return
	 */
	public String getSettingsDirectory() {
		return settingsDirectoryName;
	}
}
