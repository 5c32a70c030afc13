/*
 * Tells which operating system is running and where per-user files belong. The OS flags are set
 * once from os.name when the class loads. The directory getters resolve lazily, cache their File
 * in a static field and create the directory on first resolution. Settings and data fall back to a
 * dot-folder under the home directory when no platform location applies. The class also opens
 * URLs, files and help pages in the browser on a daemon thread.
 */
package com.raltalin.jpm.util;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;

import edu.stanford.ejalbert.BrowserLauncher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class SystemUtilities {
	private static boolean isWindows;
	private static boolean isWindowsXP;
	private static boolean isWindows2000;
	private static boolean isWindowsVista;
	private static boolean isMac;
	private static boolean isLinux;

	private static File USER_HOME_DIRECTORY;
	private static File USER_DEFAULT_DIRECTORY;
	private static File USER_SETTINGS_DIRECTORY;
	private static File USER_DATA_DIRECTORY;
	private static File USER_LOG_DIRECTORY;

	static {
		// Runs once at class load, so every isOS getter just returns a stored flag.
		SystemUtilities.setOperatingSystems();
	}

	private SystemUtilities() {
	}

	private static void setOperatingSystems() {
		isWindows = false;
		isMac = false;
		isLinux = false;

		String sOSName = System.getProperty("os.name");
		sOSName = sOSName.toLowerCase(Locale.US);

		// These are substring tests on the lower-cased name, so several flags can hold at once:
		// "Windows XP" sets both isWindows and isWindowsXP.
		isWindows = sOSName.indexOf("windows") != -1;
		isWindows2000 = sOSName.indexOf("windows 2000") != -1;
		isWindowsXP = sOSName.indexOf("windows xp") != -1;
		isWindowsVista = sOSName.indexOf("windows vista") != -1;
		isLinux = sOSName.indexOf("linux") != -1;
		if (sOSName.startsWith("mac os"))
			isMac = true;
	}

	/**
	 * A plain substring test on java.version, so "1.8.0_202" counts.
	 */
	public static boolean isJDK8() {
		return System.getProperty("java.version").indexOf("1.8") != -1;
	}

	public static boolean isRunOnStartupSupported() {
		return SystemUtilities.isOSWindows();
	}

	public static boolean isOSWindows() {
		return isWindows;
	}

	public static boolean isOSWindowsXP() {
		return isWindowsXP;
	}

	public static boolean isOSWindows2000() {
		return isWindows2000;
	}

	public static boolean isOSWindowsVista() {
		return isWindowsVista;
	}

	public static boolean isOSLinux() {
		return isLinux;
	}

	public static boolean isOSMac() {
		return isMac;
	}

	public static File getLogsDirectory() {
		// The directory is resolved and created only on the first call; later calls return the
		// cached File. Mac uses Library/Logs, and every other system shares the data directory.
		if (USER_LOG_DIRECTORY == null) {
			if (isOSMac())
				USER_LOG_DIRECTORY = getMacLogsDirectory();
			else
				USER_LOG_DIRECTORY = getUserDataDirectory();
			createDirectoryIfMissing(USER_LOG_DIRECTORY);
		}
		return USER_LOG_DIRECTORY;
	}

	public static File getUserHomeDirectory() {
		if (USER_HOME_DIRECTORY == null) {
			USER_HOME_DIRECTORY = new File(System.getProperty("user.home"));
		}
		return USER_HOME_DIRECTORY;
	}

	private static File getUserDefaultDirectory() {
		if (USER_DEFAULT_DIRECTORY == null) {
			USER_DEFAULT_DIRECTORY = new File(
					SystemUtilities.getUserHomeDirectory(), "."
							+ BuildFlags.getProductName().toLowerCase());
		}
		return USER_DEFAULT_DIRECTORY;
	}

	public static File getUserSettingsDirectory() {
		if (USER_SETTINGS_DIRECTORY == null) {
			// Windows tries APPDATA and Mac uses Library/Preferences. A null from either, and
			// every other system, falls back to ~/.<product name in lower case>.
			if (isOSWindows())
				USER_SETTINGS_DIRECTORY = getWindowsAppDataDirectory();
			else if (isOSMac())
				USER_SETTINGS_DIRECTORY = getMacSettingsDirectory();

			if (USER_SETTINGS_DIRECTORY == null)
				USER_SETTINGS_DIRECTORY = getUserDefaultDirectory();

			createDirectoryIfMissing(USER_SETTINGS_DIRECTORY);
		}
		return USER_SETTINGS_DIRECTORY;
	}

	public static File getUserDataDirectory() {
		if (USER_DATA_DIRECTORY == null) {
			// On Windows, data shares the settings directory; Mac uses Library/Application
			// Support; other systems use the home dot-folder.
			if (isOSWindows())
				USER_DATA_DIRECTORY = getUserSettingsDirectory();
			else if (isOSMac())
				USER_DATA_DIRECTORY = getMacDataDirectory();

			if (USER_DATA_DIRECTORY == null)
				USER_DATA_DIRECTORY = getUserDefaultDirectory();

			createDirectoryIfMissing(USER_DATA_DIRECTORY);
		}
		return USER_DATA_DIRECTORY;
	}

	public static void createDirectoryIfMissing(File file) {
		if (file == null)
			return;
		// A null argument is ignored, and an existing path, even a plain file, is left alone.
		if (!file.exists()) {
			file.delete();
			file.mkdirs();
		}
	}

	private static File getWindowsAppDataDirectory() {
		// Read as a system property, not as an environment variable. The literal "%APPDATA%"
		// counts as unset.
		String sRoot = System.getProperty("APPDATA");

		if ("%APPDATA%".equals(sRoot))
			return null;

		if (sRoot != null && sRoot.length() > 0) {
			File fRoot = new File(sRoot, BuildFlags.getProductName());
			// If APPDATA/<product> exists as a plain file this returns null, so the caller falls
			// back. Otherwise the path is returned even if it does not exist yet.
			if (!fRoot.isDirectory() && fRoot.exists())
				return null;
			else
				return fRoot;
		}
		return null;
	}

	private static File getMacSettingsDirectory() {
		return new File(SystemUtilities.getUserHomeDirectory(),
				"Library/Preferences/" + BuildFlags.getProductName());
	}

	private static File getMacLogsDirectory() {
		return new File(SystemUtilities.getUserHomeDirectory(),
				"Library/Logs/" + BuildFlags.getProductName());
	}

	private static File getMacDataDirectory() {
		return new File(
				SystemUtilities.getUserHomeDirectory(),
				"Library/Application Support/" + BuildFlags.getProductName());
	}

    /**
     * Copies the content of a stream to another.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
    	
        byte[] buf = new byte[1024];
        int len;
        
        // Copies until read returns 0 or -1, then closes both streams, so callers must not use
        // them afterwards.
        while ((len = in.read(buf)) > 0)
            out.write(buf, 0, len);

        in.close();
        out.close();
        
    }

    
    public static void openURL(final String url) {
        Thread URI_OPENINGER_THREAD = new Thread(
            new Runnable() {
                public void run() {
                    try {
                       BrowserLauncher.openURL(url); 
                    } catch (Exception e) {
                    	LOGGER.logException("Error:", e);
                    }
                }
            }
        );
        // A daemon thread, so a pending browser launch never keeps the JVM alive. Failures are
        // only logged.
        URI_OPENINGER_THREAD.setDaemon(true);
        URI_OPENINGER_THREAD.start();
    }

    
	public static void openFile(File file) {
		try {
			
			openURL(file.toURI().toURL().toString());
			
		} catch (Exception e) { // MalformedURLException
			LOGGER.logException("Error:", e);
		}
	}

	public static void openHelpFile(String helpFileName) {
		if (isOSMac()) {
			SystemUtilities.openFile(new File(
					SystemUtilities.getPathToHelpFolderInMacBundle(),
					helpFileName));
		} else {
			// A relative path, resolved against the working directory.
			SystemUtilities.openFile(new File("help/" + helpFileName));
		}
	}

	private static String getPathToHelpFolderInMacBundle() {
		String sImagePath = ClassLoader
				.getSystemClassLoader()
				.getResource("com/fanurio/ui/images/fanurio-splash.jpg")
				.toString(); // jar:file:/Fanurio.app/Contents/Resources/etc.jar!/com/...
		String sPrefix = "jar:file:";
		// Returns null unless the resource sits in a jar under a Contents/Resources/ folder. In
		// that case new File(null, name) in openHelpFile resolves the help file as a plain
		// relative path.
		if (!sImagePath.startsWith(sPrefix))
			return null;

		String sTmp = "Contents/Resources/";
		if (sImagePath.indexOf(sTmp) == -1)
			return null;

		// For "jar:file:/Apps/P.app/Contents/Resources/x.jar!/..." this keeps "/Apps/P.app/" and
		// yields "/Apps/P.app/Contents/Resources/help".
		sImagePath = sImagePath.substring(sPrefix.length(),
				sImagePath.indexOf(sTmp));
		sImagePath += "Contents/Resources/help"; 
		
		return sImagePath;
	}
	
}
