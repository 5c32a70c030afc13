/*
 * Builds a status report from the selected document's current task and shows it in a
 * JReportsViewer, catching every Throwable so none leaves the handler.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ProjectStatus;
import com.raltalin.jpm.reports.ui.JReportsViewer;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class ActionReportsProjectStatus extends AbstractActionReports {

	private static final long serialVersionUID = 1L;

	public ActionReportsProjectStatus() {
		putValue(Action.NAME,
				I18nTexts.I18N_ACTIONS.getString("reports.projectStatus"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
	    
	    // Failures while reading the selection or building the ProjectStatus, such as no selected
	    // document or a wrong document type, reach the outer handler and are logged through
	    // SwingLOGGER.
	    try{
    		DocumentManager projectDocumentManager = SwingCommon
    				.getProjectDocumentManager();

    		ProjectStatus ps = new ProjectStatus(((CompanyDocument) (projectDocumentManager
    				.getSelectedDocument())).getData().getCurrentTask());

    		try {
    			JReportsViewer jReportsViewer = new JReportsViewer(ps.getPrint());
    			jReportsViewer.viewReport();
    		} catch (Exception e1) {
    		    // Any Exception while rendering or viewing is logged, printed, and shown to the
    		    // user with its full stack text.
    		    LOGGER.logException("failed to save report", e1);
    		    
    		    e1.printStackTrace();		    
                JOptionPane.showMessageDialog(null, LOGGER.getExceptionStack(e1),
                        I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
                        JOptionPane.ERROR_MESSAGE);				
    		}
    		catch(Throwable ex){
    		    // Non-Exception Throwables, such as Errors, are logged here with no dialog.
    		    LOGGER.logException("Unable to create project status report", ex);
    		}
	    }
	    catch(Throwable t) {
	        SwingLOGGER.logException("Error generating report", t);	        
	    }
	}
}
