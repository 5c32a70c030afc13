package com.raltalin.jpm.util;

import static org.junit.Assert.assertFalse;

import edu.stanford.ejalbert.BrowserLauncher;
import edu.stanford.ejalbert.exception.BrowserLaunchingInitializingException;

import org.junit.Assume;
import org.junit.Test;

/**
 * Help > Tutorial, the About link and the links tables open the browser through a new
 * BrowserLauncher, which on Linux reads its browsers from linuxUnixConfig.properties on the
 * classpath.
 */
public class BrowserLauncherConfigTest {

    @Test
    public void browserLauncherFindsItsLinuxConfig() throws Exception {
        // On other systems the test is skipped, not failed; only Linux reads this config file.
        Assume.assumeTrue(System.getProperty("os.name").startsWith("Linux"));
        try {
            // Building the launcher is enough to make it read the config file.
            new BrowserLauncher();
        } catch (BrowserLaunchingInitializingException e) {
            // A machine with none of the configured browsers may say so; the file must be there.
            assertFalse(e.getMessage(), e.getMessage().contains("unable to find config file"));
        }
    }
}
