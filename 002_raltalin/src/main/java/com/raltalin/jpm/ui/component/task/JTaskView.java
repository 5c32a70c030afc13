/*
 * Shows a task list in a tabbed panel with six sub-views, plus a colors tab only when the
 * constructor asks for one. setTasks hands the same list to every sub-view, then enables or
 * disables the tabs according to what kinds of task the list holds. The public index constants
 * must match the order in which createContents adds the tabs. A change listener tells the
 * predecessor, successor or resource table when its tab is selected, and moves focus to the notes
 * editor when the notes tab is selected.
 */
package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JTaskView extends JPanel {
	
	private static final long serialVersionUID = 1L;
	static final Insets insets = new Insets(5, 5, 5, 5);
	static final Insets insets0Left = new Insets(5, 0, 5, 5);
	static final Insets insets0Right = new Insets(5, 5, 5, 0);
	static final Insets insets0All = new Insets(0, 0, 0, 0);
	/**
	 * Tab indexes follow the order of the add calls in createContents, so reordering those calls
	 * requires changing these values; COLORS is a valid index only when useColorsTab was true.
	 */
	public static final int DETAILS = 0;
	public static final int PREDECESSORS = 1;
	public static final int SUCCESSORS = 2;
	public static final int RESOURCES = 3;
	public static final int NOTES = 4;
	public static final int DOCUMENTS = 5;
	public static final int COLORS = 6;
	private JTabbedPane tabbedPane;
	private boolean useColorsTab;
	
	private JTaskDetailsView taskDetailsView;
	
	private JTaskPredecessorsView taskPredecessorsView;
	private JTaskSuccessorsView taskSuccessorsView;
	private JTaskResourcesView taskResourcesView;
	private JTaskNotesView taskNotesView;
	private JTaskDocumentsView taskDocumentsView;
	private JTaskColorsView taskColorsView;

	public JTaskView(boolean useColorsTab) {
		// Must be assigned before createContents runs, because it decides whether the colors tab
		// is added at all.
		this.useColorsTab = useColorsTab;
		setLayout(new BorderLayout());
		add(createContents(), BorderLayout.CENTER);
	}
	
	public void setTasks(List<Task> tasks) {
		taskDetailsView.setTasks(tasks);
		taskPredecessorsView.setTasks(tasks);
		taskSuccessorsView.setTasks(tasks);
		taskResourcesView.setTasks(tasks);
		taskNotesView.setTasks(tasks);
		taskDocumentsView.setTasks(tasks);
		// The colors view is always built but is only given tasks when its tab exists.
		if (useColorsTab)
			taskColorsView.setTasks(tasks);
		
		boolean hasEmpty = false;
		boolean hasExternal = false;
		boolean hasProject = false;
		
		// One pass collects three flags over the whole selection, so a single empty task affects
		// the outcome for a mixed list.
		for (Task task : tasks) {
			if (task.isEmpty())
				hasEmpty = true;
			if (task.isExternal())
				hasExternal = true;
			if (task.isProject())
				hasProject = true;
		}
		
		// An empty list, or any empty task in it, disables the whole tab pane rather than single
		// tabs.
		if (tasks.isEmpty() || hasEmpty) {
			setEmptyValues();
		} else {
			tabbedPane.setEnabled(true);
			// Viewer builds stop here, leaving the resources tab in whatever enabled state it
			// already had.
			if (BuildFlags.VIEWER) return;
			// When any selected task is external, the resources tab keeps the state set by the
			// previous call; otherwise it is disabled if any task is a project, e.g. a task plus a
			// project disables it.
			if (!hasExternal) {
				if (hasProject) {
					tabbedPane.setEnabledAt(RESOURCES, false);
				} else {
					tabbedPane.setEnabledAt(RESOURCES, true);
				}
			}
		}
	}
	
	private void setEmptyValues() {
		tabbedPane.setEnabled(false);
	}
	
	private JComponent createContents() {
		taskDetailsView = new JTaskDetailsView();
		taskPredecessorsView = new JTaskPredecessorsView();
		taskSuccessorsView = new JTaskSuccessorsView();
		taskResourcesView = new JTaskResourcesView();
		taskNotesView = new JTaskNotesView();
		taskDocumentsView = new JTaskDocumentsView();
		taskColorsView = new JTaskColorsView();
		
		tabbedPane = new JTabbedPane();
		tabbedPane.add(I18nTexts.I18N_RP.getString("task.details"), taskDetailsView);
		tabbedPane.add(I18nTexts.I18N_RP.getString("task.predecessors"), taskPredecessorsView);
		tabbedPane.add(I18nTexts.I18N_RP.getString("task.successors"), taskSuccessorsView);
		tabbedPane.add(I18nTexts.I18N_RP.getString("task.resources"), taskResourcesView);
		tabbedPane.add(I18nTexts.I18N_RP.getString("task.notes"), taskNotesView);
		tabbedPane.add(I18nTexts.I18N_RP.getString("task.documents"), taskDocumentsView);
		if (useColorsTab) {
			JScrollPane scrollPane = new JScrollPane(taskColorsView,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			tabbedPane.add(I18nTexts.I18N_RP.getString("task.colors"), scrollPane);
		}

		// Called after every selection change; the predecessor, successor and resource branches
		// are exclusive, while the notes check is separate and runs independently.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent event) {
				if (tabbedPane.getSelectedIndex() == PREDECESSORS)
					taskPredecessorsView.getPredecessorsTable().selected();
				else if (tabbedPane.getSelectedIndex() == SUCCESSORS)
					taskSuccessorsView.getSuccessorsTable().selected();
				else if (tabbedPane.getSelectedIndex() == RESOURCES)
					taskResourcesView.getAssignmentTable().selected();
				if (tabbedPane.getSelectedIndex() == NOTES) {
					taskNotesView.getEditor().grabFocus();
				}
			}
		});
		
		return tabbedPane;
	}
	
	/**
	 * Expects one of the tab constants; COLORS fails unless the colors tab was created.
	 */
	public void setSelectedIndex(int index) {
		tabbedPane.setSelectedIndex(index);
	}

}
