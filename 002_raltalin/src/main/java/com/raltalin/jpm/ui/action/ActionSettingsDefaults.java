/*
 * Replaces the application's view settings with a freshly constructed ApplicationViewsSettings and
 * applies them to the views at once.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ApplicationViewsSettings;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for settings : Defaults.
 */

public class ActionSettingsDefaults
    extends AbstractAction {
    private static final long serialVersionUID = 1l;

    public ActionSettingsDefaults() {
        super();
        putValue(NAME, I18nTexts.I18N_ACTIONS.getString("settings.defaults"));
        putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.defaults.tooltip"));
    }

    
    public void actionPerformed(ActionEvent evt) {
        JApplication jApplication = SwingCommon.getApplication();
        // The new object is stored first, so the getter on the next line returns it and
        // applySettings works on the default values rather than the previous ones.
        jApplication.setApplicationViewsSettings(new ApplicationViewsSettings());
        jApplication.applySettings(jApplication.getApplicationViewsSettings());
    }
    
}
