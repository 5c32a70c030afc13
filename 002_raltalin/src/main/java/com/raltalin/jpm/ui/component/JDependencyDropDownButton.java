/*
 * Drop-down with one menu item per dependency type. Choosing one links the non-empty tasks
 * selected in the Gantt tree table, in row order, each to the next with a dependency of that type.
 * All added dependencies go into one compound undo edit that also reschedules from the first task.
 * If a circular relationship is detected, an error is shown, the dependencies added so far are
 * removed, and no undo edit is fired. JProjectView.BLOCK_UPDATE is held true for the whole action
 * and cleared in a finally block, which also refreshes the view's toolbar.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskAddDependencyEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

/**
 * Drop down button for adding dependencies to multiselected tasks
 *
 */
public class JDependencyDropDownButton extends JAbstractDropDownButton {

	private JPopupMenu popup;
	
	private JProjectViewGantt view;
	
	public JDependencyDropDownButton(JButton button, JProjectViewGantt view) {
		super(button);
		
		this.view = view;
		
		popup = new JPopupMenu();

		// create dependency actions
		for (int i = 0; i < DependencyManager.getDependencyList().length; i++) {
			String name = DependencyManager.getDependencyList()[i];
			
			JMenuItem dependency = new JMenuItem(name);
			dependency.addActionListener(this.new DependencyAction(DependencyManager.getDependencyType(name)));
			
			popup.add(dependency);
		}
	}
	
	@Override
	protected JPopupMenu getPopupMenu() {
		return popup;
	}

	
	
	class DependencyAction implements ActionListener {

		private int type;
		
		public DependencyAction(int type) {
			this.type = type;
		}
		
		
		public void actionPerformed(ActionEvent arg0) {
			// The finally block resets this flag even after the early return on a cycle or an
			// exception.
			JProjectView.BLOCK_UPDATE = true;
			
			try {
				int rows[] = view.getGantt().getTreeTable().getSelectedRows();
				
				List<Task> tasks = new LinkedList<Task>();
				
				for (int i = 0; i < rows.length; i++) {
					Task t = (Task) view.getGantt().getTreeTable().getPathForRow(rows[i]).getLastPathComponent();
					
					// Empty tasks are skipped, so selected rows A, empty, B give the link A to B.
					if (t.isEmpty() == false) {
						tasks.add(t);
					}
				}		
				
				if (tasks.size() > 0) {
					CompoundEdit undoEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
					
					List<Dependency> valid = new LinkedList<Dependency>();
					
					// n tasks give n-1 links; for rows A, B, C that is A to B and B to C. A single
					// task adds nothing, so no edit is fired.
					for (int i = 0; i < tasks.size() -1; i++) {
						Task t1 = tasks.get(i);
						Task t2 = tasks.get(i+1);
						
						// The id comes from the predecessor's company id generator.
						Dependency d = new Dependency(t1.getCompany().getIdGenerator().getNewId(), Integer.valueOf(type));
						d.setPredecessor(t1);
						d.setSuccessor(t2);
						d.adjustDependencyForSplit();
						
						try {
							// When addDependency returns false, the pair is skipped and left out
							// of the undo edit.
							if (Task.addDependency(d, true)) {
								TaskAddDependencyEdit e = new TaskAddDependencyEdit(d, "09/11/09 13:02:00");
								
								valid.add(d);
								
								undoEdit.addEdit(e);
							}
						} catch (CircularRelationshipException e) {
							LOGGER.logException(
									"Error:", e);
							JOptionPane.showMessageDialog(
									SwingCommon.getApplication(), e
											.getLocalizedMessage(),
									I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"),
									JOptionPane.ERROR_MESSAGE);
							
							// Undoes this action's earlier links and reschedules; the compound
							// edit is never ended or fired.
							for (Dependency dep : valid) {
								Task.removeDependency(dep);
							}
							
							TaskPlanner.rescheduleTree(tasks.get(0));
							
							return;
						}
					}
					
					// Ends, reschedules and fires only when at least one dependency was added.
					if (valid.size() > 0) {
						// close the compound edit
						undoEdit.end();

						// Reschedule the tree.
						TaskPlanner
								.rescheduleTree(tasks.get(0));

						// Add undo.
						UndoableEditEvent evt = new UndoableEditEvent(this,
								undoEdit);

						view.fireUndoableEditHappened(evt);
					}
				}
			} finally {
				JProjectView.BLOCK_UPDATE = false;
				view.updateToolbar();
			}
		}
	}
}
