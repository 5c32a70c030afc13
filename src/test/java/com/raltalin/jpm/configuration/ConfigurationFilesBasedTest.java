/*
 * Checks that settings written by one ConfigurationFilesBased instance through store are read back
 * by a second, fresh instance through load. user.home points at a temporary folder for each test
 * and is put back afterwards. Values of several kinds make the round trip: a size, a locale, a
 * list, a string, a boolean and a null. One setting that was never stored checks that it keeps its
 * default.
 */
package com.raltalin.jpm.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raltalin.util.SizeXY;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationFilesBasedTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * user.home as it was before the test, put back by restoreHome so that later tests see the
     * real home again.
     */
    private String oldHome;

    @Before
    public void useTemporaryHome() {
        oldHome = System.getProperty("user.home");
        // The TemporaryFolder rule has created its root before @Before methods run, so it can
        // stand in as home; JUnit deletes the folder after each test.
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    public void storedSettingsAreLoadedBack() {
        ConfigurationFilesBased stored = new ConfigurationFilesBased() { };
        stored.setValue(ConfigurationSetting.APPLICATION_SIZE, new SizeXY(1024, 768));
        stored.setValue(ConfigurationSetting.LOCALE, Locale.GERMANY);
        stored.setValue(ConfigurationSetting.MRU_FILES, Arrays.asList("a.mrp", "b.mrp"));
        stored.setValue(ConfigurationSetting.SERIAL_NUMBER, "1234-5678");
        stored.setValue(ConfigurationSetting.DROPBOX_STATUS, true);
        // A stored null must come back as null, not as the setting's default.
        stored.setValue(ConfigurationSetting.DROPBOX_KEY, null);
        stored.store();

        // A separate instance, so anything it returns can only come from what store wrote.
        ConfigurationFilesBased loaded = new ConfigurationFilesBased() { };
        loaded.load();

        SizeXY size = (SizeXY) loaded.getValue(ConfigurationSetting.APPLICATION_SIZE);
        assertEquals(1024, size.getWidth());
        assertEquals(768, size.getHeight());
        assertEquals(Locale.GERMANY, loaded.getValue(ConfigurationSetting.LOCALE));
        assertEquals(Arrays.asList("a.mrp", "b.mrp"), loaded.getValue(ConfigurationSetting.MRU_FILES));
        assertEquals("1234-5678", loaded.getValue(ConfigurationSetting.SERIAL_NUMBER));
        assertEquals(Boolean.TRUE, loaded.getValue(ConfigurationSetting.DROPBOX_STATUS));
        assertNull(loaded.getValue(ConfigurationSetting.DROPBOX_KEY));
        // a setting never stored keeps its default
        assertEquals("true", loaded.getValue(ConfigurationSetting.STARTUP_WELCOME));
    }
}
