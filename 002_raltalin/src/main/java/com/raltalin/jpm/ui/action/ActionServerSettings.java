/*
 * Adds a server settings menu entry whose label comes from the actions bundle; invoking it does
 * nothing.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionServerSettings extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionServerSettings() {
		super();
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("server.settings"));
	}

	public void actionPerformed(ActionEvent e) {
	}

}
