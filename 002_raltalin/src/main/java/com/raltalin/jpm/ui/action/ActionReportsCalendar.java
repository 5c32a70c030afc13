package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JProjectCalendarReportDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Display the project calendar dialog to start generating the project calendar report.
 * 
 */
public class ActionReportsCalendar extends AbstractActionReports {

    /** Identifies the version of the class used to serialise instances. */
    private static final long serialVersionUID = 1L;

    /** Dialog used to start generating the report. */
    private JProjectCalendarReportDialog dialog;

    /**
     * Creates the action.
     */
    public ActionReportsCalendar() {

        // Initialise super-class.

        super();

        // Initialise state.

        this.dialog = new JProjectCalendarReportDialog();

        // Register with the UI.

        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.projectCalendar"));
    }

    /**
     * {@inheritDoc}
     * 
     * Display the dialog for generating the report and do nothing if it's cancelled.
     */
    public void actionPerformed(ActionEvent event) {

        // The cast assumes that a CompanyDocument is selected; with no selection this throws.
        Company company = ((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getData();
        
        // The company is set again on every call so that the reused dialog reports on the document
        // selected now.
        this.dialog.setCompany(company);
        showDialog(this.dialog);
    }
}
