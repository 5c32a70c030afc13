/*
 * Builds the critical tasks report for the selected document's current task and opens it in a
 * JReportsViewer.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ProjectCriticalTasks;
import com.raltalin.jpm.reports.ui.JReportsViewer;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;

public class ActionReportsProjectCriticalTasks extends AbstractActionReports {

	private static final long serialVersionUID = 1L;

	public ActionReportsProjectCriticalTasks() {
		putValue(Action.NAME,
				I18nTexts.I18N_ACTIONS.getString("reports.projectCriticalTasks"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		DocumentManager projectDocumentManager = SwingCommon
				.getProjectDocumentManager();

		// The selected document must be a CompanyDocument; because this sits outside the try, a
		// null selection or a wrong type propagates as an unchecked exception.
		ProjectCriticalTasks pcr = new ProjectCriticalTasks(((CompanyDocument) (projectDocumentManager
				.getSelectedDocument())).getData().getCurrentTask());

		try {
			JReportsViewer jReportsViewer = new JReportsViewer(pcr.getPrint());
			jReportsViewer.viewReport();
		} catch (JRException e1) {
		    // Only a JRException reaches the user, as a dialog with the reports.failed text under
		    // the file.failedToSave title; other exceptions print a stack trace and nothing more.
		    e1.printStackTrace();		    
			JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES
					.getString("reports.failed"), I18nTexts.I18N_MESSAGES
					.getString("file.failedToSave"),
					JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception ex){
		    ex.printStackTrace();
		}
	}
}
