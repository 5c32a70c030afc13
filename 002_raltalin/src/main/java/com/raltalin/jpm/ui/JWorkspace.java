package com.raltalin.jpm.ui;

import com.raltalin.jpm.CompanyDocument;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Shows at most one project, through a single reused JProject panel.
 */
public class JWorkspace extends JPanel {

	private static final long serialVersionUID = 1L;

	private JProject jProject;

	/** Constructs a <code>JWorkspace</code>. */
	public JWorkspace() {
		setLayout(new BorderLayout());
		
		// The same JProject instance is reused for every project.
		jProject = new JProject();
	}
	
	public void addProject(CompanyDocument project) {
		if (project != null) {
			// Adding the panel again only re-places it in the center, so repeated adds do not
			// duplicate it.
			add(jProject, BorderLayout.CENTER);
			jProject.setProject(project.getData(), project.getUndoManager());
			// must call validate after adding a new project
			validate();
		}
	}

	public void removeProject(CompanyDocument project) {
		if (project != null) {
			// The project argument is only checked for null; the shared panel is removed whichever
			// project is passed.
			remove(jProject);
			// must call validate after removing a project
			validate();
			repaint();
		}
	}
	
	public JProject getJProject() {
		return jProject;
	}
}
