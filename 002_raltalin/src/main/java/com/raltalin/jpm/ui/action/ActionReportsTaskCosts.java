/*
 * Builds a task cost distribution report for the selected company document and opens it in a
 * report viewer. The task sheet view supplies a time scale manager, and the renderers of its
 * current scale combination are handed to the report, so the report's time steps follow the
 * sheet's scale. Any failure while looking up the view, building the report or showing it is
 * logged rather than thrown.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.TaskCostDistribution;
import com.raltalin.jpm.reports.ui.JReportsViewer;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

import java.awt.event.ActionEvent;

/**
 * Action for reports : cost distribution for a task over time
 */

public class ActionReportsTaskCosts
    extends AbstractActionReports  {
    private static final long serialVersionUID = 1l;

    public ActionReportsTaskCosts() {
        // The menu label comes from the actions resource bundle under the task cost distribution
        // key.
        putValue(NAME, I18nTexts.I18N_ACTIONS.getString("reports.task.costDistribution"));
    }

    
    public void actionPerformed(ActionEvent e) {

        try {

            DocumentManager pdm = SwingCommon.getProjectDocumentManager();
            JAreaView areaView = SwingCommon.getApplication().getWorkspace().getJProject().
                getAreaView();
            // The task sheet view is fetched by its constant; only a JProjectViewTaskSheet
            // instance yields a time scale manager below.
            JProjectView view = areaView.getViewComponent(JAreaView.TASK_SHEET);

            TimeScaleManager timescaleManager = null;
            if (view instanceof JProjectViewTaskSheet) {
                JProjectViewTaskSheet sheet = (JProjectViewTaskSheet) view;
                timescaleManager = sheet.getTaskSheet().getArea().getTimeScaleManager();
            }

            // The next-bottom renderer is passed before the bottom renderer; the selected document
            // is cast to CompanyDocument, so any other document type raises a ClassCastException
            // that the catch logs.
            TaskCostDistribution projectStatus = new TaskCostDistribution(
                ( (CompanyDocument) pdm.getSelectedDocument()).getData(),
                timescaleManager.getCurrentScaleCombination().getNextBottomRenderer(),
                timescaleManager.getCurrentScaleCombination().getBottomRenderer());
            JReportsViewer jReportsViewer = new JReportsViewer(projectStatus.getPrint());
            jReportsViewer.viewReport();
        }
        catch (Throwable t) {
            SwingLOGGER.logException("Error generating report", t);
        }
    }

}
