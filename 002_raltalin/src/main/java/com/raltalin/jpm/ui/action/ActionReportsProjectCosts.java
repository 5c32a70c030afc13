package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ProjectCosts;
import com.raltalin.jpm.reports.ui.JReportsViewer;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Display the project costs report.
 * 
 */
public class ActionReportsProjectCosts extends AbstractActionReports {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the action.
     */
    public ActionReportsProjectCosts() {

        // Initialise super-class.

        super();

        // Register with the UI.

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.costs"));
    }

    /**
     * {@inheritDoc}
     * 
     * Generate the report and display it.
     */
    public void actionPerformed(ActionEvent event) {
        // The cast assumes that a CompanyDocument is selected; with no selection this throws, and
        // nothing here catches it.
        Company company = ((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getData();
        
        ProjectCosts report = new ProjectCosts(company);
        // A new report is built from the current company on each call, so it is never stale.
        new JReportsViewer(report.getPrint()).viewReport();
    }
}
