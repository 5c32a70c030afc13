package com.raltalin.jpm.ui.component.action;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JCatchUpDialog;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.treetablechart.JGanttChart;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;

public class CatchUpAction extends AbstractAction{
	private static final long serialVersionUID = 1L;

	/**
	 * The view associated with 'this' action
	 */
	private JProjectViewGantt view;

	public CatchUpAction(final JProjectViewGantt view) {
		super(I18nTexts.I18N_ACTIONS.getString("update.completion"));
		this.view = view;
	}

	@SuppressWarnings("deprecation")
	public void actionPerformed(final ActionEvent e) {
		List<Task> tasks = new LinkedList<Task>();

		// Get the selected tasks so that we only update completions of these
		// tasks
		JGanttChart gantt = view.getGantt();

		int[] selectedRows = gantt.getTreeTable().getSelectedRows();
		int selectedRowCount = gantt.getTreeTable().getSelectedRowCount();
		// With no selection the list stays empty, and the dialog still opens with that empty list.
		if (selectedRowCount != 0) {
			// Sort the row indexes
			Arrays.sort(selectedRows);

			// Get the linear list of selected tasks
			for (int i = 0; i < selectedRows.length; i++) {
				Task task = (Task) gantt.getTreeTable().getPathForRow(
						selectedRows[i]).getLastPathComponent();

				// Empty tasks are skipped so that they are never passed to the dialog.
				if (!task.isEmpty()){
					tasks.add(task);
				}
			}

			// Remove the tasks which are descendant of others in the selected
			// tasks
			Task[] taskList = tasks.toArray(new Task[0]);
			for (int i = 0; i < taskList.length; i++) {
				Task task = taskList[i];

				// A descendant is dropped because its ancestor is already in the list.
				if (task.isDescendent(tasks)) {
					tasks.remove(task);
				}
			}
		}

		// Create the dialog
		JCatchUpDialog dialog = new JCatchUpDialog(view, tasks, view.getProject());

		dialog.setVisible(true);
	}}
