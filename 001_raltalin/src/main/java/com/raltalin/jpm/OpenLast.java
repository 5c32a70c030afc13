/*
 * Reopens the first entry of the most-recently-used file list stored in the client configuration,
 * doing the open on the Swing event thread and waiting for it to finish. run records any failure
 * in a field and execute returns that field, so the caller gets null on success, or the Throwable
 * that stopped the open, including a not-found exception when the list is empty.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.ui.UIManager;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Opens last saved document
 */
class OpenLast implements Runnable
{
	private Throwable exception;

	public void run()
	{
		ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common.getConfiguration();
		LOGGER.log("Open last document");
		Storage[] files = (Storage[]) clientConfiguration.getValue(ConfigurationSetting.MRU_FILES);
		if (files.length > 0)
		{
			String str = files[0].getAbsolutePath();
			final File file = new File(str);
			final DocumentManager pdm = SwingCommon.getProjectDocumentManager();
			try
			{
				// invokeAndWait blocks until the inner open has finished, so any exception it
				// records is already set when execute reads the field.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						try
						{
							pdm.open(new Storage(file));
							ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common
									.getConfiguration();
							clientConfiguration.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());
						}
						catch (Throwable e)
						{
							exception = e;
							LOGGER.logException("Exception openning document", e);
							UIManager.getInstance().setStartupAction(0);
						}
					}
				});
			}
			catch (Throwable e)
			{
				exception = e;
				LOGGER.logException("Exception openning document", e);
			}
		}
		else
			exception = new LastOpenDocumentNoFound("Last open document not found");
	}

	/**
	 * Executes open last project.
	 * 
	 * @return The exception, if occurred.
	 */
	public Throwable execute()
	{
		run();
		return exception;
	}
}
