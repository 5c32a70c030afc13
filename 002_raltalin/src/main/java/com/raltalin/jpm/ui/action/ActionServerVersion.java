/*
 * Asks the project document manager to open a version from the server, but only once a server URL
 * is configured. An empty URL setting shows an error dialog and stops before any server call. If
 * the open fails with a DocumentException, it is logged and reported with the message and title
 * under the file.failedToSaveOnClose keys.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

class ActionServerVersion extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public ActionServerVersion()
	{
		super();
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("server.version") + "...");
	}

	public void actionPerformed(ActionEvent e)
	{
		// Warn if no server is specified.
    String url = (String) SwingCommon.getConfiguration().getValue(ConfigurationSetting.SERVER_URL);
    // Only an exact empty string counts as no server here; any other value, even blanks, goes on
    // to the server call.
    if (url.equals(""))
    {
      JOptionPane.showMessageDialog(SwingCommon.getApplication(), 
        I18nTexts.I18N_MESSAGES.getString("server.URL.message"),
        I18nTexts.I18N_MESSAGES.getString("server.URL.title"),
        JOptionPane.ERROR_MESSAGE);
      // Returning here keeps openVersionOnServer from running with no server to contact.
      return;
    }
		DocumentManager manager = SwingCommon.getProjectDocumentManager();
		try {
			manager.openVersionOnServer();
		}
		catch (DocumentException ex) {
			LOGGER.logException("Error:", ex);
			JOptionPane.showMessageDialog(SwingCommon.getApplication(), 
				I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.message"),
				I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.title"),
				JOptionPane.ERROR_MESSAGE);
		}
	}
}
