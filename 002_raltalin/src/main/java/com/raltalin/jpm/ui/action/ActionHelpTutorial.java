/*
 * Defines the Help → Tutorial action, bound to F1 with no modifier. It opens the tutorial page of
 * the application's web site in the system browser.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class ActionHelpTutorial extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionHelpTutorial() {
		putValue(NAME, I18nTexts.I18N_ACTIONS.getString("help.tutorial"));
		putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("help.tutorial.tooltip"));
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/tutorial.png")));
	}

	/**
	 * The browser launch runs on a fresh thread so the Swing event thread is not blocked while the
	 * browser starts. Each press starts a new thread.
	 */
	public void actionPerformed(ActionEvent e) {
		Thread t = new Thread() {
			public void run() {
				try {
					BrowserLauncher launcher = new BrowserLauncher();
					launcher.openURLinBrowser(JApplication
							.getApplicationSite()
							+ "/tutorial/index.html");
				} catch (Exception e) {
					LOGGER.logException("Error:", e);
				}
			}
		};
		t.start();
	}

}
