package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JTaskDetailsReportDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Display the task details report dialog.
 * 
 */
public class ActionReportsTaskDetails extends AbstractActionReports {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates the action.
     */
    public ActionReportsTaskDetails() {

        // Initialise super-class.

        super();

        // Register with the UI.

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.taskDetails"));
    }

    /**
     * {@inheritDoc}
     * 
     * Display the dialog.
     */
    public void actionPerformed(ActionEvent event) {

        // A new dialog is created on each call, so no state carries over between runs.
        new JTaskDetailsReportDialog().setVisible(true);
    }
}
