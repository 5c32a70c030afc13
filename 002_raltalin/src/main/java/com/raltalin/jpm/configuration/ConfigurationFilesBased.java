/*
 * Persists the configuration to a properties file in a hidden folder under the user's home
 * directory, with the file name chosen by build flags. store and load each recreate the folder if
 * it is absent and then hand a file stream to ioHandler. Every exception is logged and swallowed,
 * so callers never see a failure and keep the values already in memory.
 */
package com.raltalin.jpm.configuration;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

public abstract class ConfigurationFilesBased extends ConfigurationBasic {

    protected String settingsDirectoryName;
    protected String settingsFileName;

    public ConfigurationFilesBased() {
        super();
        settingsDirectoryName =
            System.getProperty("user.home") + (System.getProperty("file.separator")) + "." + "RationalPlan" +
            (System.getProperty("file.separator"));
        File dir = new File(settingsDirectoryName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Flags are tested in the order SERVER_BUILD, VIEWER, MULTIPROJECT. A server build gives
        // server.properties even when VIEWER is also set, and with no flag set the name is
        // single.properties.
        settingsFileName = BuildFlags.SERVER_BUILD ? "Server".toLowerCase(Locale.ENGLISH) + ".properties" :
                           (BuildFlags.VIEWER ? "Viewer".toLowerCase(Locale.ENGLISH) + ".properties" :
                            (BuildFlags.MULTIPROJECT ? "Multi".toLowerCase(Locale.ENGLISH) + ".properties" :
                             "Single".toLowerCase(Locale.ENGLISH) + ".properties"));
    }

    public void store() {
        try {
            File dir = new File(settingsDirectoryName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, settingsFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            ioHandler.store(this, new FileOutputStream(file));
        } catch (Exception e) {
            LOGGER.logException("Error:", e);
        }

    }

    public void load() {
        try {
            File dir = new File(settingsDirectoryName);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, settingsFileName);
            // A missing file is created empty and nothing is read, so the defaults seeded by
            // ConfigurationBasic stay in place.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                ioHandler.load(this, new FileInputStream(file));
            }

        } catch (Exception e) {
            LOGGER.logException("Error:", e);
        }


    }

    public String getSettingsDirectory() {
        return settingsDirectoryName;
    }


}
