/*
 * Menu action that toggles the application window into and out of full-screen mode on macOS. On
 * Mac the constructor adds a Cmd+Ctrl+F shortcut. On other systems the action only has a name and
 * its handler does nothing.
 */
package com.raltalin.jpm.ui.action;

import com.apple.eawt.Application;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class ActionViewFullScreen extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	public ActionViewFullScreen()
	{
		putValue(NAME, I18nTexts.I18N_ACTIONS.getString("view.fullScreen"));
		if (SystemUtilities.isOSMac())
		{
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke('F', InputEvent.META_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (SystemUtilities.isOSMac())
		{
			 if (SystemUtilities.isJDK8())
			 {
			 }
			// Requests a toggle rather than a fixed state, so one action both enters and leaves
			// full screen.
			Application.getApplication().requestToggleFullScreen(SwingCommon.getApplication());
		}
	}
}
