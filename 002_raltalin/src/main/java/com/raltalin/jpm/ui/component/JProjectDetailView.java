/*
 * A tabbed panel showing four views of one task: info, notes and links, assumptions and
 * constraints, and risks. The constructor builds the tabs once. setTask then passes the same task
 * and undo manager to all four views, each with false as the second argument, and disables the
 * tabs when the task is null.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.view.JProjectViewAssumptions;
import com.raltalin.jpm.ui.component.view.JProjectViewInfo;
import com.raltalin.jpm.ui.component.view.JProjectViewNotes;
import com.raltalin.jpm.ui.component.view.JProjectViewRisks;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.undo.UndoManager;

public class JProjectDetailView extends JPanel {
	private static final long serialVersionUID = 1L;

	private Task task;

	private JTabbedPane tabbedPane;

	private JProjectViewInfo info;
	private JProjectViewNotes notes;
	private JProjectViewAssumptions assumptions;
	private JProjectViewRisks risks;

	public JProjectDetailView() {
		setLayout(new BorderLayout());
		add(createContents(), BorderLayout.CENTER);
	}

	/**
	 * The views are created in createContents, which the constructor runs, so they exist before
	 * this can be called. A null task is passed on to each view and only disables the tab pane.
	 */
	public void setTask(Task task, UndoManager undoManager) {
		this.task = task;

		info.setProject(this.task, false, undoManager);
		notes.setProject(this.task, false, undoManager);
		assumptions.setProject(this.task, false, undoManager);
		risks.setProject(this.task, false, undoManager);
		tabbedPane.setEnabled(this.task != null);
	}

	private JComponent createContents() {
		tabbedPane = new JTabbedPane();

		info = new JProjectViewInfo();
		notes = new JProjectViewNotes();
		assumptions = new JProjectViewAssumptions();
		risks = new JProjectViewRisks();

		// Tabs are added in this order, so the info view has index 0 and risks index 3.
		tabbedPane.add(I18nTexts.I18N_RP.getString("project.info"), info);
		tabbedPane
				.add(I18nTexts.I18N_RP.getString("project.notesAndLinks"), notes);
		tabbedPane.add(I18nTexts.I18N_RP.getString("project.assumptionsAndConstraints"),
				assumptions);
		tabbedPane.add(I18nTexts.I18N_RP.getString("project.risks"), risks);

		return tabbedPane;
	}
}
