/*
 * Builds a task cost distribution report for the current task of the selected company document and
 * opens it in a report viewer. The task sheet view's time scale supplies two tiers: the renderer
 * just above the bottom one gives the main time units, and the bottom renderer gives extended
 * units, each with its own text formatter. The report covers the span from the task's start date
 * to its end date. Failures while printing or viewing the report are logged, and ordinary
 * exceptions are also shown in an error dialog.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.TaskCostDistribution;
import com.raltalin.jpm.reports.ui.JReportsViewer;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Menu action whose label comes from the actions resource bundle; all report work happens in
 * actionPerformed.
 */
public class ActionReportsTaskCosts extends AbstractActionReports
{
    private static final long serialVersionUID = 1L;

    public ActionReportsTaskCosts()
    {
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.task.costDistribution"));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    	try {
            DocumentManager pdm = SwingCommon.getProjectDocumentManager();
            JAreaView areaView = SwingCommon.getApplication().getWorkspace().getJProject().getAreaView();
            // The view is looked up by its title string, and the time scale manager is read only
            // when that view is a task sheet.
            JProjectView view = areaView.getViewComponent("Define additional costs for tasks");
            
            TimeScaleManager timescaleManager = null;
            if (view instanceof JProjectViewTaskSheet) {
                timescaleManager = ((JProjectViewTaskSheet) view).getTaskSheet().getArea().getTimeScaleManager();
            }

            // The cast requires the selected document to be a CompanyDocument; the report is built
            // for that document's current task.
            Task project = ((CompanyDocument) pdm.getSelectedDocument()).getData().getCurrentTask();

            // Both tiers come from the same current scale combination, so the report shows two
            // nested levels of time units matching what the sheet displays.
            TimeScaleRenderer topTier = timescaleManager.getCurrentScaleCombination().getNextBottomRenderer();
            TimeScaleRenderer bottomTier = timescaleManager.getCurrentScaleCombination().getBottomRenderer();

            // The frame runs from the task's start to its end, and both tiers split this same
            // span.
            TimeFrame timeFrame = new TimeFrame(project.getStartDate(), project.getEndDate());

            TaskCostDistribution projectStatus = new TaskCostDistribution(
                    project, 
                    topTier.getTimeUnits(timeFrame),
                    bottomTier.getExtendedTimeUnits(timeFrame),
                    topTier.getTextFormatter(), 
                    bottomTier.getTextFormatter());
            
    		// Exceptions from rendering or viewing get a dialog with the stack trace. Errors and
    		// other Throwables are only logged.
    		try {
    			JReportsViewer jReportsViewer = new JReportsViewer(projectStatus.getPrint());
    			jReportsViewer.viewReport();
    		} catch (Exception e1) {
    			LOGGER.logException("failed to save report", e1);
    			e1.printStackTrace();
    			JOptionPane.showMessageDialog(null,
    					LOGGER.getExceptionStack(e1),
    					I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
    					JOptionPane.ERROR_MESSAGE);
    		} catch (Throwable e1) {
    			LOGGER.logException("Unable to create Task Cost Distribution report", e1);
    		}
    	} catch (Throwable t) {
    		// Catches anything thrown while looking up the view, document or time scale, so
    		// nothing propagates out of the action.
    		SwingLOGGER.logException("Error generating report", t);
    	}

    }   

}
