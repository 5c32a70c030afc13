/*
 * Provides a Swing panel for editing the Gantt bar colour of the selected tasks and, optionally,
 * of their subtasks, recording each change as one undoable compound edit. The outer view builds a
 * single BarCustomizePanel in createContents and hands it the task list in initValues and again
 * whenever a task's split state changes. Inside the panel, colour chooser changes, checkbox
 * toggles and the two reset buttons each walk the selected tasks, and some walk their children
 * recursively, changing the bar colour or the use-colour-on-task flag where the user's permission
 * allows. Each action gathers its per-task edits into one ExtendedCompoundEdit and fires it once.
 * A temporaryIgnoreMessages flag is raised while code pushes values into the controls, so that
 * those programmatic updates are not recorded as user edits.
 */
package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskColorEdit;
import com.raltalin.jpm.undo.TaskUseColorEdit;
import com.raltalin.util.ColorChooserNoHSB;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

public class JTaskColorsView extends JTaskAbstractView {
	private static final long serialVersionUID = 1L;

	/**
	 * Created in createContents. initValues and TaskHandler both call setTasks on it, so
	 * createContents has to run before either of them.
	 */
	private BarCustomizePanel colorizeTaskBar;

	@Override
	protected void setEmptyValues() {
	}

	@Override
	protected void addListeners() {
	}

	@Override
	protected void removeListeners() {
	}

	@Override
	protected JComponent createContents() {
		colorizeTaskBar = new BarCustomizePanel();
		return colorizeTaskBar;
	}

	@Override
	protected void updateValues() {
	}

	@Override
	protected void addUndoListeners() {
	}

	@Override
	protected CompanyListener createCompanyHandler() {
		return new CompanyHandler();
	}

	@Override
	protected TaskListener createTaskHandler() {
		return new TaskHandler();
	}

	@Override
	protected void initValues() {
		colorizeTaskBar.setTasks(tasks);

	}

	@Override
	protected void removeUndoListeners() {
	}

	@Override
	protected void updateEnableState() {
	}

	private class CompanyHandler extends CompanyAdapter {

	}

	/**
	 * Reacts only to split changes. It re-runs setTasks so that the chooser, the sample and the
	 * enablement of the subtask checkboxes are rebuilt from the current task list.
	 */
	private class TaskHandler extends TaskAdapter {

		@Override
		public void splittedChanged(TaskEvent e) {
			colorizeTaskBar.setTasks(tasks);
		}

	}

	/**
	 * Specifies a customization panel for the task bar colors.
	 */
	class BarCustomizePanel extends JPanel implements ChangeListener {
		private static final long serialVersionUID = 1L;
		private JColorChooser colorChooser;
		private JPanel sampleBarColor;
		/**
		 * The list last passed to setTasks. setTreeColor and setUseColor use it to tell a selected
		 * task apart from its descendants, while the action handlers iterate the inherited tasks
		 * field.
		 */
		private List<Task> currentTasks;
		JButton restoreSubtreeColorsButton;
		/**
		 * Raised while code changes the chooser or the checkboxes, so that stateChanged and
		 * checkChangeListener return without recording edits.
		 */
		private boolean temporaryIgnoreMessages = false;
		private JCheckBox currentTaskCheckBox = new JCheckBox();
		private JLabel currentTaskLabel;
		private JLabel activitiesLabel;
		private JLabel phasesLabel;
		private JLabel milestonesLabel;
		private JLabel tableLabel;
		private JCheckBox activitiesCheckbox = new JCheckBox();
		private JCheckBox phasesCheckbox = new JCheckBox();
		private JCheckBox milestonesCheckbox = new JCheckBox();
		private JCheckBox tableCheckbox = new JCheckBox();

		/**
		 * Clears the bar colour, setting it to null, on the selected tasks only and not on their
		 * descendants. A null colour makes computeColor fall back to getDefaultColor.
		 */
		private Action defaultColorAction = new AbstractAction(I18nTexts.I18N_RP.getString("color.defaultBarColor")) { //$NON-NLS-1$
													
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (tasks.isEmpty()||isEmpty)
					return;
				CompoundEdit mainEdit = new ExtendedCompoundEdit();
				User user = SessionManager.getInstance().getUser();
				for (Task curTask : tasks) {
					// The edit is built before the permission check and records the current colour
					// as the old value and null as the new value.
					TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), null, "13/04/10 19:03:02");
					if (Permission.canChangeTaskOtherData(user, curTask)) {
						curTask.setBarColor(null);
					}
					mainEdit.addEdit(taskEdit);
				}
				mainEdit.end();
				UndoableEditEvent event = new UndoableEditEvent(this, mainEdit);
				fireUndoableEditHappened(event);

				// After clearing, the sample shows the common default colour, or white if the
				// defaults differ. The button is disabled because no custom colour is left to
				// clear.
				Color curColor = new Color(computeColor());
				sampleBarColor.setBackground(curColor);
				defaultColorButton.setEnabled(false);
			}			
		};
		/**
		 * Declared after defaultColorAction because field initializers run in textual order. If
		 * the two were swapped, the button would be constructed with a null action.
		 */
		private JButton defaultColorButton = new JButton(defaultColorAction);
		
		/**
		 * Shared by the current-task, activities, milestones and phases checkboxes. It is not
		 * attached to the table checkbox.
		 */
		private ItemListener checkChangeListener;
		
		/**
		 * Attached to tableCheckbox only at the end of a non-empty setTasks, and detached at its
		 * start.
		 */
		private ItemListener tableCheckListener;

		private BarCustomizePanel() {
			super();
			setLayout(new GridBagLayout());
			Insets in = new Insets(1, 1, 1, 1);
			// Sets the use-colour flag across the whole subtree of every selected task. Selected
			// tasks receive the new state directly; descendants receive it only when their
			// category checkbox is also selected.
			tableCheckListener = new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent evt) {
					boolean sel = evt.getStateChange() == ItemEvent.SELECTED;
					CompoundEdit mainEdit = new ExtendedCompoundEdit();
					for (Task curTask : tasks) {
						setUseColor(curTask,sel, mainEdit);
					}
					mainEdit.end();
					UndoableEditEvent event = new UndoableEditEvent(this, mainEdit);
					fireUndoableEditHappened(event);						
				}
			};


			// Re-applies the chooser colour when a category checkbox changes. changedCheckbox is
			// non-null only on deselection, so the tasks of that category are reset to null while
			// the still-checked categories keep getting the colour. Example: unchecking milestones
			// under a phase with activities checked nulls the milestones and recolours the leaves.
			checkChangeListener = new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent evt) {
					if (temporaryIgnoreMessages)
						return;
					Color curColor = colorChooser.getColor();
					JCheckBox changedCheckbox = null;
					if (evt.getStateChange() == ItemEvent.DESELECTED) {
						changedCheckbox = (JCheckBox) evt.getSource();
					}
					CompoundEdit mainEdit = new ExtendedCompoundEdit();
					for (Task curTask : tasks) {
						setTreeColor(curTask, curColor.getRGB(), changedCheckbox, mainEdit);
					}
					mainEdit.end();
					UndoableEditEvent event = new UndoableEditEvent(this, mainEdit);
					fireUndoableEditHappened(event);						
				}
			};
			colorChooser = new ColorChooserNoHSB();
			// Replaces the chooser's built-in preview with an empty panel; sampleBarColor serves
			// as the preview instead.
			colorChooser.setPreviewPanel(new JPanel());
			sampleBarColor = new JPanel();
			sampleBarColor.setPreferredSize(new Dimension(70, 15));
			sampleBarColor.setMaximumSize(sampleBarColor.getPreferredSize());
			sampleBarColor.setForeground(colorChooser.getColor());
			sampleBarColor.setBackground(colorChooser.getColor());
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createTitledBorder(I18nTexts.I18N_RP.getString("color.sampleBarColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			panel.add(sampleBarColor, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			panel.add(defaultColorButton, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			JPanel colorPanel = new JPanel(new GridBagLayout());
			colorPanel.setBorder(BorderFactory.createTitledBorder(I18nTexts.I18N_RP.getString("color.choose"))); //$NON-NLS-1$
			colorPanel.add(colorChooser, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, in, 0, 0));
			colorPanel.add(panel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, in, 0, 0));
			JPanel optionsPanel = new JPanel(new GridBagLayout());
			optionsPanel.setBorder(BorderFactory.createTitledBorder(I18nTexts.I18N_RP.getString("color.useSelectedColor") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$
			// Grid row counter, advanced after each label/checkbox pair in the options panel.
			int row = 0;

			currentTaskLabel = new JLabel(I18nTexts.I18N_RP.getString("color.currentTask") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			optionsPanel.add(currentTaskLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			optionsPanel.add(currentTaskCheckBox, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			++row;

			activitiesLabel = new JLabel(I18nTexts.I18N_RP.getString("color.activitiesSubtasks") + ":");
			optionsPanel.add(activitiesLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			optionsPanel.add(activitiesCheckbox, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			++row;

			milestonesLabel = new JLabel(I18nTexts.I18N_RP.getString("color.milstonesSubtasks") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			optionsPanel.add(milestonesLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			optionsPanel.add(milestonesCheckbox, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			++row;

			phasesLabel = new JLabel(I18nTexts.I18N_RP.getString("color.subPhases") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			optionsPanel.add(phasesLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			optionsPanel.add(phasesCheckbox, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			++row;

			tableLabel = new JLabel(I18nTexts.I18N_RP.getString("other.extendOverTable") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			optionsPanel.add(tableLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			optionsPanel.add(tableCheckbox, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
			++row;

			restoreSubtreeColorsButton = new JButton();
			// Unlike the default-colour button, this action resets the entire subtree of each
			// selected task, regardless of the category checkboxes, and then clears every option
			// checkbox.
			restoreSubtreeColorsButton.setAction(new AbstractAction(I18nTexts.I18N_RP.getString("color.defaultSubtreeColors")) {									
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					if (tasks.isEmpty()||isEmpty)
						return;
					CompoundEdit mainEdit = new ExtendedCompoundEdit();
					for (Task curTask : tasks) {
						resetTreeColor(curTask, mainEdit);
					}
					mainEdit.end();
					UndoableEditEvent event = new UndoableEditEvent(this, mainEdit);
					fireUndoableEditHappened(event);

					Color curColor = new Color(computeColor());
					// The flag is held only around setColor, so the chooser's change event updates
					// the sample without re-applying the colour to the tasks.
					temporaryIgnoreMessages = true;
					colorChooser.setColor(curColor);
					temporaryIgnoreMessages = false;
					sampleBarColor.setBackground(curColor);
					defaultColorButton.setEnabled(false);
					// The flag is already lowered here. Deselecting a checkbox that was selected
					// therefore fires its item listener, which records its own separate edit.
					currentTaskCheckBox.setSelected(false);
					activitiesCheckbox.setSelected(false);
					phasesCheckbox.setSelected(false);
					milestonesCheckbox.setSelected(false);
					tableCheckbox.setSelected(false);					
				}				
			});
			optionsPanel.add(restoreSubtreeColorsButton, new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, in, 0, 0));
			// Selected before the listener is attached, so this initial state produces no edit.
			currentTaskCheckBox.setSelected(true);
			currentTaskCheckBox.addItemListener(checkChangeListener);
			activitiesCheckbox.addItemListener(checkChangeListener);
			phasesCheckbox.addItemListener(checkChangeListener);
			milestonesCheckbox.addItemListener(checkChangeListener);

			add(colorPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, in, 0, 0));
			add(optionsPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, in, 0, 0));
			// Chooser changes arrive in stateChanged, where they are applied to the tasks.
			colorChooser.getSelectionModel().addChangeListener(this);
		}

		/**
		 * Disables or enables the labels, check boxes and buttons of this panel.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			// Does not touch the colour chooser itself; setTasks disables the chooser separately
			// when there are no tasks.
			currentTaskLabel.setEnabled(enabled);
			activitiesLabel.setEnabled(enabled);
			phasesLabel.setEnabled(enabled);
			milestonesLabel.setEnabled(enabled);
			tableLabel.setEnabled(enabled);
			currentTaskCheckBox.setEnabled(enabled);
			activitiesCheckbox.setEnabled(enabled);
			phasesCheckbox.setEnabled(enabled);
			milestonesCheckbox.setEnabled(enabled);
			tableCheckbox.setEnabled(enabled);
			defaultColorButton.setEnabled(enabled);
			restoreSubtreeColorsButton.setEnabled(enabled);
		}

		/**
		 * Sets the tasks whose bar colors are edited.
		 * 
		 * @param tasks
		 *            the selected tasks
		 */
		public void setTasks(List<Task> tasks) {
			// The flag is raised and the table listener removed first, so that the setSelected and
			// setColor calls below do not generate edits. Both are restored only on the non-empty
			// path.
			temporaryIgnoreMessages = true;
			currentTasks = tasks;
			tableCheckbox.removeItemListener(tableCheckListener);

			// In a viewer build, every control is disabled and no values are loaded.
			if (BuildFlags.VIEWER) {
				setEnabled(false);
				return;
			}
			
			if (tasks.isEmpty()||isEmpty) {
				colorChooser.setEnabled(false);
				sampleBarColor.setBackground(Color.WHITE);
				setEnabled(false);
			} else {
				setEnabled(true);
				// True only if the first task has a colour other than its default and every other
				// task that has a colour also differs from its default. Tasks with a null colour
				// leave the flag as it is. Example: red and null stays true, but red plus a task
				// explicitly set to its default gives false.
				boolean thereIsColor = currentTasks.get(0).getBarColor() != null && !currentTasks.get(0).getBarColor().equals(getDefaultColor(currentTasks.get(0)));
				// Combined with AND across all tasks below, so the table checkbox shows checked
				// only when every selected task already uses its bar colour on the task.
				boolean thereIsUseColor = currentTasks.get(0).isUseBarColorOnTask();
				for (Task curTask : this.currentTasks) {
				    if(curTask.getBarColor() != null)
				        thereIsColor = thereIsColor && !curTask.getBarColor().equals(getDefaultColor(curTask));
					thereIsUseColor = thereIsUseColor && curTask.isUseBarColorOnTask();
				}

				activitiesCheckbox.setSelected(false);
				phasesCheckbox.setSelected(false);
				milestonesCheckbox.setSelected(false);	
				tableCheckbox.setSelected(thereIsUseColor);
				// Subtask options only apply to projects, phases and split tasks
				if (!isProject && !isPhase && !isSplitted) {
					activitiesLabel.setEnabled(false);
					phasesLabel.setEnabled(false);
					milestonesLabel.setEnabled(false);
					activitiesCheckbox.setEnabled(false);
					phasesCheckbox.setEnabled(false);
					milestonesCheckbox.setEnabled(false);
				} else {
					activitiesLabel.setEnabled(true);
					phasesLabel.setEnabled(true);
					milestonesLabel.setEnabled(true);
					activitiesCheckbox.setEnabled(true);
					phasesCheckbox.setEnabled(true);
				}

				// The common effective colour of the tasks, or white when they differ.
				Color curColor = new Color(computeColor());				
				colorChooser.setColor(curColor);
				sampleBarColor.setBackground(curColor);
				currentTaskCheckBox.setSelected(true);
				// Enabled only when there is a non-default colour that could be cleared.
				defaultColorButton.setEnabled(thereIsColor);
				temporaryIgnoreMessages = false;

				tableCheckbox.addItemListener(tableCheckListener);
			}
		}
		
	    /**
	     * Reaches the Gantt view of the application's workspace and asks its chart configuration
	     * for the task's default colour as an RGB integer. The cast throws ClassCastException if
	     * the GANTT view component is of another type.
	     */
	    public Integer getDefaultColor(Task task) {
	        return ((JProjectViewGantt) SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent(JAreaView.GANTT))
	                   .getGantt().getArea().getChartUIConfiguration().getDefaultColor(task).getRGB();	        
	    }

		/**
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.
		 *      ChangeEvent)
		 */
		@Override
		public void stateChanged(final ChangeEvent e) {
			// With no tasks the sample is left unchanged and nothing is recorded.
			if (currentTasks.isEmpty()||isEmpty)
				return;
			User user = SessionManager.getInstance().getUser();
			// set the sample bar color.
			Color curColor = colorChooser.getColor();
			// The sample follows every chooser change, including programmatic ones; only the
			// recording of edits below is skipped while the flag is raised.
			sampleBarColor.setBackground(curColor);
			if (temporaryIgnoreMessages)
				return;
			// Enabled because a user-chosen colour now exists that could be cleared.
			defaultColorButton.setEnabled(true);
			CompoundEdit mainEdit = new ExtendedCompoundEdit();
			for (Task curTask : tasks) {
				if (Permission.canChangeTaskOtherData(user, curTask)) {
					// A null changedCheckbox means no category is being reset; only the checked
					// categories receive the colour.
					setTreeColor(curTask, curColor.getRGB(), null, mainEdit);
				}
			}
			mainEdit.end();
			UndoableEditEvent event = new UndoableEditEvent(this, mainEdit);
			fireUndoableEditHappened(event);
		}

	    /**
	     * Retrieves the resulting color of the current configuration.
	     * 
	     * @return integer value representing the common color of the tasks,
	     *         white when the tasks have different colors.
	     */
	    private Integer computeColor() {
	    	
	        // A task's effective colour is its bar colour, or its default when that is null.
	        // result keeps the first task's effective colour and becomes null as soon as any
	        // task's effective colour differs. Example: two null tasks whose default is green give
	        // green, while green plus red gives white.
	        Integer result;
	        boolean changed;
	        if (tasks.get(0).getBarColor() != null) {
	            result = tasks.get(0).getBarColor();
	            changed = !tasks.get(0).getBarColor().equals(getDefaultColor(tasks.get(0)));
	        } else {
	            result = getDefaultColor(tasks.get(0));
	            changed = false;
	        }

	        for (Task curTask : tasks) {
	        	if (result!=null) {
	        		if (curTask.getBarColor() != null) {
	        			if (!curTask.getBarColor().equals(result))
	                		result = null;
	        		} else { 
	        			if (!getDefaultColor(curTask).equals(result))
	        				result = null;
	        		} 
	        	}
	            if (curTask.getBarColor() != null)
	            	changed = changed && !curTask.getBarColor().equals(getDefaultColor(curTask));
	        }

	        if (result == null) {
	            // Mixed colours are shown as white.
	            result = Color.WHITE.getRGB();
	        }

	        return result;
	    }

		/**
		 * Recursively sets the use-colour flag on the task and all its descendants. A task in
		 * currentTasks gets sel directly; other tasks get sel only when the checkbox for their
		 * category (milestone, leaf activity or otherwise phase) is selected. Children are visited
		 * even when the user may not change the parent.
		 */
		private void setUseColor(Task curTask, boolean sel, CompoundEdit mainEdit) {
			
			if (curTask!=null && !curTask.isEmpty()) {
				User user = SessionManager.getInstance().getUser();
				if (Permission.canChangeTaskOtherData(user, curTask)) {
				if (currentTasks.contains(curTask)) {
					TaskUseColorEdit useColorEdit = new TaskUseColorEdit(curTask, curTask.isUseBarColorOnTask(), sel, "27/01/11 17:34:00");
					curTask.setUseBarColorOnTask(sel);	
					mainEdit.addEdit(useColorEdit);		
				} else if (curTask.isMilestone()) {
					TaskUseColorEdit useColorEdit = new TaskUseColorEdit(curTask, curTask.isUseBarColorOnTask(), sel && milestonesCheckbox.isSelected(), "27/01/11 17:34:01");
					curTask.setUseBarColorOnTask(sel && milestonesCheckbox.isSelected());
					mainEdit.addEdit(useColorEdit);					
				} else if (curTask.isLeaf()) {
					TaskUseColorEdit useColorEdit = new TaskUseColorEdit(curTask, curTask.isUseBarColorOnTask(), sel && activitiesCheckbox.isSelected(), "27/01/11 17:34:02");
					curTask.setUseBarColorOnTask(sel && activitiesCheckbox.isSelected());	
					mainEdit.addEdit(useColorEdit);					
				} else {
					TaskUseColorEdit useColorEdit = new TaskUseColorEdit(curTask, curTask.isUseBarColorOnTask(), sel && phasesCheckbox.isSelected(), "27/01/11 17:34:03");
					curTask.setUseBarColorOnTask(sel && phasesCheckbox.isSelected());	
					mainEdit.addEdit(useColorEdit);					
				}
				}
				for (int i = 0; i < curTask.getChildNumber(); i++)
					setUseColor(curTask.getChildAt(i), sel, mainEdit);
			}
		}

		/**
		 * Per task: if the category's checkbox is selected, the colour is applied; otherwise, if
		 * that checkbox is the one just deselected, the colour is reset to null; otherwise the
		 * colour is left untouched. Categories are tested in order: selected task, milestone,
		 * leaf, anything else.
		 */
		private void setTreeColor(Task curTask, Integer currentConfigurationProperty, JCheckBox changedCheckbox, CompoundEdit mainEdit) {
			if (curTask!=null && !curTask.isEmpty()) {
				User user = SessionManager.getInstance().getUser();
				if (Permission.canChangeTaskOtherData(user, curTask)) {
					// setting colors for tasks according to the current settings
					if (currentTasks.contains(curTask)) {
						if (currentTaskCheckBox.isSelected()) {
							TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), currentConfigurationProperty, "13/04/10 19:18:02");
							curTask.setBarColor(currentConfigurationProperty);
							mainEdit.addEdit(taskEdit);
						} else if (changedCheckbox == currentTaskCheckBox) {
							TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), null, "13/04/10 19:18:03");
							curTask.setBarColor(null);
							mainEdit.addEdit(taskEdit);
						}
					} else if (curTask.isMilestone()) {
						if (milestonesCheckbox.isSelected()) {
							TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), currentConfigurationProperty, "13/04/10 19:18:04");
							curTask.setBarColor(currentConfigurationProperty);
							mainEdit.addEdit(taskEdit);
						} else if (changedCheckbox == milestonesCheckbox) {
							TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), null, "13/04/10 19:18:05");
							curTask.setBarColor(null);
							mainEdit.addEdit(taskEdit);
						}
					} else if (curTask.isLeaf()) {
						if (activitiesCheckbox.isSelected()) {
							TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), currentConfigurationProperty, "13/04/10 19:18:06");
							curTask.setBarColor(currentConfigurationProperty);
							mainEdit.addEdit(taskEdit);
						} else if (activitiesCheckbox == changedCheckbox) {
							TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), null, "13/04/10 19:18:07");
							curTask.setBarColor(null);
							mainEdit.addEdit(taskEdit);
						}
					} else {
						if (phasesCheckbox.isSelected()) {
							TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), currentConfigurationProperty, "13/04/10 19:18:08");
							curTask.setBarColor(currentConfigurationProperty);
							mainEdit.addEdit(taskEdit);
						} else if (changedCheckbox == phasesCheckbox) {
							TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), null, "13/04/10 19:18:09");
							curTask.setBarColor(null);
							mainEdit.addEdit(taskEdit);
						}
					}					
				    {
						// Every permitted task in the subtree has its use-colour flag set to the
						// table checkbox's state, whichever colour branch ran.
						TaskUseColorEdit useColorEdit = new TaskUseColorEdit(curTask, curTask.isUseBarColorOnTask(), tableCheckbox.isSelected(), "27/01/11 17:35:00");
						curTask.setUseBarColorOnTask(tableCheckbox.isSelected());	
						mainEdit.addEdit(useColorEdit);							
					}
				}
				// proceed deep
				for (int i = 0; i < curTask.getChildNumber(); i++)
					setTreeColor(curTask.getChildAt(i), currentConfigurationProperty, changedCheckbox, mainEdit);				
			}
			
		}

		/**
		 * Resets the bar color of the task and its subtree to the default.
		 */
		private void resetTreeColor(Task curTask, CompoundEdit mainEdit) {
			if (curTask!=null && !curTask.isEmpty()) {
				TaskColorEdit taskEdit = new TaskColorEdit(curTask, curTask.getBarColor(), null, "13/04/10 19:15:02");
				User user = SessionManager.getInstance().getUser();
				// Permission is checked per task, so the recursion below still reaches children of
				// a task that could not be changed.
				if (Permission.canChangeTaskOtherData(user, curTask)) {
					curTask.setBarColor(null);
				}
				mainEdit.addEdit(taskEdit);
				// proceed deep
				for (int i = 0; i < curTask.getChildNumber(); i++) {
					resetTreeColor(curTask.getChildAt(i), mainEdit);
				}
			}
		}
	}
	
}
