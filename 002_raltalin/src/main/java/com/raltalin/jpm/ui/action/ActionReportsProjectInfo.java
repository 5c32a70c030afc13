package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JProjectInfoReportDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Display the project info report dialog.
 * 
 */
public class ActionReportsProjectInfo extends AbstractActionReports {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /** Dialog used to start generating the report. */
    private JProjectInfoReportDialog dialog;

    /**
     * Creates the action.
     */
    public ActionReportsProjectInfo() {

        // Initialise super-class.

        super();

        // Initialise state.

        this.dialog = new JProjectInfoReportDialog();

        // Register with the UI.

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.projectInfo"));
    }

    /**
     * {@inheritDoc}
     * 
     * Display the dialog.
     */
    public void actionPerformed(ActionEvent event) {

        // The dialog was created once in the constructor and is reused, so any earlier input stays
        // in it.
        this.dialog.setVisible(true);
    }
}
