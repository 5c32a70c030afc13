/*
 * Defines a Swing action for reports whose display name is read from the localized "reports.more"
 * text when the action is constructed.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ActionReportsMore extends AbstractActionReports {
    private static final long serialVersionUID = 1L;

    public ActionReportsMore() {
        // Swing components bound to this action show Action.NAME as their label.
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.more")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
