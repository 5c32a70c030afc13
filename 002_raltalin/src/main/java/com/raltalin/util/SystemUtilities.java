/*
 * Detects the operating system and Java runtime once, when the class loads, by matching substrings
 * of system properties, and keeps the answers in static flags that the accessor methods return.
 * Per-user directories are worked out lazily, cached in static fields and created on disk when
 * first asked for. On Windows the data and log locations come from the settings location, so these
 * getters call into each other. It also loads a native library, and opens URLs, files and help
 * pages through the desktop browser.
 */
package com.raltalin.util;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.ui.JApplication;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Locale;

public final class SystemUtilities {
	/**
	 * Changed only by initialize(). It stays false until that runs, and after a failed load.
	 */
	private static boolean isLibraryLoaded = false;

	/**
	 * isWindows matches every Windows name, so it is true alongside whichever version flag also
	 * matches.
	 */
	private static boolean isWindows;
	private static boolean isWindows7;
	private static boolean isWindowsXP;
	private static boolean isWindows2000;
	private static boolean isWindowsVista;
	private static boolean isMac;
	private static boolean isLinux;

	private static boolean isJDKOracle;
	private static boolean isJDKApple;
	private static boolean isJDKOpen;
	private static boolean isJDK6;
	private static boolean isJDK7;

	private static String JAVA_VERSION;
	private static String JAVA_VENDOR;

	/**
	 * Each directory field is null until its getter first runs. After that the same File is
	 * returned.
	 */
	private static File USER_HOME_DIRECTORY;
	private static File USER_DEFAULT_DIRECTORY;
	private static File USER_SETTINGS_DIRECTORY;
	private static File USER_DATA_DIRECTORY;
	private static File USER_LOG_DIRECTORY;

    static {
        // Runs once at class load, so every flag is set before any public method can read it.
        setOperatingSystems();
        initJavaVersions();
    }

    private SystemUtilities() {
    }

     /**
      * Loads the library only on the listed systems. Windows 7 and any other unlisted Windows
      * leave the flag false. A missing library is logged rather than thrown.
      */
     public static void initialize() {
        try {
			if (isOSWindows2000() || isOSWindowsXP() || isOSWindowsVista() || isOSLinux() || isOSMac()) {
				System.loadLibrary("systemutilities");
				isLibraryLoaded = true;
			} else {
				isLibraryLoaded = false;
			}
        } catch (UnsatisfiedLinkError ule) {
			Common.logException("Error:", ule);
			isLibraryLoaded = false;
        }
    }

	private static void setOperatingSystems() {
		// Lowercasing with Locale.US keeps matches independent of the default locale. For example,
		// "Windows XP" becomes "windows xp", which sets both isWindows and isWindowsXP.
		String os = System.getProperty("os.name").toLowerCase(Locale.US);
		isWindows = os.indexOf("windows") != -1;
		isWindows2000 = os.indexOf("windows 2000") != -1;
		isWindowsXP = os.indexOf("windows xp") != -1;
		isWindowsVista = os.indexOf("windows vista") != -1;
		isWindows7 = os.indexOf("windows 7") != -1;
		isLinux = os.indexOf("linux") != -1;
		if (os.startsWith("mac os")) {
			isMac = true;
		}
	}

	/**
	 * The property is read on the first call only and cached in the field.
	 */
	public static String getJAVA_VERSION() {
		if (JAVA_VERSION == null)
			JAVA_VERSION = System.getProperty("java.version");
		return JAVA_VERSION;
	}

	public static String getJAVA_VENDOR() {
		if (JAVA_VENDOR == null)
			JAVA_VENDOR = System.getProperty("java.vendor");
		return JAVA_VENDOR;
	}

	private static void initJavaVersions() {
		// Plain substring tests anywhere in the strings. Version "1.7.0_80" contains "1.7", so
		// isJDK7 is set. Vendor "Sun Microsystems Inc." sets isJDKOpen.
		String javaVersion = getJAVA_VERSION().toLowerCase();
		String javaVendor = getJAVA_VENDOR().toLowerCase();

		isJDKOracle = javaVendor.indexOf("oracle") != -1;
		isJDKApple = javaVendor.indexOf("apple") != -1;
		isJDKOpen = javaVendor.indexOf("sun") != -1;

		isJDK6 = javaVersion.indexOf("1.6") != -1;
		isJDK7 = javaVersion.indexOf("1.7") != -1;
	}

	public static boolean isJDKOracle() {
		return isJDKOracle;
	}

	public static boolean isJDKApple() {
		return isJDKApple;
	}

	public static boolean isJDKOpen() {
		return isJDKOpen;
	}

	public static boolean isJDK6() {
		return isJDK6;
	}

	public static boolean isJDK7() {
		return isJDK7;
	}

	public static boolean isRunOnStartupSupported() {
		return SystemUtilities.isOSWindows();
	}

     public static boolean isOSWindows() {
        return isWindows;
    }

	public static boolean isOSWindows7() {
        return isWindows7;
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

	/**
	 * On Mac, logs go to Library/Logs under home. Elsewhere they share the data directory.
	 */
	public static File getLogsDirectory() {
		if (USER_LOG_DIRECTORY == null) {
			if (SystemUtilities.isOSMac()) {
				USER_LOG_DIRECTORY = getMacLogsDirectory();
			} else {
				USER_LOG_DIRECTORY = getUserDataDirectory();
			}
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
			// A dot-prefixed short application name directly under the home directory. It is used
			// as the fallback for settings and data.
			USER_DEFAULT_DIRECTORY = new File(getUserHomeDirectory(), "." + JApplication.getApplicationShortName());
		}
		return USER_DEFAULT_DIRECTORY;
	}

	/**
	 * A null result from the Windows lookup, or any system other than Windows or Mac, falls back
	 * to the default directory. That directory is then created if absent.
	 */
	public static File getUserSettingsDirectory() {
		if (USER_SETTINGS_DIRECTORY == null) {
			if (SystemUtilities.isOSWindows()) {
				USER_SETTINGS_DIRECTORY = getWindowsAppDataDirectory();
			} else if (SystemUtilities.isOSMac()) {
				USER_SETTINGS_DIRECTORY = getMacSettingsDirectory();
			}
			if (USER_SETTINGS_DIRECTORY == null) {
				USER_SETTINGS_DIRECTORY = getUserDefaultDirectory();
			}
			createDirectoryIfMissing(USER_SETTINGS_DIRECTORY);
		}
		return USER_SETTINGS_DIRECTORY;
	}

	/**
	 * On Windows this reuses, and so also fills, the settings cache.
	 */
	public static File getUserDataDirectory() {
		if (USER_DATA_DIRECTORY == null) {
			if (SystemUtilities.isOSWindows()) {
				USER_DATA_DIRECTORY = getUserSettingsDirectory();
			} else if (SystemUtilities.isOSMac()) {
				USER_DATA_DIRECTORY = getMacDataDirectory();
			}
			if (USER_DATA_DIRECTORY == null) {
				USER_DATA_DIRECTORY = getUserDefaultDirectory();
			}
			createDirectoryIfMissing(USER_DATA_DIRECTORY);
		}
		return USER_DATA_DIRECTORY;
	}

	/**
	 * Null is ignored. The result of mkdirs is not checked.
	 */
	public static void createDirectoryIfMissing(File directory) {
		if (directory == null) {
			return;
		}
		if (!directory.exists()) {
			directory.delete();
			directory.mkdirs();
		}
	}

	/**
	 * Returns null when APPDATA is unset or empty, or when APPDATA/name exists but is not a
	 * directory. If APPDATA/name does not exist yet, an existing default directory wins, so older
	 * settings stay in use.
	 */
	private static File getWindowsAppDataDirectory() {
		File directory;
		String applicationDataDirectory = System.getenv("APPDATA");
		if (applicationDataDirectory != null && applicationDataDirectory.length() > 0) {
			directory = new File(applicationDataDirectory, JApplication.getApplicationName());
			if (!directory.exists()) {
				File defaultLocation = getUserDefaultDirectory();
				if (!defaultLocation.exists()) {
					return directory;
				} else {
					return defaultLocation;
				}
			} else {
				if (directory.isDirectory()) {
					return directory;
				}
			}
		}
		return null;
	}

	private static File getMacSettingsDirectory() {
		File directory = getUserDefaultDirectory();
		return directory;
	}

	private static File getMacLogsDirectory() {
		File directory = new File(getUserHomeDirectory(), "Library/Logs/" + JApplication.getApplicationName());
		return directory;
	}
	
	private static File getMacDataDirectory() {
		File directory = new File(getUserHomeDirectory(), "Library/Application Support/" + JApplication.getApplicationName());
		return directory;
	}

	/**
	 * Copies in 1024-byte chunks until read returns zero or less. Both streams are closed after a
	 * normal finish, so callers must not reuse them.
	 */
	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}


    /**
     * Runs on a daemon thread so the caller does not wait on the browser and the thread cannot
     * keep the JVM alive. Bad URIs or an unsupported desktop are only logged.
     */
    public static void openURL(final String url) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Desktop desktop = java.awt.Desktop.getDesktop();
                    desktop.browse(new URI(url));
                } catch (Exception e) {
					Common.logException("Error:", e);
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
    /**
     * Turns the file into a file: URL string so it opens through the same browse path.
     */
    public static void openFile(File file) {
		try {
			openURL(file.toURI().toURL().toString());
		} catch (Exception e) {
			Common.logException("Error:", e);
		}
    }
    /**
     * Outside Mac, the path is relative to the working directory.
     */
    public static void openHelpFile(String filename) {
    	if (SystemUtilities.isOSMac()) {
    		openFile(new File(getPathToHelpFolderInMacBundle(), filename));
    	} else {
    		openFile(new File("help/" + filename));
    	}
    }
    
    private static String getPathToHelpFolderInMacBundle() {
        // Finds the bundle root from where a class-path resource lives. For example,
        // jar:file:/A/X.app/Contents/Resources/Java/a.jar!/... gives
        // /A/X.app/Contents/Resources/help. Any other layout returns null, and File(null, name)
        // then uses the name alone.
        String text = ClassLoader.getSystemClassLoader().getResource("com/fanurio/ui/images/fanurio-splash.jpg").toString();
        if (!text.startsWith("jar:file:")) {
            return null;
        }
        if (text.indexOf("Contents/Resources/") == -1) {
            return null;
        }
        // Going through a URI decodes percent escapes such as %20 in the path.
        String temp = URI.create("file:" + text.substring("jar:file:".length(), text.indexOf("Contents/Resources/"))).getPath();
        return temp + "Contents/Resources/help";
    }



	/**
	 * These are bound through the library that initialize() loads.
	 */
	private static native long getIdleTimeNative();

	private static native void moveToFrontNative(String title);

}
