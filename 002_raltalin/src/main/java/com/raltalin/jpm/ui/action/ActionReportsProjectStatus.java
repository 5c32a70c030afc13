package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ProjectStatus;
import com.raltalin.jpm.reports.ui.JReportsViewer;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Display the project status report.
 * 
 */
public class ActionReportsProjectStatus extends AbstractActionReports {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the action.
     */
    public ActionReportsProjectStatus() {

        // Initialise super-class.

        super();

        // Register with the UI.

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.projectStatus"));
    }

    /**
     * {@inheritDoc}
     * 
     * Generate the report and display it, logging any failure.
     */
    public void actionPerformed(ActionEvent event) {
        // Throwable is caught so that any report failure, including a missing document, is only
        // logged and never reaches the event thread.
        try {
            
            Company company = ((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getData();
            
            ProjectStatus report = new ProjectStatus(company);
            new JReportsViewer(report.getPrint()).viewReport();
            
        } catch (Throwable e) {
            SwingLOGGER.logException("Error generating report", e);
        }
    }
}
