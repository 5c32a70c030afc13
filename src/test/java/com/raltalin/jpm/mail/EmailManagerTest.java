/*
 * Checks that EmailManager, reading a mail properties file the test writes under a temporary
 * user.home, returns the stored password, port and authentication flag. The configuration must be
 * set, logged and loaded, and texts initialised, before the file is written and loadSettings runs.
 */
package com.raltalin.jpm.mail;

import static org.junit.Assert.assertEquals;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EmailManagerTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void settingsWithoutTheMailTextKeepTheStoredPassword() throws Exception {
        String oldHome = System.getProperty("user.home");
        // Pointing user.home at the temporary folder puts the settings directory and email file
        // there; the finally block restores it even when an assertion fails.
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
        try {
            ClientConfigurationFileBased configuration = new ClientConfigurationFileBased();
            SwingCommon.setConfiguration(configuration);
            new SwingLOGGER(configuration.getSettingsDirectory()).setLogger();
            configuration.load();
            I18nTexts.initI18N();
            Properties stored = new Properties();
            stored.put("mail.smtp.host", "localhost");
            stored.put("mail.smtp.port", "2525");
            stored.put("mail.from", "planner@example.org");
            stored.put("mail.user", "planner");
            stored.put("mail.smtp.auth", "false");
            stored.put("mail.password", "secret");
            // The file holds no mail text key, so this checks that its absence does not drop the
            // password.
            try (OutputStream out = new FileOutputStream(configuration.getEmailPropertiesFile())) {
                stored.store(out, null);
            }

            EmailManager manager = EmailManager.getInstance();
            manager.loadSettings();

            assertEquals("secret", manager.getMailPassword());
            assertEquals("2525", manager.getMailPort());
            // The stored string "false" must come back as a boolean false.
            assertEquals(false, manager.isMailAuthentication());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
