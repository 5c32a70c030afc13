/*
 * Connects the application to the macOS desktop through java.awt.Desktop when the platform
 * supports it. About, reopen and preferences events are passed to the matching ActionManager
 * actions, and print requests are accepted but ignored. A file-open event loads the first file
 * through the project DocumentManager. It then sets the flags on Main and wakes threads waiting on
 * Main.macSynch. Quit requests go ahead only when ShutdownHook.shutdown() agrees.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.util.ShutdownHook;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.PrintFilesEvent;
import java.awt.desktop.PrintFilesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.desktop.QuitStrategy;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

public class AppleIntegration {
	public void prepareForMac() {
		// Register the desktop handlers (about, open, quit, reopen, preferences, print)
		// when the platform supports them.
		if (Desktop.isDesktopSupported()) {
			final Desktop app = Desktop.getDesktop();

			// NORMAL_EXIT makes a platform quit end the application with a normal exit instead of
			// closing all windows; the quit handler below still decides whether that happens.
			app.setQuitStrategy(QuitStrategy.NORMAL_EXIT);

			app.setAboutHandler(new AboutHandler() {

				@Override
				public void handleAbout(AboutEvent event) {
					ActionManager.getActionManager().getAction(ActionID.HELP_ABOUT).actionPerformed(null);
				}

			});

			app.setOpenFileHandler(new OpenFilesHandler() {

				@Override
				public void openFiles(OpenFilesEvent event) {
					// Cleared before any work so that threads waiting on Main.macSynch keep
					// waiting until this handler has finished with the file.
					Main.macReady = false;

					List<File> files;
					DocumentManager pdm;
					files = event.getFiles();
					// Only the first file of the event is opened; a null or empty list goes
					// straight to the ready signal below.
					if (files != null && files.size() > 0) {
						LOGGER.info("Start handling the open file action on Mac. File: " + files.get(0));

						pdm = SwingCommon.getProjectDocumentManager();

						// The splash screen may be absent when files arrive after startup, so each
						// step is guarded.
						if (Main.splashScreen != null) {
							Main.splashScreen.increaseStep(10);
						}
						try {
							pdm.open(new Storage(files.get(0)));
						} catch (DocumentException de) {
							LOGGER.logException("Error:", de);

							JOptionPane.showMessageDialog(
									null,
									de.getLocalizedMessage(),
									I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"),
									JOptionPane.ERROR_MESSAGE);
						}

						LOGGER.info("file opened on handleOpenFile(): " + files.get(0));

						if (Main.splashScreen != null) {
							Main.splashScreen.increaseStep(10);
						}

						// The folder of the opened file becomes the CURRENT_DIR setting, even if
						// opening failed.
						SwingCommon.getConfiguration().setValue(ConfigurationSetting.CURRENT_DIR, files.get(0).getParent());
					}

					try {
						// notifyAll needs the macSynch monitor held, and this block runs whether
						// or not a file was given, so waiters are released in every case.
						synchronized (Main.macSynch) {
							Main.OPENED_ON_MAC = true;
							Main.macReady = true;
							Main.macSynch.notifyAll();
						}
					} catch (Throwable ex) {
						LOGGER.logException("Exception while waiting for swing to show welcome dialog.", ex);
					}
				}

			});

			app.setQuitHandler(new QuitHandler() {

				@Override
				public void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
					LOGGER.info("Handle quit");
					// A false result from shutdown() cancels the platform quit and keeps the
					// application running.
					if (ShutdownHook.shutdown()) {
						response.performQuit();
						System.exit(0);
					} else
						response.cancelQuit();
				}
			});

			app.addAppEventListener(new AppReopenedListener() {

				@Override
				public void appReopened(AppReopenedEvent event) {
					LOGGER.info("Start handling the reopen application action on Mac.");

					// Each delegated action is invoked with a null event.
					ActionManager.getActionManager().getAction(ActionID.APPLICATION_SHOW).actionPerformed(null);
				}
			});

			app.setPreferencesHandler(new PreferencesHandler() {

				@Override
				public void handlePreferences(PreferencesEvent event) {
					ActionManager.getActionManager().getAction(ActionID.SETTINGS_OPTIONS).actionPerformed(null);
				}
			});

			app.setPrintFileHandler(new PrintFilesHandler() {

				@Override
				public void printFiles(PrintFilesEvent event) {
					// printing files is not handled
				}
			});

		}
	}
}
