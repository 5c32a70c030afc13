/*
 * Undoable change of the company's current project. Both directions reset the custom field names
 * and store UI settings before switching the task. They then set the custom names again later on
 * the Swing event thread, with loaded held false meanwhile. The edit is not serializable, and id
 * only appears in the log.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;

import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CompanyCurrentProjectEdit extends AbstractUndoableEdit{

	private static final long serialVersionUID = 1L;
	private Company company;
	private Task oldCurrentProject;
	private Task newCurrentProject;
	
	public CompanyCurrentProjectEdit(Company company, Task oldCurrentProject, Task newCurrentProject, String id) {
		this.company = company;
		this.oldCurrentProject = oldCurrentProject;
		this.newCurrentProject = newCurrentProject;
		LOGGER.log("Action: " + id + " - current project changed - old: " + oldCurrentProject + " - new: " + newCurrentProject);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// The names are reset and settings stored before setCurrentTask, while setCustomNames is
		// deferred until after the switch through invokeLater.
		company.getFieldManager().resetCustomNames();
		UIManager.getInstance().storeUISettings();
		company.setCurrentTask(oldCurrentProject);
		SwingUtilities.invokeLater(new Runnable() { 
			public void run() {
				try {
					// loaded is cleared while names are set and is restored in finally, so an
					// exception still leaves the company marked loaded.
					company.setLoaded(false);
					company.getFieldManager().setCustomNames();
				} finally {
					company.setLoaded(true);
				}
			}
		});
		
	}

	public void redo() throws CannotRedoException {
		super.redo();
		company.getFieldManager().resetCustomNames();
		UIManager.getInstance().storeUISettings();
		company.setCurrentTask(newCurrentProject);
		SwingUtilities.invokeLater(new Runnable() { 
			public void run() {
				try {
					company.setLoaded(false);
					company.getFieldManager().setCustomNames();
				} finally {
					company.setLoaded(true);
				}
			}
		});
	}
}
