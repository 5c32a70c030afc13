/*
 * Sets up project IO, the configuration and the bundles on the event thread with a temporary home,
 * and sets the startup action to OPEN. It then clicks the New button of a JStartupDialog and
 * checks that the action became NEW. The button is found by its localized text, searched
 * depth-first through nested containers.
 */
package com.raltalin.jpm.ui.component;

import static org.junit.Assert.assertEquals;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.io.client.ClientProjectIOManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplicationTest;
import com.raltalin.jpm.ui.UIManager;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start dialog's buttons record the choice as the startup action, which the next start uses
 * (default button, or the action itself when the dialog is not shown).
 */
public class JStartupDialogTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void newButtonRecordsNewAsStartupAction() throws Exception {
        // Everything in the step, from setup to dispose, runs inside
        // JApplicationTest.onEventThread, which is given the temporary folder.
        JApplicationTest.onEventThread(home.getRoot(), new JApplicationTest.Step() {
            public void run() throws Exception {
                Common.setProjectIOManager(new ClientProjectIOManager());
                ClientConfigurationFileBased configuration = new ClientConfigurationFileBased();
                SwingCommon.setConfiguration(configuration);
                configuration.load();
                I18nTexts.initI18N();
                // OPEN is set first, so NEW afterwards can only come from the click.
                UIManager.getInstance().setStartupAction(UIManager.OPEN);

                JStartupDialog dialog = new JStartupDialog(null, false);
                // The button is found by the same bundle text the dialog shows; if none matches,
                // button returns null and doClick throws NullPointerException.
                button(dialog, I18nTexts.I18N_ACTIONS.getString("file.new")).doClick();
                assertEquals(UIManager.NEW, UIManager.getInstance().getStartupAction());
                dialog.dispose();
            }
        });
    }

    /**
     * Depth-first search that checks each component before descending into it and returns the
     * first JButton whose text equals text, or null when none matches.
     */
    private static JButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            if (c instanceof Container) {
                JButton b = button((Container) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
