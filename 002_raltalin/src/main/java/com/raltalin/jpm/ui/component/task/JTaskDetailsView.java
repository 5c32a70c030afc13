/*
 * Edits the shared properties of one or more selected tasks through a grid of text fields, date
 * pickers, combo boxes and tristate check boxes. updateValues reads every selected task and shows
 * a value only where all tasks agree; mixed fields are left blank or put in the DONT_CARE state.
 * updateEnableState then turns each control on or off according to the user's permissions and the
 * kind of task selected. Each user edit is applied to every selected task, gathered into one
 * compound undo edit, usually followed by a reschedule from the first task, and fired as a single
 * undoable event. Listeners are detached while the view writes into its own controls, so
 * refreshing the display never writes back into the tasks.
 */
package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.ALAP;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.core.constraint.ConstraintManager;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.timezone.TimeZoneManager;
import com.raltalin.jpm.timezone.event.TimeZoneManagerEvent;
import com.raltalin.jpm.timezone.event.TimeZoneManagerListener;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.ui.event.JApplicationEvent;
import com.raltalin.jpm.ui.event.JApplicationListener;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskCalendarEdit;
import com.raltalin.jpm.undo.TaskCompletionEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskDeadlineEdit;
import com.raltalin.jpm.undo.TaskDurationEdit;
import com.raltalin.jpm.undo.TaskDurationUnitEdit;
import com.raltalin.jpm.undo.TaskFixedUnitsEdit;
import com.raltalin.jpm.undo.TaskForceResourcesCalendarEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.TaskWorkCompletionEdit;
import com.raltalin.jpm.undo.TaskWorkDrivenEdit;
import com.raltalin.jpm.undo.TaskWorkEdit;
import com.raltalin.jpm.undo.TaskWorkUnitEdit;
import com.raltalin.util.TristateCheckBox;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.undo.CompoundEdit;

/**
 * This class displays details of the selected tasks.
 */
public class JTaskDetailsView extends JTaskAbstractView {
	
	/**
	 * serial UID
	 */
	private static final long	serialVersionUID	= 1L;
		
	// Variables declaration
    private JLabel                      taskNameLabel;
    private JLabel                      totalWorkLabel;
    private JLabel                      taskDurationLabel;
    private JLabel                      taskCompletionLabel;
    private JLabel                      taskWorkCompletionLabel;
    private JLabel                      taskCalendarLabel;
    private JLabel                      taskStartDateLabel;
    private JLabel                      taskEndDateLabel;
    /**
     * Shows the total work of the selection through workDurationFormat; WorkHandler commits typed
     * values from it back to the tasks.
     */
    private JFormattedTextField         taskWorkField;
    private JLabel                      taskDeadlineDateLabel;
    private JLabel                      constraintTypeLabel;
    private JLabel                      constraintDateLabel;
    /**
     * Holds a leading text entry followed by the company calendars; choosing the text entry makes
     * calendarItemListener assign a null calendar.
     */
    private JComboBox                   taskCalendarCombo;
    private JDatePicker                 taskStartDatePicker;
    private JDatePicker                 taskEndDatePicker;
    private JFormattedTextField         taskDurationField;
    private JFormattedTextField         taskCompletionField;
    private JFormattedTextField         taskWorkCompletionField;
    private JTextField                  taskNameField;
    /**
     * The tristate boxes show SELECTED or NOT_SELECTED when all selected tasks agree; updateValues
     * sets DONT_CARE when they differ.
     */
    private TristateCheckBox            taskForcedWorkingCheck;
    private TristateCheckBox            milestoneCheck;
    private TristateCheckBox            taskWorkDrivenCheck1;
    private TristateCheckBox            taskFixedUnitsCheck1;
    /**
     * Items are the constraint type strings from ConstraintManager.getConstraintList, so listeners
     * cast the selected item to String.
     */
    private JComboBox                   taskConstraintsCombo;
    private JDatePicker                 taskConstraintDatePicker;
    /**
     * The only picker that allows an empty selection, so a null date clears the deadline of every
     * selected task.
     */
    private JDatePicker                 taskDeadlineDatePicker;
    // End of variables declaration
    
    /**
     * Listener for the constraint type combo box.
     */
    private ItemListener                taskConstraintItemListener;
    private ItemListener                calendarItemListener;
    /**
     * Each field handler is registered both as action and as focus listener, so a typed value is
     * committed on Enter and on leaving the field.
     */
    private NameHandler                 taskNameListener;
    private DurationHandler             taskDurationListener;
    private WorkHandler                 taskWorkListener;
    private CompletionHandler           taskCompletionListener;
    private WorkCompletionHandler       taskWorkCompletionListener;
    
    /**
     * Date picker listeners, created once in the constructor and attached or detached together
     * with the other listeners by addListeners and removeListeners.
     */
    private DateSelectionListener       taskStartDateListener;
    private DateSelectionListener       taskEndDateListener;
    private DateSelectionListener       taskDeadlineDateListener;
    private DateSelectionListener       taskConstraintDateListener;
    private ItemListener				forcedWorkingItemListener;
    private ItemListener				milestoneItemListener;
    
    /**
     * Listeners for the work driven and fixed units check boxes.
     */
    private ItemListener workDrivenItemListener;
    private ItemListener fixedUnitsItemListener;
    
    /**
     * These format instances are shared with the formatted fields; updateValues points the two
     * duration formats at the first selected task before the fields receive values.
     */
    private TaskDurationFormat          durationFormat;
    private TaskWorkDurationFormat      workDurationFormat;
	/**
	 * One CompletionFormat serves both the completion field and the work completion field.
	 */
	private CompletionFormat            completionFormat;
    
    /**
     * Creates the task details view.
     * 
     */
    public JTaskDetailsView() {
    	
    	// BorderLayout lets the single grid panel returned by createContents fill the whole view.
    	setLayout(new BorderLayout());
    	
        // The formats must exist before createContents runs, because the formatted fields are
        // wired to these exact instances there.
        durationFormat = new TaskDurationFormat();
        workDurationFormat = new TaskWorkDurationFormat();
        completionFormat = new CompletionFormat();
        
        add(createContents(), BorderLayout.CENTER);
        
        // watch and update component for global events
        final UIManager app = UIManager.getInstance();
        // Keeps the four date pickers in step with the application-wide date format; revalidate
        // re-lays out the grid after the pickers' text changes.
        app.addJApplicationListener(new JApplicationListener() {
		
			public void dateFormatChanged(JApplicationEvent event) {
				
				taskStartDatePicker.setDateFormat(app.getDateFormat());
				taskEndDatePicker.setDateFormat(app.getDateFormat());
				taskConstraintDatePicker.setDateFormat(app.getDateFormat());
				taskDeadlineDatePicker.setDateFormat(app.getDateFormat());
				
				revalidate();
			}
		});
        
        // create model listeners
        taskNameListener = new NameHandler();
        // The field handlers are only created here; they take effect once addListeners runs, which
        // setEmptyValues and updateValues each do at their end.
        taskDurationListener = new DurationHandler();
        taskWorkListener = new WorkHandler();
        taskCompletionListener = new CompletionHandler();
        taskWorkCompletionListener = new WorkCompletionHandler();
        
        // start date listeners section
        taskStartDateListener = new DateSelectionAdapter() {
        	
				// Rescheduling by start date: every selected task gets a start-no-earlier-than
				// constraint dated at the picked date and is marked forced, then the tree is
				// rescheduled once from the first task.
				public void dateSelectionChanged(DateSelectionEvent event) {
				
					// Avoid processing multiple events, quite frequently occurred
					if (taskStartDatePicker.getSelectedDate().equals(tasks.get(0).getStartDate())) {                                                  
						return;
					}
					SNET constraint = new SNET(event.getFirstDate());
					if(tasks.size() > 0) {
						final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
						// set new constraint to selected tasks (analog of reschedule)
	                    for (Task abstractTask1 : tasks) {
							// For a split task only its first part receives the constraint; the
							// loop variable is reassigned, so the split parent itself is not
							// changed.
							abstractTask1 = (abstractTask1.isSplitted()) ? abstractTask1.getChildAt(0) : abstractTask1; // get first child
							// The undo edit is built before setConstraint, so it captures the
							// constraint the task had before this change.
							final TaskConstraintEdit undo = new TaskConstraintEdit(abstractTask1, abstractTask1.getConstraint(), constraint, true, "09/11/09 12:37:07");
							abstractTask1.setForce(true);
							abstractTask1.setConstraint(constraint);
							compoundEdit.addEdit(undo);
	                    }
	                    // end() closes the compound edit, so no later edit can be merged into the
	                    // batch that is about to be fired.
	                    compoundEdit.end();
	                    
	                    // Rescheduling runs once, after every constraint is set, starting from the
	                    // first selected task.
	                    TaskPlanner.rescheduleTree(tasks.get(0));
	                    
	                    // One event carries the whole compound edit, so a single undo restores all
	                    // selected tasks together.
	                    final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
	                    fireUndoableEditHappened(e);    // 1 undo edit for all tasks
					}
				}
        };
        // End of start date listeners section
        
        // end date listeners section
        taskEndDateListener = new DateSelectionAdapter() {
				
				// A new end date is turned into a duration change: the duration is measured on the
				// task's used calendar from the task's current start to the picked end.
				public void dateSelectionChanged(DateSelectionEvent event) {
					// Avoid processing multiple events, quite frequently occurred
					if ( taskEndDatePicker.getSelectedDate().equals(tasks.get(0).getEndDate())) {                                                  
						return;
					}
					if(tasks.size() > 0) {
						
						final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
						for (Task abstractTask : tasks) {
							// For a split task the last part is resized, since it holds the task's
							// end; the split parent is not changed directly.
							abstractTask = (abstractTask.isSplitted()) ? abstractTask.getChildAt(abstractTask.getChildNumber() - 1) : abstractTask; // get last split child
							// create new date using task TimeZone
							Calendar newEndDate = Calendar.getInstance(abstractTask.getCompany().getTimeZone());
							newEndDate.setTime(taskEndDatePicker.getSelectedDate());
							// get new duration
							long newDuration = abstractTask.getUsedCalendar().getDuration(abstractTask.getStartDate(), newEndDate.getTime(), true);    
							// The edit records the old duration before changeDuration replaces it.
							final TaskDurationEdit undo = new TaskDurationEdit(abstractTask, abstractTask.getDuration(), newDuration, "02-10-2009 13:00:03");
							abstractTask.changeDuration(newDuration);
							compoundEdit.addEdit(undo);
						}
						compoundEdit.end();
						
						// All durations are changed before a single reschedule from the first
						// selected task.
						TaskPlanner.rescheduleTree(tasks.get(0));
						
						final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
						fireUndoableEditHappened(e);
					}
				}
        };
        // End of end date listeners section
        
        // calendar listeners section
        calendarItemListener = new ItemListener() {
        	
				// Only the SELECTED half of the deselect/select pair a combo fires is handled, so
				// one change produces one edit; the size check guards tasks.get(0) below.
				public void itemStateChanged(ItemEvent evt) {
					if (evt.getStateChange() == ItemEvent.SELECTED && tasks.size() > 0) {
						CalendarManager calendar = null;
						// The first combo entry is a text label, not a CalendarManager; choosing
						// it leaves calendar null, and null is what the tasks receive.
						if (evt.getItem() instanceof CalendarManager) {
							calendar = (CalendarManager) evt.getItem();
						}
						
						final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
						
						for (Task abstractTask : tasks) { 
							// include child task if needed
							if(abstractTask.isSplitted()) {
								for (Task child : abstractTask.getChildList()) {
									final TaskCalendarEdit undo = new TaskCalendarEdit(child, child.getCalendar(), calendar, "09/11/09 12:53:03");
									child.setCalendar(calendar);
									compoundEdit.addEdit(undo);
								}
							}
							final TaskCalendarEdit undo = new TaskCalendarEdit(abstractTask, abstractTask.getCalendar(), calendar, "09/11/09 12:53:04");
							abstractTask.setCalendar(calendar);
							compoundEdit.addEdit(undo);
						}
						// The parts' edits and the parents' edits sit in the same compound edit,
						// so one undo reverts them all.
						compoundEdit.end();
						
						TaskPlanner.rescheduleTree(tasks.get(0));
						
						final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
						fireUndoableEditHappened(e);
					}
				}
        };
        // End of calendar listeners section
        
        // constraints listeners section
        taskConstraintItemListener = new ItemListener() {
        	
				public void itemStateChanged(ItemEvent evt) {
					// The DESELECTED event for the old type is ignored; only the newly selected
					// type is applied.
					if (evt.getStateChange() != ItemEvent.SELECTED) {
						return;
					}
					String constraintType = (String) evt.getItem();
				
					if (tasks.size() > 0) {
						final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
						for (Task abstractTask : tasks) {
							// Start-based types (SNET, SNLT, MSO) take the task's start date,
							// finish-based types (FNET, FNLT, MFO) its end date, and any other
							// type keeps the start date set here. For example, a task running from
							// day 3 to day 7 switched to FNLT gets an FNLT constraint dated day 7.
							Date newConstraintDate = abstractTask.getStartDate();
							if (constraintType.equals(ConstraintManager.SNET) || 
									constraintType.equals(ConstraintManager.SNLT) || 
									constraintType.equals(ConstraintManager.MSO)){
								newConstraintDate = abstractTask.getStartDate();
							}
							else if (constraintType.equals(ConstraintManager.FNET) || 
									constraintType.equals(ConstraintManager.FNLT) || 
									constraintType.equals(ConstraintManager.MFO)){
								newConstraintDate = abstractTask.getEndDate();
							}

							// A separate constraint is built for each task from that task's own
							// dates, so tasks with different dates keep their own positions.
							final Constraint newConstraint = ConstraintManager.createConstraint(constraintType, newConstraintDate);
							
							// The edit holds the task's previous constraint, so undo restores each
							// task's own old constraint.
							final TaskConstraintEdit undo = new TaskConstraintEdit(abstractTask, abstractTask.getConstraint(), newConstraint, "09/11/09 12:37:03");
							abstractTask.setConstraint(newConstraint);
							compoundEdit.addEdit(undo);
						}
						
						compoundEdit.end();
						
						TaskPlanner.rescheduleTree(tasks.get(0));
						
						final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
						fireUndoableEditHappened(e);
					}
				}
        };
        
        // Applies the picked date with the type currently shown in the combo. A single constraint
        // instance is created and set on every selected task.
        taskConstraintDateListener = new DateSelectionAdapter() {
			
				public void dateSelectionChanged(DateSelectionEvent event) {
					
					Date newConstraintDate = event.getFirstDate();
					// When the combo shows no type, for example after updateValues cleared it for
					// a mixed selection, getSelectedItem returns null and null is passed as the
					// type.
					Constraint newConstraint = ConstraintManager.createConstraint((String) taskConstraintsCombo.getSelectedItem(), newConstraintDate);
					if (tasks.size() > 0) {
						final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
						for (Task abstractTask : tasks) {
							final TaskConstraintEdit undo = new TaskConstraintEdit(abstractTask, abstractTask.getConstraint(), newConstraint, "09/11/09 12:37:04");
							abstractTask.setConstraint(newConstraint);
							compoundEdit.addEdit(undo);
						}
						
						compoundEdit.end();
						
						TaskPlanner.rescheduleTree(tasks.get(0));
						
						final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
						fireUndoableEditHappened(e);
					}
				}
        };
        // End of constraints listeners section
        
        // deadline listeners section
        taskDeadlineDateListener = new DateSelectionAdapter() {
			
				public void dateSelectionChanged(DateSelectionEvent event) {
					// create true date version
					Date newDeadlineDate = taskDeadlineDatePicker.getSelectedDate();
					// Because the deadline picker allows an empty selection, null means "no
					// deadline" and is passed unchanged to every task.
					if(newDeadlineDate != null) {
						// A non-null date is run through a Calendar in the picker's own time zone,
						// and the resulting milliseconds are written back into the same Date
						// object that every task then receives.
						Calendar newEndDate = Calendar.getInstance(taskDeadlineDatePicker.getCalendar().getTimeZone());
						newEndDate.setTime(newDeadlineDate);
						newDeadlineDate.setTime(newEndDate.getTimeInMillis());
					}
					
					// Deadline changes use a plain compound edit and trigger no reschedule, unlike
					// the start, end, calendar and constraint edits.
					final CompoundEdit compoundEdit = new ExtendedCompoundEdit();
					for (Task abstractTask : tasks) {
						final TaskDeadlineEdit undo = new TaskDeadlineEdit(abstractTask, abstractTask.getDeadlineDate(), newDeadlineDate, "09/11/2009 12:33:00");
						abstractTask.setDeadlineDate(newDeadlineDate);
						compoundEdit.addEdit(undo);
					}
					
					compoundEdit.end();
					final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
					fireUndoableEditHappened(e);
				}			

        };
        // End of deadline listeners section

        // forced working listeners section
        forcedWorkingItemListener = new ItemListener() {
			
					// SELECTED turns forced working on and any other state change turns it off;
					// the same flag goes to every selected task.
					public void itemStateChanged(ItemEvent evt) {
					if (tasks.size() > 0) {
						final ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
						boolean on = evt.getStateChange() == ItemEvent.SELECTED;
						for (Task abstractTask : tasks) {
							// Only the parts of a split task receive the flag; updateValues reads
							// the flag from the first part when a split task is shown.
							if (abstractTask.isSplitted()) { // for a split task, update all its parts
								for (Task child : abstractTask.getChildList()) {
									child.setForcedWorking(evt.getStateChange() == ItemEvent.SELECTED);
									// The edit is added after the flag is set and is given only
									// the new value.
									compoundEdit.addEdit(new TaskForceResourcesCalendarEdit(child, on, "02-10-2009 12:50:00"));
								}
							} else {
								abstractTask.setForcedWorking(evt.getStateChange() == ItemEvent.SELECTED);
								compoundEdit.addEdit(new TaskForceResourcesCalendarEdit(abstractTask, on, "02-10-2009 12:50:01"));
							}
						}
						compoundEdit.end();
						// A single reschedule from the first task follows once every task or part
						// has its new flag.
						TaskPlanner.rescheduleTree(tasks.get(0));
						final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
						fireUndoableEditHappened(e);	// one undoable edit for all tasks
					}
				}
        };
        // End of forced working listeners section

        // milestone listeners section
        milestoneItemListener = new ItemListener() {
			
				// Milestone is expressed through duration: SELECTED sets duration 0, while
				// clearing the box gives each task the duration of one default unit from its
				// project task's DurationManager.
				public void itemStateChanged(ItemEvent evt) {
					if (!tasks.isEmpty()) {
						final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
						for (Task abstractTask : tasks) {
							long duration;
							if(evt.getStateChange() == ItemEvent.SELECTED) {
								duration = 0;
							}
							else {
								DurationManager durationManager = abstractTask.getProjectTask().getDurationManager();
								duration = durationManager.getDuration(durationManager.getDefaultUnit());
							}
							// The old duration is captured first, so undoing restores each task's
							// previous length rather than the default.
							final TaskDurationEdit undo = new TaskDurationEdit(abstractTask, abstractTask.getDuration(), duration, "02-10-2009 13:00:04");
							abstractTask.changeDuration(duration);
							compoundEdit.addEdit(undo);
						}
						compoundEdit.end();
						
						TaskPlanner.rescheduleTree(tasks.get(0));
						
						final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
						fireUndoableEditHappened(e);
					}
				}
        };
        // End of milestone listeners section
        
        // work driven listeners section
        workDrivenItemListener = new ItemListener() {
			
				// Work-driven is set directly on each selected task, including split parents, and
				// then the tree is rescheduled once from the first task.
				public void itemStateChanged(ItemEvent evt) {
					if (tasks.size() > 0) {
						final ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
						boolean on = evt.getStateChange() == ItemEvent.SELECTED;
						for (Task abstractTask : tasks) {
							abstractTask.setWorkDriven(on);
							// The edit is created after the flag is set and carries only the new
							// value.
							compoundEdit.addEdit(new TaskWorkDrivenEdit(abstractTask, on, "01-10-2009 17:18:00"));
						}
						compoundEdit.end();
						TaskPlanner.rescheduleTree(tasks.get(0));
						final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
						fireUndoableEditHappened(e);	// 1 undoable edit for all tasks
					}
				}
        };
        
        // fixed units listeners section
        fixedUnitsItemListener = new ItemListener() {
			
					// Unlike the other check boxes, fixed units uses a plain compound edit and
					// triggers no reschedule.
					public void itemStateChanged(ItemEvent evt) {
					if (tasks.size() > 0) {
						final ExtendedCompoundEdit compoundEdit = new ExtendedCompoundEdit();
						boolean on = evt.getStateChange() == ItemEvent.SELECTED;
						for (Task abstractTask : tasks) {
							abstractTask.setFixedUnits(on);
							compoundEdit.addEdit(new TaskFixedUnitsEdit(abstractTask, on, "02-10-2009 12:51:00"));
						}
						compoundEdit.end();
						final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
						fireUndoableEditHappened(e);
					}
				}
        };
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables every label and control at once; updateEnableState calls it with
        // false for viewer builds and external tasks.
        super.setEnabled(enabled);
        taskNameLabel.setEnabled(enabled);
        taskNameField.setEnabled(enabled);
        taskDurationLabel.setEnabled(enabled);
        totalWorkLabel.setEnabled(enabled);
        taskDurationField.setEnabled(enabled);
        taskWorkField.setEnabled(enabled);
        taskCalendarLabel.setEnabled(enabled);
        taskCalendarCombo.setEnabled(enabled);
        taskStartDateLabel.setEnabled(enabled);
        taskEndDateLabel.setEnabled(enabled);
        taskDeadlineDateLabel.setEnabled(enabled);
        taskStartDatePicker.setEnabled(enabled);
        taskEndDatePicker.setEnabled(enabled);
        taskDeadlineDatePicker.setEnabled(enabled);
        constraintTypeLabel.setEnabled(enabled);
        taskConstraintsCombo.setEnabled(enabled);
        taskConstraintDatePicker.setEnabled(enabled);
        constraintDateLabel.setEnabled(enabled);
        taskCompletionLabel.setEnabled(enabled);
        taskCompletionField.setEnabled(enabled);
        taskWorkCompletionLabel.setEnabled(enabled);
        taskWorkCompletionField.setEnabled(enabled);
        taskWorkDrivenCheck1.setEnabled(enabled);
        taskFixedUnitsCheck1.setEnabled(enabled);
        taskForcedWorkingCheck.setEnabled(enabled);
        milestoneCheck.setEnabled(enabled);
    }
    
	@Override
	protected void setEmptyValues() {
		// Listeners are detached first, so clearing the controls does not fire item or date events
		// that would write empty values into tasks.
		removeListeners();
        taskNameField.setText("");
        taskDurationField.setValue(0);
        taskWorkField.setValue(0);
        taskCompletionField.setValue(0);
        taskWorkCompletionField.setValue(0);
        // An empty model removes the calendar entries entirely; initValues or
        // CompanyHandler.refresh rebuilds them.
        taskCalendarCombo.setModel(new DefaultComboBoxModel()); // clear values
        taskStartDatePicker.setSelectedDate(null);
        taskEndDatePicker.setSelectedDate(null);
        taskConstraintDatePicker.setSelectedDate(null);
        taskDeadlineDatePicker.setSelectedDate(null);
        taskConstraintsCombo.setSelectedItem(null);
        taskForcedWorkingCheck.setSelected(false);
        milestoneCheck.setSelected(false);
        // Makes the work-driven and fixed-units boxes visible again, since updateEnableState hides
        // them for projects and phases.
        taskWorkDrivenCheck1.setVisible(true);
        taskWorkDrivenCheck1.setSelected(false);
        taskFixedUnitsCheck1.setVisible(true);
        taskFixedUnitsCheck1.setSelected(false);
        // The cleared view stays disabled until updateEnableState runs for a new selection.
        setEnabled(false);
		addListeners();
	}

	@Override
	protected void addListeners() {
		// The same listener instances created in the constructor are added here and removed in
		// removeListeners, so the two methods must stay in step or handlers would run twice or not
		// at all.
		taskNameField.addActionListener(taskNameListener);
        taskNameField.addFocusListener(taskNameListener);
        taskDurationField.addActionListener(taskDurationListener);
        taskDurationField.addFocusListener(taskDurationListener);
        taskWorkField.addActionListener(taskWorkListener);
        taskWorkField.addFocusListener(taskWorkListener);
        taskCompletionField.addActionListener(taskCompletionListener);
        taskCompletionField.addFocusListener(taskCompletionListener);
        taskWorkCompletionField.addActionListener(taskWorkCompletionListener);
        taskWorkCompletionField.addFocusListener(taskWorkCompletionListener);
		taskCalendarCombo.addItemListener(calendarItemListener);
        taskConstraintsCombo.addItemListener(taskConstraintItemListener);
		taskConstraintDatePicker.addDateSelectionListener(taskConstraintDateListener);
		taskStartDatePicker.addDateSelectionListener(taskStartDateListener);
		taskEndDatePicker.addDateSelectionListener(taskEndDateListener);
		taskDeadlineDatePicker.addDateSelectionListener(taskDeadlineDateListener);
		taskForcedWorkingCheck.addItemListener(forcedWorkingItemListener);
		milestoneCheck.addItemListener(milestoneItemListener);
		taskWorkDrivenCheck1.addItemListener(workDrivenItemListener);
		taskFixedUnitsCheck1.addItemListener(fixedUnitsItemListener);
	}

	@Override
	protected void removeListeners() {
		// Removal uses the same instances that addListeners registered; a newly created listener
		// would not match and would stay attached.
		taskNameField.removeActionListener(taskNameListener);
        taskNameField.removeFocusListener(taskNameListener);
        taskDurationField.removeActionListener(taskDurationListener);
        taskDurationField.removeFocusListener(taskDurationListener);
        taskWorkField.removeActionListener(taskWorkListener);
        taskWorkField.removeFocusListener(taskWorkListener);
        taskCompletionField.removeActionListener(taskCompletionListener);
        taskCompletionField.removeFocusListener(taskCompletionListener);
        taskWorkCompletionField.removeActionListener(taskWorkCompletionListener);
        taskWorkCompletionField.removeFocusListener(taskWorkCompletionListener);
		taskCalendarCombo.removeItemListener(calendarItemListener);
        taskConstraintsCombo.removeItemListener(taskConstraintItemListener);
		taskConstraintDatePicker.removeDateSelectionListener(taskConstraintDateListener);
		taskStartDatePicker.removeDateSelectionListener(taskStartDateListener);
		taskEndDatePicker.removeDateSelectionListener(taskEndDateListener);
		taskDeadlineDatePicker.removeDateSelectionListener(taskDeadlineDateListener);
		taskForcedWorkingCheck.removeItemListener(forcedWorkingItemListener);
		milestoneCheck.removeItemListener(milestoneItemListener);
		taskWorkDrivenCheck1.removeItemListener(workDrivenItemListener);
		taskFixedUnitsCheck1.removeItemListener(fixedUnitsItemListener);
	}

	@Override
	protected JComponent createContents() {
		
		// The grid has six columns, with labels and value controls alternating across them.
		JPanel tempPanel = new JPanel();
		tempPanel.setLayout(new GridBagLayout());
		// One-pixel insets around every cell keep the grid compact.
		Insets bigInsets = new Insets(1, 1, 1, 1);
		// init labels
		taskNameLabel = new JLabel(I18nTexts.I18N_RP.getString("task.name") + ":");
        taskDurationLabel = new JLabel(I18nTexts.I18N_RP.getString("task.duration") + ":");
        taskCompletionLabel = new JLabel(I18nTexts.I18N_RP.getString("task.completion") + ":");
        taskWorkCompletionLabel = new JLabel(I18nTexts.I18N_RP.getString("task.workCompletion") + ":");
        taskCalendarLabel = new JLabel(I18nTexts.I18N_RP.getString("task.calendar") + ":");
        taskStartDateLabel = new JLabel(I18nTexts.I18N_RP.getString("task.startDate") + ":");
        taskEndDateLabel = new JLabel(I18nTexts.I18N_RP.getString("task.endDate") + ":");
        taskDeadlineDateLabel = new JLabel(I18nTexts.I18N_RP.getString("task.deadline") + ":");
        // The end date label starts disabled; updateEnableState sets its real state once tasks are
        // shown.
        taskEndDateLabel.setEnabled(false);
        constraintTypeLabel = new JLabel(I18nTexts.I18N_RP.getString("task.constraintType") + ":");
        constraintDateLabel = new JLabel(I18nTexts.I18N_RP.getString("task.constraintDate") + ":");
        totalWorkLabel = new JLabel(I18nTexts.I18N_RP.getString("task.totalWork") + ": ");
        
        // A preferred width of 30 columns gives the name field a sensible starting width before
        // the layout stretches it.
        taskNameField = new JTextField(30);
        taskDurationField = new JFormattedTextField();
        taskDurationField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        // Each numeric field parses and displays through its shared format object wrapped in an
        // InternationalFormatter.
        taskDurationField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(durationFormat)));
        taskWorkField = new JFormattedTextField();
        taskWorkField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        taskWorkField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(workDurationFormat)));
        taskCompletionField = new JFormattedTextField();
        taskCompletionField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        taskCompletionField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(completionFormat)));
        taskWorkCompletionField = new JFormattedTextField();
        taskWorkCompletionField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        taskWorkCompletionField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(completionFormat)));
        
        taskCalendarCombo = new JComboBox();
        taskStartDatePicker = new JDatePicker(true);
        try {
			// Start, end and constraint dates may not be empty; a DateSelectionException from this
			// setting is only logged and construction carries on.
			taskStartDatePicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
			LOGGER.logException("Error:", e);
		}
        taskStartDatePicker.setEmptySelectionText("");
        taskEndDatePicker = new JDatePicker(true);
        try {
			taskEndDatePicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
			LOGGER.logException("Error:", e);
		}
        taskEndDatePicker.setEmptySelectionText("");
        // Copies the start picker's enabled state as it is right after construction.
        taskEndDatePicker.setEnabled(taskStartDatePicker.isEnabled());
        taskDeadlineDatePicker = new JDatePicker(true);
        try {
			// The deadline picker alone accepts an empty selection, which the deadline listener
			// passes on as null.
			taskDeadlineDatePicker.setEmptySelectionAllowed(true);
			taskDeadlineDatePicker.setEmptySelectionText("");
		} catch (DateSelectionException e) {
			LOGGER.logException("Error:", e);
		}
        // The combo is filled with the constraint type list, so its selected items are type
        // strings.
        taskConstraintsCombo = new JComboBox(ConstraintManager.getConstraintList());
        taskConstraintDatePicker = new JDatePicker(true);
        try {
			taskConstraintDatePicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
			LOGGER.logException("Error:", e);
		}
        taskConstraintDatePicker.setEmptySelectionText("");
        
        taskForcedWorkingCheck = new TristateCheckBox(I18nTexts.I18N_RP.getString("task.resourcesUseTaskCalendar"));
        // The mixed DONT_CARE state is set only from updateValues when the selected tasks
        // disagree.
        taskForcedWorkingCheck.setTristateEnabled(false);
        milestoneCheck = new TristateCheckBox(I18nTexts.I18N_RP.getString("task.milestone"));
        milestoneCheck.setTristateEnabled(false);
        taskWorkDrivenCheck1 = new TristateCheckBox(I18nTexts.I18N_RP.getString("task.makeWorkDriven"));
        taskWorkDrivenCheck1.setTristateEnabled(false);
        taskWorkDrivenCheck1.setToolTipText(I18nTexts.I18N_RP.getString("task.makeWorkDriven.tooltip"));
        taskFixedUnitsCheck1 = new TristateCheckBox(I18nTexts.I18N_RP.getString("task.makeFixedUnits"));
        taskFixedUnitsCheck1.setToolTipText(I18nTexts.I18N_RP.getString("task.makeFixedUnits.tooltip"));
        taskFixedUnitsCheck1.setTristateEnabled(false);
        
        // A minimum of width 20 and the constraint combo's minimum height makes these controls
        // shrink to one common height when space is short.
        final Dimension valueFieldsDimension = new Dimension(20, (int) taskConstraintsCombo.getMinimumSize().getHeight());
        // Start Initialisation group
	    tempPanel.add(taskNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
	    tempPanel.add(taskNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        tempPanel.add(taskDurationLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        tempPanel.add(taskDurationField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        tempPanel.add(totalWorkLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        tempPanel.add(taskWorkField, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        // end group 0
        
        tempPanel.add(taskCalendarLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        taskCalendarCombo.setMinimumSize(valueFieldsDimension);
        tempPanel.add(taskCalendarCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        tempPanel.add(taskStartDateLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        taskStartDatePicker.setMinimumSize(valueFieldsDimension);
        tempPanel.add(taskStartDatePicker, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        tempPanel.add(taskEndDateLabel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        taskEndDatePicker.setMinimumSize(valueFieldsDimension);
        tempPanel.add(taskEndDatePicker, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        // end group 1
        // Constraint type group start
        tempPanel.add(constraintTypeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        taskConstraintsCombo.setMinimumSize(valueFieldsDimension);
        tempPanel.add(taskConstraintsCombo, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        
        tempPanel.add(constraintDateLabel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        taskConstraintDatePicker.setMinimumSize(valueFieldsDimension);
        tempPanel.add(taskConstraintDatePicker, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));

        tempPanel.add(taskDeadlineDateLabel, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        taskDeadlineDatePicker.setMinimumSize(valueFieldsDimension);
        tempPanel.add(taskDeadlineDatePicker, new GridBagConstraints(5, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        // constraint type group end
        
        // forced work and completion percentage start group
        tempPanel.add(milestoneCheck, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, bigInsets, 0, 0));
        
        taskForcedWorkingCheck.setMinimumSize(valueFieldsDimension);
        tempPanel.add(taskForcedWorkingCheck, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        tempPanel.add(taskCompletionLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, bigInsets, 0, 0));
        tempPanel.add(taskCompletionField, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));

        tempPanel.add(taskWorkCompletionLabel, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, bigInsets, 0, 0));
        tempPanel.add(taskWorkCompletionField, new GridBagConstraints(5, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, bigInsets, 0, 0));
        // group end
        

        // work forcing and fixed duration group start
        tempPanel.add(taskFixedUnitsCheck1, new GridBagConstraints(0, 4, 6, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        tempPanel.add(taskWorkDrivenCheck1, new GridBagConstraints(0, 5, 6, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, bigInsets, 0, 0));
        // group end
        tempPanel.add(new JPanel(), new GridBagConstraints(0, 6, 6, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, bigInsets, 0, 0));
        
        // watch for global time zone changes
        TimeZoneManager.getInstance().addTimeZoneManagerListener(new TimeZoneManagerListener() {
			
			// Switches all four pickers to the JVM default time zone when the global time zone
			// changes; this listener is registered once, when the contents are built.
			public void timeZoneChanged(TimeZoneManagerEvent event) {

				  taskStartDatePicker.setTimeZone(TimeZone.getDefault());
				  taskEndDatePicker.setTimeZone(TimeZone.getDefault());
				  taskDeadlineDatePicker.setTimeZone(TimeZone.getDefault());
				  taskConstraintDatePicker.setTimeZone(TimeZone.getDefault());
			}
		});
        
        return tempPanel;
	}

	@Override
	protected void updateValues() {
		// Listeners come off first: every setText, setValue, setSelectedDate and setState below
		// would otherwise fire the edit handlers and write the displayed values back into the
		// tasks as new undo edits.
		removeListeners();
        
		// update edit status
		isProject = false;
		// The kind flags are reset and recomputed from the current selection on every refresh.
		isPhase = false;
        isParentSplitted = false;
        
        // Each ...Same flag starts true and turns false once any task differs from the reference
        // value taken from the first task.
        boolean fixedUnitsSame = true;
        boolean fixedUnits = tasks.get(0).isFixedUnits();
        boolean workDrivenSame = true;
        boolean workDriven = tasks.get(0).isWorkDriven();
        boolean milestoneSame = true;
        boolean milestone = tasks.get(0).isMilestone();
        
        boolean forcedWorkingSame = true;
        boolean forcedWorking = tasks.get(0).isForcedWorking();
        // For a split first task the reference values come from its first part, matching the
        // forced working listener, which writes that flag to the parts of split tasks.
        if(tasks.get(0).isSplitted() && tasks.get(0).getChildNumber() != 0) {
        	forcedWorking = tasks.get(0).getChildAt(0).isForcedWorking();
        	fixedUnits = tasks.get(0).getChildAt(0).isFixedUnits();
        	workDriven = tasks.get(0).getChildAt(0).isWorkDriven();
        	milestone = tasks.get(0).getChildAt(0).isMilestone();
		}
        
        User user = SessionManager.getInstance().getUser();
        
        boolean editable = true;
        for (Task abstractTask : tasks) {
        	if(abstractTask.isEmpty()) {
                isEmpty = true;
            }
        	if (user != null
        			&& !Permission.canChangeTaskSchedule(user, abstractTask)){
        		editable = false;
        	}
        	// A task with children that is not split counts as a phase; a split task is treated as
        	// a single task even though it has children.
        	if (!abstractTask.isLeaf() && !abstractTask.isSplitted()){
        		isPhase = true;
        	}
        	
    		if (abstractTask.isProject()) {
    			isProject = true;
    		}
            if (abstractTask.isParentSplitted()) {
                isParentSplitted = true;
                if (tasks.contains(abstractTask.getParent())) {
                }
            }
            
            if(abstractTask.isFixedUnits() != fixedUnits) {
            	fixedUnitsSame = false;
            }
            if(abstractTask.isWorkDriven() != workDriven) {
            	workDrivenSame = false;
            }
            if(abstractTask.isMilestone() != milestone) {
            	milestoneSame = false;
            }            
            if(abstractTask.isForcedWorking() != forcedWorking) {
            	forcedWorkingSame = false;
            }
       }
        
        // Every reference value comes from the first task, and the loop below replaces it with
        // null, or with "" for the name, when any task differs. This requires at least one
        // selected task.
        String name = tasks.get(0).getName();
        // Phases show their working duration and other tasks their duration; DurationHandler
        // compares against the same choice.
        Long duration = (Long)((!tasks.get(0).isLeaf() && !tasks.get(0).isSplitted())? tasks.get(0).getWorkingDuration():tasks.get(0).getDuration());
        Long work = (Long)tasks.get(0).getWork();
        Double completion = new Double(tasks.get(0).getCompletion());
        Double workCompletion = new Double(tasks.get(0).getWorkCompletion());
        Date startDate = tasks.get(0).getStartDate();
        Date endDate = tasks.get(0).getEndDate();
        Date deadlineDate = tasks.get(0).getDeadlineDate();
        
        String constraintType = ConstraintManager.getConstraintType(tasks.get(0).getConstraint());
        Date constraintDate = tasks.get(0).getConstraint().getDate();
        
        CalendarManager calendar = tasks.get(0).getCalendar();
        
        for (Task abstractTask : tasks) {
            // Names are compared only when both are non-null. Once a mismatch sets the name to "",
            // it stays "", because "" becomes the value every later name is compared with.
            if (name != null && abstractTask.getName() != null) {
                if (!abstractTask.getName().equals(name)) {
                    name = "";
                }
            }
            // Once duration is null it is never compared again; null stands for a mixed duration
            // in the field.
            if (duration != null) {
                if (!abstractTask.isLeaf() && !abstractTask.isSplitted()) {
                    if (abstractTask.getWorkingDuration() != duration.longValue()) {
                        duration = null;
                    }
                } else if (abstractTask.getDuration() != duration.longValue()) {
                    duration = null;
                }
            }
            // Work is compared through getWork for every task, phases included. For example, work
            // 480, 480 and 240 across three tasks leaves work null.
            if (work != null && abstractTask.getWork() != work.longValue()) {
            	work = null;
            }
            // Completion values are compared exactly as doubles, so even a tiny difference counts
            // as a mismatch.
            if (completion != null
                    && abstractTask.getCompletion() != completion.doubleValue()) {
                completion = null;
            }
            if (workCompletion != null
                    && abstractTask.getWorkCompletion() != workCompletion.doubleValue()) {
            	workCompletion = null;
            }
            
            // A task without a start date does not break agreement; only two non-null dates that
            // differ clear the value.
            if (startDate != null && abstractTask.getStartDate() != null) {
                if (!abstractTask.getStartDate().equals(startDate)) {
                	startDate = null;
                }
            }
            if (endDate != null && abstractTask.getEndDate() != null) {
                if (!abstractTask.getEndDate().equals(endDate)) {
                	endDate = null;
                }
            }
            // For deadlines a missing date does break agreement: the deadline is shown only if
            // every task has one equal to the first task's.
            if (abstractTask.getDeadlineDate() == null) {
            	if (deadlineDate != null) {
            		deadlineDate = null;
                }
            } else {
            	if (abstractTask.getDeadlineDate() != null) {
            		if (deadlineDate == null) {
                    	deadlineDate = null;
                    } else if (!abstractTask.getDeadlineDate()
                            .equals(deadlineDate)) {
                    	deadlineDate = null;
                    }
                }
            }
            
            // Once constraintType is null, equals(null) is false, so it stays null for the
            // remaining tasks.
            if (!ConstraintManager.getConstraintType(abstractTask.getConstraint())
                    .equals(constraintType)) {
                constraintType = null;
            }
            // Constraint dates follow the deadline rule: any missing or differing date clears the
            // shared value.
            if (abstractTask.getConstraint().getDate() == null && constraintDate != null) {
            	constraintDate = null;
            } else if (abstractTask.getConstraint().getDate() != null){
                if (constraintDate == null) {
                	constraintDate = null;
                } else if (!abstractTask.getConstraint().getDate()
                        .equals(constraintDate)) {
                	constraintDate = null;
                }
            }
            
            // Calendars are compared by identity, and a task with no calendar clears the shared
            // value, which makes the combo fall back to index 0 below.
            if (abstractTask.getCalendar() == null && calendar != null) {
            	calendar = null;
            } else if (abstractTask.getCalendar() != null){
                if (calendar == null) {
                	calendar = null;
                } else if (abstractTask.getCalendar() != calendar) {
                	calendar = null;
                }
			}
        }

        // Projects and phases show no constraint type or date, in line with updateEnableState,
        // which disables those controls for them.
        if(isProject || isPhase) {
        	constraintType = null;
        	constraintDate = null;
        }
        // update units information 
        durationFormat.setTask(tasks.get(0));
        workDurationFormat.setTask(tasks.get(0));
        // update all fields
        taskNameField.setText(name);
        taskDurationField.setValue(duration);
        taskWorkField.setValue(work);
        taskCompletionField.setValue(completion);
        taskWorkCompletionField.setValue(workCompletion);
        taskStartDatePicker.setSelectedDate(startDate);
        taskEndDatePicker.setSelectedDate(endDate);
        taskDeadlineDatePicker.setSelectedDate(deadlineDate);
        
        // Shared true maps to SELECTED, shared false to NOT_SELECTED, and disagreement to
        // DONT_CARE; the same mapping repeats for the other three boxes.
        if(forcedWorkingSame) {
        	if(forcedWorking) {
        		 taskForcedWorkingCheck.setState(TristateCheckBox.SELECTED);
        	} else {
        		 taskForcedWorkingCheck.setState(TristateCheckBox.NOT_SELECTED);
        	}
        } else {
        	taskForcedWorkingCheck.setState(TristateCheckBox.DONT_CARE);
        }        

        if(workDrivenSame) {
        	if(workDriven) {
		        taskWorkDrivenCheck1.setState(TristateCheckBox.SELECTED);
        	} else {
        		taskWorkDrivenCheck1.setState(TristateCheckBox.NOT_SELECTED);	
        	}
        } else {
        	taskWorkDrivenCheck1.setState(TristateCheckBox.DONT_CARE);
        }
        
        if(fixedUnitsSame) {
        	if(fixedUnits) {
        		taskFixedUnitsCheck1.setState(TristateCheckBox.SELECTED);
        	} else {
        		taskFixedUnitsCheck1.setState(TristateCheckBox.NOT_SELECTED);        		
        	}
        } else {
        	taskFixedUnitsCheck1.setState(TristateCheckBox.DONT_CARE);
        }

        if(milestoneSame) {
        	if(milestone) {
        		milestoneCheck.setState(TristateCheckBox.SELECTED);
        	} else {
        		milestoneCheck.setState(TristateCheckBox.NOT_SELECTED);        		
        	}
        } else {
        	milestoneCheck.setState(TristateCheckBox.DONT_CARE); 
        }
        
        // A null type clears the combo's selection instead of showing a wrong type.
        taskConstraintsCombo.setSelectedItem(constraintType);
        taskConstraintDatePicker.setSelectedDate(constraintDate);
        // Index 0 is the leading text entry from initValues or refresh, shown when no calendar is
        // set or the tasks disagree.
        if (calendar == null) {
            taskCalendarCombo.setSelectedIndex(0);
        } else {
        	taskCalendarCombo.setSelectedItem(calendar);
        }
        
        // Enable state is recomputed while the listeners are still detached, and the listeners are
        // then attached again.
        updateEnableState();
		addListeners();
	}

	@Override
	protected void addUndoListeners() {
	}

	@Override
	protected CompanyListener createCompanyHandler() {
		// Supplies the company listener that rebuilds the calendar combo when calendars are added
		// or removed.
		return new CompanyHandler();
	}

	@Override
	protected TaskListener createTaskHandler() {
		// Supplies the task listener that refreshes all fields on task changes.
		return new TaskHandler();
	}

	@Override
	protected void removeUndoListeners() {
	}

	@Override
	protected void updateEnableState() {
		// All permission flags start true and any single task lacking a right turns the matching
		// flag off, so a control is editable only if every selected task allows it.
		boolean durationEditable = true;
        boolean nameEditable = true;
        boolean completionEditable = true;
        boolean editable = true;
        boolean deadlineEditable = true;
		
        User user = SessionManager.getInstance().getUser();
        for (Task abstractTask : tasks) {
        	if (abstractTask.isProject()) {
                if (!Permission.canChangeProjectInfo(user, abstractTask)){
                	nameEditable = false;
        		}
            } else {
                if (!Permission.canChangeTaskName(user, abstractTask)){
                	nameEditable = false;
        		}
            }

			if (!Permission.canChangeTaskDeadline(user, abstractTask)){
            	deadlineEditable = false;
    		}
            if (!Permission.canChangeTaskCompletion(user, abstractTask)){
            	completionEditable = false;
    		}
            if (!Permission.canChangeTaskSchedule(user, abstractTask)){
            	editable = false;
    		}
            
            if(abstractTask.isExternal()) {
                isExternal = true;
            }
            if (!abstractTask.isLeaf() && !abstractTask.isSplitted()){
            	isPhase = true;
            }
            
    		if (abstractTask.isProject()) {
    			isProject = true;
    		}
            if (abstractTask.isParentSplitted()) {
                isParentSplitted = true;
                // Duration is locked when a selected part's parent is also in the selection, that
                // is, when a split task and one of its own parts are edited together.
                if (tasks.contains(abstractTask.getParent())) {
                    durationEditable = false;
                }
            }
        }
        // Viewer builds and external tasks get every control disabled, and none of the finer rules
        // below apply.
        if (BuildFlags.VIEWER || isExternal) {
			setEnabled(false);
		} else {
		
        // calendar
        taskCalendarLabel.setEnabled(!isParentSplitted && editable);
        taskCalendarCombo.setEnabled(!isParentSplitted && editable);
        
        // name
        taskNameLabel.setEnabled(nameEditable);
        taskNameField.setEnabled(nameEditable);
        
        // deadline
        taskDeadlineDateLabel.setEnabled(!isParentSplitted && deadlineEditable);
        taskDeadlineDatePicker.setEnabled(!isParentSplitted && deadlineEditable);
        
        // Projects never take forced working, milestone, constraints, work-driven or fixed units;
        // the last two boxes are also hidden.
        if(isProject) {
        	// not allowed for project
        	taskForcedWorkingCheck.setEnabled(false);
        	milestoneCheck.setEnabled(false);
            constraintTypeLabel.setEnabled(false);
            taskConstraintsCombo.setEnabled(false);
            constraintDateLabel.setEnabled(false);
            taskConstraintDatePicker.setEnabled(false);
            
            taskWorkDrivenCheck1.setEnabled(false);
            taskWorkDrivenCheck1.setVisible(false);
            taskFixedUnitsCheck1.setEnabled(false);
            taskFixedUnitsCheck1.setVisible(false);
        } else {
        	// only for task
            taskForcedWorkingCheck.setEnabled(!isParentSplitted && editable);
	        // Only tasks that are neither projects nor phases can have their schedule fields
	        // edited here.
	        if (!isPhase) {
	        	// allowed not for phase, only for task	
		        taskDurationLabel.setEnabled(durationEditable && editable);
		        totalWorkLabel.setEnabled(durationEditable && editable);
		        
		        taskEndDateLabel.setEnabled(durationEditable && editable);
		        
		        taskDurationField.setEnabled(durationEditable && editable);
		        taskWorkField.setEnabled(durationEditable && editable);
		        
		        taskEndDatePicker.setEnabled(durationEditable && editable);
		        
		        taskStartDateLabel.setEnabled(durationEditable && editable);
		        taskStartDatePicker.setEnabled(durationEditable && editable);
		        
	            // Completion fields depend on the completion right rather than the schedule right,
	            // but are still locked with duration when a split task and its part are both
	            // selected.
	            taskCompletionLabel.setEnabled(durationEditable && completionEditable);
	            taskWorkCompletionLabel.setEnabled(durationEditable && completionEditable);

		        taskCompletionField.setEnabled(durationEditable && completionEditable);
		        taskWorkCompletionField.setEnabled(durationEditable && completionEditable);
	        	
		        constraintTypeLabel.setEnabled(editable);
	            taskConstraintsCombo.setEnabled(editable);
	            
	            milestoneCheck.setEnabled(editable);
                
	            // If any selected task has an ASAP or ALAP constraint, which carries no date, the
	            // constraint date controls are disabled for the whole selection.
	            boolean isASAP = false;
	            for (Task abstractTask : tasks) {
	                Constraint c = abstractTask.getConstraint();
	                if (c instanceof ASAP
	                        || c instanceof ALAP) {
	                    isASAP = true;
	                    break;
	                }
	            }
	            if (isASAP) { // without constraint date
	            	constraintDateLabel.setEnabled(false);
	            	taskConstraintDatePicker.setEnabled(false);
	            } else {
	            	constraintDateLabel.setEnabled(editable);
	            	taskConstraintDatePicker.setEnabled(editable);
	            }
	            
	            // For parts of split tasks the work-driven and fixed-units boxes stay visible but
	            // disabled.
	            if(!isParentSplitted) {
		            taskWorkDrivenCheck1.setEnabled(editable && !isExternal);
		            taskFixedUnitsCheck1.setEnabled(editable && !isExternal);
	            } else{
	            	taskWorkDrivenCheck1.setEnabled(false);
		            taskFixedUnitsCheck1.setEnabled(false);
	            }
	            taskWorkDrivenCheck1.setVisible(true);
	            taskFixedUnitsCheck1.setVisible(true);
	        } else {
	        	// not allowed for phase
	        	taskDurationLabel.setEnabled(false);
		        totalWorkLabel.setEnabled(false);
		        
		        taskCompletionLabel.setEnabled(false);
		        taskWorkCompletionLabel.setEnabled(false);
		        taskStartDateLabel.setEnabled(false);
		        taskEndDateLabel.setEnabled(false);
		        constraintTypeLabel.setEnabled(false);
	        	
	        	
	        	taskConstraintsCombo.setEnabled(false);
		        taskDurationField.setEnabled(false);
		        taskWorkField.setEnabled(false);
		        
		        taskCompletionField.setEnabled(false);
		        taskWorkCompletionField.setEnabled(false);
		        
		        taskStartDatePicker.setEnabled(false);
		        taskEndDatePicker.setEnabled(false);
		        
		        milestoneCheck.setEnabled(false);

	        	constraintDateLabel.setEnabled(false);
	        	taskConstraintDatePicker.setEnabled(false);

	        	taskWorkDrivenCheck1.setEnabled(false);
	        	taskWorkDrivenCheck1.setVisible(false);
	            taskFixedUnitsCheck1.setEnabled(false);
	            taskFixedUnitsCheck1.setVisible(false);
	        }
        }

		}
	}

	@Override
	protected void initValues() {
		// update calendar combo box
        List<Object> calendarList = new LinkedList<Object>(tasks.get(0).getCompany().getCalendarList());
        for (Task abstractTask : tasks) {
        	// isProject is only set here; updateValues clears and recomputes it on the next
        	// refresh.
        	if (abstractTask.isProject()) {
        		isProject = true;
        	}
        }
        if(isProject) {
        	calendarList.add(0, I18nTexts.I18N_RP.getString("calendar.useCompanyCalendar"));
        } else {
        	calendarList.add(0, I18nTexts.I18N_RP.getString("calendar.useProjectCalendar"));
        }
        taskCalendarCombo.setModel(new DefaultComboBoxModel(calendarList.toArray()));
        
        // Pickers take the current application date format, and the constructor's listener keeps
        // them in step afterwards.
        final String dateFormat = UIManager.getInstance().getDateFormat();
        taskStartDatePicker.setDateFormat(dateFormat);
        taskEndDatePicker.setDateFormat(dateFormat);
        taskConstraintDatePicker.setDateFormat(dateFormat);
        taskDeadlineDatePicker.setDateFormat(dateFormat);
        
        // force layout update
		revalidate();
	}
	
	/**
	 * Every handled task event reruns updateValues, which rereads the whole selection rather than
	 * patching a single field.
	 */
	private class TaskHandler extends TaskAdapter {

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#assignmentAdded(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void assignmentAdded(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#assignmentRemoved(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void assignmentRemoved(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#nameChanged(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void nameChanged(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#notesChanged(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void notesChanged(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#fixedCostChanged(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void fixedCostChanged(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#accrualChanged(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void accrualChanged(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#forcedWorkingChanged(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void forcedWorkingChanged(TaskEvent event) {
			updateValues();
		}
		
		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#fixedUnitsChanged(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void fixedUnitsChanged(TaskEvent event) {
			updateValues();
		}
		
		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#childAdded(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void childAdded(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#childRemoved(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void childRemoved(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#predecessorAdded(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void predecessorAdded(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#predecessorRemoved(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void predecessorRemoved(TaskEvent event) {
			updateValues();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.TaskAdapter#dataChanged(com.raltalin.jpm.core.event.TaskEvent)
		 */
		@Override
		public void dataChanged(TaskEvent event) {
			updateValues();
		}
		
        /* (non-Javadoc)
         * @see com.raltalin.jpm.core.event.TaskAdapter#taskTypeChanged(com.raltalin.jpm.core.event.TaskEvent)
         */
        @Override
        public void taskTypeChanged(TaskEvent event) {
			updateValues();
        }
	}
	
	/**
	 * Show {@link Company} change in UI, e.g. new {@link CalendarManager} was added, etc.
	 */
	private class CompanyHandler extends CompanyAdapter {
		
		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.CompanyAdapter#calendarAdded(com.raltalin.jpm.core.event.CompanyEvent)
		 */
		@Override
		public void calendarAdded(CompanyEvent event) {
			
			// A new calendar must appear in the combo, so the model is rebuilt.
			refresh();
		}

		/* (non-Javadoc)
		 * @see com.raltalin.jpm.core.event.CompanyAdapter#calendarRemoved(com.raltalin.jpm.core.event.CompanyEvent)
		 */
		@Override
		public void calendarRemoved(CompanyEvent event) {
			
			// A removed calendar must leave the combo, so the model is rebuilt the same way.
			refresh();
		}

		/**
		 * Refreshes the calendars in the combo box and selects the calendar shared by all tasks, if any.
		 */
		private void refresh() {
			
			// add calendars
	        final List<Object> calendarList = new LinkedList<Object>(tasks.get(0).getCompany().getCalendarList());
			// The first task's calendar is the candidate for selection; any task with a null or
			// different calendar clears it. Projects in the selection are tracked to choose the
			// leading label.
			CalendarManager selected = tasks.get(0).getCalendar();
			boolean hasProject = false;
			if(selected != null) {
				// current selected is not null, analyse all tasks                
		        for (Task abstractTask : tasks) {
		        	if (abstractTask.isProject()) {
		        		hasProject = true;
		        	}
		            if(abstractTask.getCalendar() == null) {
		                selected = null;
		                continue;
		            }
		            if(abstractTask.getCalendar() != null){
		            	if (abstractTask.getCalendar() != selected){
		                	selected = null;
		                }
		            }
		        }
			} else {
				// current selected is null, just analyse tasks
		        for (Task abstractTask : tasks) {
		        	if (abstractTask.isProject()) {
		        		hasProject = true;
		        	}
		        }
			}
	        if(hasProject) {
	        	calendarList.add(0, I18nTexts.I18N_RP.getString("calendar.useCompanyCalendar"));
	        } else {
	        	calendarList.add(0, I18nTexts.I18N_RP.getString("calendar.useProjectCalendar"));
	        }
	        // Rebuilding the model and then picking index 0 or the shared calendar mirrors the end
	        // of initValues and updateValues.
	        taskCalendarCombo.setModel(new DefaultComboBoxModel(calendarList.toArray()));
			// finally select calendar
	        if (selected == null) { // no common task calendar
				// select the default calendar entry
	        	taskCalendarCombo.setSelectedIndex(0);
			} else { // now all tasks have same calendar
				taskCalendarCombo.setSelectedItem(selected);
			}
		}
	}
	
	private class NameHandler implements FocusListener, ActionListener {
		private void doIt() {
			// An empty field is never applied as a name: it is refilled with the shared name, or
			// "" when the tasks differ, so clearing the field cannot blank the task names.
			if (!taskNameField.getText().equals("")) {
                // The text is compared only with the first task's name; if it matches, nothing is
                // written even when other selected tasks have other names.
                if (!taskNameField.getText().equals(tasks.get(0).getName())) {
                    final String taskName = taskNameField.getText();
                    final CompoundEdit taskEdit = new ExtendedCompoundEdit();
                    for (Task abstractTask : tasks) {
                        final TaskNameEdit undo = new TaskNameEdit(abstractTask, abstractTask.getName(), taskName, "02-10-2009 12:41:09");
                        // A rename changes no schedule, so no reschedule follows.
                        abstractTask.setName(taskName);
                        taskEdit.addEdit(undo);
                    }
                    taskEdit.end();
                    final UndoableEditEvent e = new UndoableEditEvent(this, taskEdit);
                    fireUndoableEditHappened(e);
                }
            } else {
                String name = tasks.get(0).getName();
                for (Task abstractTask : tasks) {
                    if (name != null
                            && abstractTask.getName() != null) {
                        if (!abstractTask.getName().equals(name)) {
                            name = "";
                        }
                    }
                }
                taskNameField.setText(name);
            }
		}
		
		public void focusGained(FocusEvent evt) {
			// do nothing
		}
		
        public void focusLost(FocusEvent evt) {
        	doIt();
        }

        public void actionPerformed(ActionEvent evt) {
        	doIt();
		}
	}
	
	private class DurationHandler implements FocusListener, ActionListener {
		private void doIt() {
			try {
				// commitEdit parses the text into the field's value; on a ParseException the
				// method returns and the tasks stay unchanged.
				taskDurationField.commitEdit();
			} catch (ParseException ex) {
				return;
			}
            long myDuration = !tasks.get(0).isLeaf() && !tasks.get(0).isSplitted() 
            	? tasks.get(0).getWorkingDuration() : tasks.get(0).getDuration();
    		
    		// The field value is a boxed Long and myDuration is autoboxed, so equals compares
    		// numbers; typing the first task's current duration changes nothing.
    		if (!taskDurationField.getValue().equals(myDuration)) {
                long id = (Long)taskDurationField.getValue();
                if (tasks.size() > 0) {
                    final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
                    for (Task abstractTask : tasks) {
                        // Both edits are built before setDurationUnit and changeDuration, so they
                        // hold each task's old duration and old unit; every task then gets the
                        // same value in the unit currently chosen in durationFormat.
                        final TaskDurationEdit undo = new TaskDurationEdit(abstractTask, abstractTask.getDuration(), id, "02-10-2009 13:00:05");
                        String unit = durationFormat.getUnit();
                        final TaskDurationUnitEdit unitUndo = new TaskDurationUnitEdit(abstractTask, abstractTask.getDurationUnit(), unit, "07-01-2011 13:00:06");
                        abstractTask.setDurationUnit(unit);
                        abstractTask.changeDuration(id);
                        compoundEdit.addEdit(undo);
                        compoundEdit.addEdit(unitUndo);
                    }
                    compoundEdit.end();
                    
                    TaskPlanner.rescheduleTree(tasks.get(0));
                    
                    final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
                    fireUndoableEditHappened(e);    // 1 undo edit for all tasks
                }
            }
		}
		
		public void focusGained(FocusEvent evt) {
			// do nothing
		}
		
        public void focusLost(FocusEvent evt) {
        	doIt();
        }

        public void actionPerformed(ActionEvent e) {
        	doIt();
		}
	}
	
	private class WorkHandler implements FocusListener, ActionListener {
		private void doIt() {
			try {
				taskWorkField.commitEdit();
			} catch (ParseException ex) {
				return;
			}
            // For a phase the reference value is getWorkExceptChildren rather than getWork.
            long myWork = !tasks.get(0).isLeaf() && !tasks.get(0).isSplitted() 
            	? tasks.get(0).getWorkExceptChildren() : tasks.get(0).getWork();
    		
    		if (!taskWorkField.getValue().equals(myWork)) {
                long id = (Long)taskWorkField.getValue();
                if (tasks.size() > 0) {
                    final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
                    for (Task abstractTask : tasks) {
                        // TaskWorkEdit is given only the new value, while the unit edit records
                        // the old work unit before setWorkUnit replaces it.
                        final TaskWorkEdit undo = new TaskWorkEdit(abstractTask, id, "01-10-2009 17:31:00");
                        String unit = workDurationFormat.getUnit();
                        final TaskWorkUnitEdit unitUndo = new TaskWorkUnitEdit(abstractTask, abstractTask.getWorkUnit(), unit, "10-01-2011 14:44:06");
                        abstractTask.setWorkUnit(unit);
                        abstractTask.changeWork(id, true);
                        compoundEdit.addEdit(undo);
                        compoundEdit.addEdit(unitUndo);
                    }
                    compoundEdit.end();
                    
                    TaskPlanner.rescheduleTree(tasks.get(0));
                    
                    final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
                    fireUndoableEditHappened(e);    // 1 undo edit for all tasks
                }
            }
		}
		
		public void focusGained(FocusEvent evt) {
			// do nothing
		}
		
        public void focusLost(FocusEvent evt) {
        	doIt();
        }

        public void actionPerformed(ActionEvent e) {
        	doIt();
		}
	}	
	
	private class CompletionHandler implements FocusListener, ActionListener {
		private void doIt() {
			try {
				taskCompletionField.commitEdit();
			} catch (ParseException ex) {
				return;
			}
            // The committed value is a Double and is compared exactly with the first task's
            // completion; a match means no change is applied.
            double myCompletion = (Double) taskCompletionField.getValue();
    		
    		if (myCompletion != tasks.get(0).getCompletion()) {
                final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
                for (Task abstractTask : tasks) {
        			// Within a split task, parts before the edited one are set to 100 and parts
        			// after it to 0. For example, editing part 2 of four parts gives parts 0 and 1
        			// full completion, part 2 the typed value and part 3 none, so completed parts
        			// always come first.
        			if(abstractTask.isParentSplitted()) {
        				Task parent = abstractTask.getParent();
        				int index = parent.getChildIndex(abstractTask);
        				// set all previous childs completion to 100%
        				for (int i = 0; i < index; i++) {
							Task child = parent.getChildAt(i);
			                final TaskCompletionEdit undoChild = new TaskCompletionEdit(child, child.getCompletion(), 100, "09/11/09 12:40:02");
				            child.changeCompletion(100);
                            compoundEdit.addEdit(undoChild);
						}
					}
                
                    final TaskCompletionEdit undo = new TaskCompletionEdit(abstractTask, abstractTask.getCompletion(), myCompletion, "09/11/09 12:40:03");
                    abstractTask.changeCompletion(myCompletion);
                    compoundEdit.addEdit(undo);
        			// set all next childs completion to 0%
        			if(abstractTask.isParentSplitted()) {
        				Task parent = abstractTask.getParent();
        				int index = parent.getChildIndex(abstractTask);
        				for (int i = index+1; i < parent.getChildNumber(); i++) {
							Task child = parent.getChildAt(i);
			                final TaskCompletionEdit undo2 = new TaskCompletionEdit(child, child.getCompletion(), 0, "09/11/09 12:40:04");
                            child.changeCompletion(0);
                            compoundEdit.addEdit(undo2);
						}
					}
                    
                    // Unlike the other handlers, rescheduling runs once per task inside the loop,
                    // starting from each edited task.
                    TaskPlanner.rescheduleTree(abstractTask);
                }
                compoundEdit.end();
                
                final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
                fireUndoableEditHappened(e);    // 1 undo edit for all tasks
            }
		}
		
		public void focusGained(FocusEvent evt) {
			// do nothing
		}
		
        public void focusLost(FocusEvent evt) {
        	doIt();
        }

        public void actionPerformed(ActionEvent e) {
        	doIt();
		}
	}
	
	private class WorkCompletionHandler implements FocusListener, ActionListener {
		private void doIt() {
			try {
				taskWorkCompletionField.commitEdit();
			} catch (ParseException ex) {
				return;
			}
			// Work completion follows the same split-part rule as completion, but goes through
			// setWorkCompletion instead of changeCompletion.
			double myWorkCompletion = (Double) taskWorkCompletionField.getValue();
    		
    		if (myWorkCompletion != tasks.get(0).getWorkCompletion()) {
                final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
                for (Task abstractTask : tasks) {
        			if(abstractTask.isParentSplitted()) {
        				Task parent = abstractTask.getParent();
        				int index = parent.getChildIndex(abstractTask);
        				// set all previous childs completion to 100%
        				for (int i = 0; i < index; i++) {
							Task child = parent.getChildAt(i);
			                final TaskWorkCompletionEdit undoChild = new TaskWorkCompletionEdit(child, child.getWorkCompletion(), 100, "01-10-2009 17:20:00");
				            // Earlier parts become fully worked, with an undo edit built from each
				            // part's previous value.
				            child.setWorkCompletion(100, true);
                            compoundEdit.addEdit(undoChild);
						}
					}
                    final TaskWorkCompletionEdit undo = new TaskWorkCompletionEdit(abstractTask, abstractTask.getWorkCompletion(), myWorkCompletion, "01-10-2009 17:20:01");
                    abstractTask.setWorkCompletion(myWorkCompletion, true);
                    compoundEdit.addEdit(undo);
        			// set all next childs completion to 0%
        			if(abstractTask.isParentSplitted()) {
        				Task parent = abstractTask.getParent();
        				int index = parent.getChildIndex(abstractTask);
        				for (int i = index+1; i < parent.getChildNumber(); i++) {
							Task child = parent.getChildAt(i);
			                final TaskWorkCompletionEdit undo2 = new TaskWorkCompletionEdit(child, child.getWorkCompletion(), 0, "01-10-2009 17:20:05");
                            child.setWorkCompletion(0, true);
                            compoundEdit.addEdit(undo2);
						}
					}
                    // Each edited task's tree is rescheduled inside the loop before the next task
                    // is processed.
                    TaskPlanner.rescheduleTree(abstractTask);
                }
                compoundEdit.end();
                
                final UndoableEditEvent e = new UndoableEditEvent(this, compoundEdit);
                fireUndoableEditHappened(e);    // 1 undo edit for all tasks
            }
		}
		
		public void focusGained(FocusEvent evt) {
			// do nothing
		}
		
        public void focusLost(FocusEvent evt) {
        	doIt();
        }

        public void actionPerformed(ActionEvent e) {
        	doIt();
		}
	}	
}
