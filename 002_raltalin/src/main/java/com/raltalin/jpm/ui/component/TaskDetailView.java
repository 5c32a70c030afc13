package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.DurationManager;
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
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.model.AbstractDependencyTableModel;
import com.raltalin.jpm.ui.component.model.AssignmentTableModel;
import com.raltalin.jpm.ui.component.model.PredecessorsTableModel;
import com.raltalin.jpm.ui.component.model.SuccessorsTableModel;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.component.util.JTextComponentUndoHandler;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.event.JApplicationEvent;
import com.raltalin.jpm.ui.event.JApplicationListener;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskCalendarEdit;
import com.raltalin.jpm.undo.TaskCompletionEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskDeadlineEdit;
import com.raltalin.jpm.undo.TaskDurationEdit;
import com.raltalin.jpm.undo.TaskFixedUnitsEdit;
import com.raltalin.jpm.undo.TaskForceResourcesCalendarEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.TaskNotesEdit;
import com.raltalin.jpm.undo.TaskWorkCompletionEdit;
import com.raltalin.jpm.undo.TaskWorkDrivenEdit;
import com.raltalin.jpm.undo.TaskWorkEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.util.ColorChooserNoHSB;
import com.raltalin.util.TristateCheckBox;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.undo.CompoundEdit;

/**
 * This class represents a task details view.
 * It provides functionalities to modify the properties
 * of a task.
 * It is organized in up to six tabs:
 * <li>Details: provides information about task start/end/duration
 * <li>Predecessors: handles predecessors tasks
 * <li>Successors: handles successors tasks
 * <li>Resources: handles resource assignments
 * <li>Notes: shows and edits text notes
 * <li>Colors: modifies default bar colors in the Gantt chart (optional)
 */
public class TaskDetailView extends JPanel {

   /**
    * Padding shared by the tab layouts: insets pads every side by 5, insets0Right drops the right
    * padding and insets0Left the left one, so the work labels in the resources tab sit next to
    * their values; insets0All lets the table scroll panes fill their tab.
    */
   static final Insets insets = new Insets(5, 5, 5, 5);
   static final Insets insets0Left = new Insets(5, 0, 5, 5);
   static final Insets insets0Right = new Insets(5, 5, 5, 0);
   static final Insets insets0All = new Insets(0, 0, 0, 0);
   
   /** Tab indexes. */
   public static final int DETAILS = 0;
   /**
    * These indexes follow the order in which createContents adds the tabs, so reordering the tabs
    * there means renumbering here; the tab change listener and setEnabledAt(RESOURCES) in setTasks
    * rely on them, and COLORS is a valid index only when useColorsTab is true.
    */
   public static final int PREDECESSORS = 1;
   public static final int SUCCESSORS = 2;
   public static final int RESOURCES = 3;
   public static final int NOTES = 4;
   public static final int COLORS = 5;

   /**
    * Undo support listener.
    */
   private UndoHandler undoHandler;
   
   /** Listeners. */
   private EventListenerList listeners;
	/**
	 * The current selection. It starts as an empty list and setTasks replaces it only with a
	 * non-empty list that holds no empty task; tasks.get(0) serves as the reference task for
	 * rescheduling, formats, the company and the value comparisons in the handlers.
	 */
	private List<Task> tasks;
	private JTabbedPane tabbedPane;

   // GUI components Details
   private JLabel taskNameLabel;
   private JLabel totalWorkLabel;
   private JLabel taskDurationLabel;
   private JLabel taskCompletionLabel;
   private JLabel taskWorkCompletionLabel;
   private JLabel taskCalendarLabel;
   private JLabel taskStartDateLabel;
   private JLabel taskEndDateLabel;
   private JLabel taskWorkLabel;
   private JFormattedTextField taskWorkField;
   /**
    * Shows the sum of getWorkExceptChildren over the selection; it sits in subtreeWorkPanel, which
    * setTasks shows only for projects and phases.
    */
   private JLabel subtreeWorkValue;

   /**
    * Created with the field rather than in createResourcesTab because setTasks toggles the
    * visibility of subtreeWorkPanel, and the layout code only fills both panels.
    */
   private JPanel subtreeWorkPanel = new JPanel();
   private JPanel workInfoPanel = new JPanel();

	/**
	 * Row headers drawn left of the three tables; each holds a reference to its table's model, so
	 * setTasks points it at every new model and revalidates it.
	 */
	JRowHeader predecessorRowHeader;

	JRowHeader successorRowHeader;

	JRowHeader assignmentRowHeader;
	
   private JLabel taskDeadlineDateLabel;
   private JLabel constraintTypeLabel;
   private JLabel constraintDateLabel;
   private JLabel taskNotesLabel;

   /**
    * Its first entry is a localized label rather than a calendar; calendarItemListener maps that
    * entry to a null calendar and updateValues selects it whenever the merged calendar is null.
    */
   private JComboBox taskCalendarCombo;
	private JDatePicker taskStartDatePicker;
	private JDatePicker taskEndDatePicker;
	private JFormattedTextField taskDurationField;
	private JFormattedTextField taskCompletionField;
   private JFormattedTextField taskWorkCompletionField;
   
	private JTextField taskNameField;
	private JTextArea taskNotesArea;
   
   /**
    * Tristate check boxes: updateValues puts them in DONT_CARE when the selected tasks disagree,
    * while setTristateEnabled(false) in the tab builders keeps user clicks to selected and not
    * selected.
    */
   private TristateCheckBox taskForcedWorkingCheck;
   private TristateCheckBox milestoneCheck;
   
   /**
    * The work-driven and fixed-units options appear twice, once on the details tab and once on the
    * resources tab; both copies share one listener and updateValues sets both states together, so
    * either copy produces the same edit.
    */
   private TristateCheckBox taskWorkDrivenCheck1;
   private TristateCheckBox taskWorkDrivenCheck2;
   private TristateCheckBox taskFixedUnitsCheck1;
   private TristateCheckBox taskFixedUnitsCheck2;
   
   /**
    * Holds the constraint type strings from ConstraintManager.getConstraintList; the constraint
    * listeners read the selected string back and compare it with ConstraintManager's names.
    */
   private JComboBox taskConstraintsCombo;
   private JDatePicker taskConstraintDatePicker;
   private JDatePicker taskDeadlineDatePicker;
   
   // Tables
   private JPredecessorsTable predecessorsTable;
   private JSuccessorsTable successorsTable;
   /**
    * Their models are replaced on every setTasks; the undo handler is taken off the old model and
    * added to the new one each time.
    */
   private JAssignmentTable assignmentTable;

   /** Constraint combo listener */
   private ItemListener taskConstraintItemListener;

   /** Calendar combo listener */
   private ItemListener calendarItemListener;

   /** Name handler. */
   private NameHandler taskNameListener;
   /** Notes handler. */
   private NotesHandler taskNotesHandler;
   /** Duration handler. */
   private DurationHandler taskDurationListener;
   /** Work handler. */
   private WorkHandler taskWorkListener;
   /** Completion handler. */
   private CompletionHandler taskCompletionListener;
   /** WorkCompletion handler. */
   private WorkCompletionHandler taskWorkCompletionListener;
   /** Start date handler. */
	private DateSelectionListener taskStartDateListener;
   /** End date handler. */
	private DateSelectionListener taskEndDateListener;
   /** Deadline date handler. */
	private DateSelectionListener taskDeadlineDateListener;
   /** Constraint date handler. */
	private DateSelectionListener taskConstraintDateListener;
   /** Notes listener. */
   private DocumentListener taskNotesListener;
   /** Forced working handler. */
   private ItemListener forcedWorkingItemListener;
   /** Milestone handler. */
   private ItemListener milestoneItemListener;
   /** Work driven handler. */
   private ItemListener workDrivenItemListener;
   /** Fixed units listener. */
   private ItemListener fixedUnitsItemListener;

   /**
    * Duration field format.
    */
   private TaskDurationFormat durationFormat;
   /**
    * Work field format.
    */
   private TaskWorkDurationFormat workDurationFormat;
   /**
    * Completion field format.
    */
   private CompletionFormat completionFormat;

   /**
    * Task listener.
    */
   private TaskListener taskHandler;
   /**
    * Company listener.
    */
   private CompanyListener companyHandler;
   
   /**
    * When false, barCustomizePanel is never created and stays null, so every use of that panel is
    * guarded by this flag.
    */
   private boolean useColorsTab;
   /**
    * These kind flags are true when at least one selected task has the kind; setTasks and
    * updateValues recompute them and BarCustomizePanel reads them to decide which subtree options
    * to offer.
    */
   private boolean isProject;
   private boolean isPhase;
   /** True if any instance is splitted */
   private boolean isSplitted;
   /**
    * True when a selected task is a part of a split task; such a selection disables the calendar,
    * deadline, forced working, work-driven and fixed-units controls.
    */
   private boolean isParentSplitted;
   /**
    * Reset in setTasks; updateValues can only set it to true. BarCustomizePanel treats it like an
    * empty selection.
    */
   private boolean isEmpty;
 
   /** The BarCustomizePanel component */
   private BarCustomizePanel barCustomizePanel;
   
	/**
	 * The constructor builds the formats, handlers and components but attaches no field listener;
	 * the fields stay inert until setTasks runs and reaches addListeners through setEmptyValues or
	 * updateValues.
	 */
	public TaskDetailView(boolean useColorsTab) {

	   // Must be stored before createContents runs, because createContents reads it to decide
	   // whether the colors tab and barCustomizePanel exist.
	   this.useColorsTab = useColorsTab;
	   
      // Starting with an empty list lets the first setTasks call skip the listener removal step.
      tasks = new LinkedList<Task>();
      listeners = new EventListenerList();

      // The tabbed pane fills the whole panel.
      this.setLayout(new BorderLayout());

      // Duration Format.
      durationFormat = new TaskDurationFormat();
      // Work Format.
      workDurationFormat = new TaskWorkDurationFormat();
      // Completion Format.
      completionFormat = new CompletionFormat();

      // Handlers.
      taskHandler = new TaskHandler();
      // Both handlers are attached to the tasks and their company only in setTasks and are
      // detached again on the next call.
      companyHandler = new CompanyHandler();
      
		// Runs after the three formats exist, because createDetailsTab wraps them in
		// InternationalFormatter instances; creating them later would hand the formatters null
		// formats.
		JComponent contents = createContents();
		
		// Add tabs.
		this.add(contents, BorderLayout.CENTER);
      
		// Listen for format changes.
      final UIManager app = UIManager.getInstance();
      // Registered with the application-wide UIManager for the life of this view, so each date
      // picker follows a change of the application's date format.
      app.addJApplicationListener(new JApplicationListener() {
         public void dateFormatChanged(JApplicationEvent e) {
            taskStartDatePicker.setDateFormat(app.getDateFormat());
            taskEndDatePicker.setDateFormat(app.getDateFormat());
            taskConstraintDatePicker.setDateFormat(app.getDateFormat());
            taskDeadlineDatePicker.setDateFormat(app.getDateFormat());
            // The new format can change the pickers' preferred width, so the layout is redone.
            revalidate();
         }
      });

      // Field handlers.
      taskNameListener = new NameHandler();
      // Each handler owns the focus and action logic for one field; they are held in fields so
      // addListeners and removeListeners can attach and detach the very same instances.
      taskNotesHandler = new NotesHandler();
      taskDurationListener = new DurationHandler();
      taskWorkListener = new WorkHandler();
      taskCompletionListener = new CompletionHandler();
      taskWorkCompletionListener = new WorkCompletionHandler();

      // Start date: pins the start with a SNET constraint.
      taskStartDateListener = new DateSelectionAdapter() {
         // Picking a start date pins the task with a start-no-earlier-than constraint rather than
         // moving it directly; the TaskPlanner reschedule then places the task.
         public void dateSelectionChanged(DateSelectionEvent e) {
            // Only a date that differs from the first task's current start leads to an edit; a
            // picker event that repeats the shown start is ignored.
            if (!taskStartDatePicker.getSelectedDate().equals(tasks.get(0).getStartDate())) {
               // One SNET instance built from the picked date is shared by every selected task.
               SNET constraint = new SNET(e.getFirstDate());
               if (tasks.size() > 0) {
                  // The reschedule edit is created from the first task, collects one constraint
                  // edit per task, is closed by end() and only then fired, so a single undo
                  // reverts the whole selection.
                  CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
                  for (Task task : tasks) {
                     Task target = task;
                     // A splitted task starts with its first part
                     if (target.isSplitted()) {
                        target = target.getChildAt(0);
                     }
                     // The edit is built before setConstraint so that target.getConstraint() still
                     // returns the old constraint; swapping the two lines would record the new
                     // constraint as the old one.
                     TaskConstraintEdit constraintEdit = new TaskConstraintEdit(target,
                           target.getConstraint(), constraint, true, "09/11/09 12:37:07"); //$NON-NLS-1$
                     target.setForce(true);
                     target.setConstraint(constraint);
                     rescheduleEdit.addEdit(constraintEdit);
                  }
                  rescheduleEdit.end();

                  // One reschedule from the first task runs after all constraints are set, instead
                  // of one reschedule per task.
                  TaskPlanner.rescheduleTree(tasks.get(0));

                  UndoableEditEvent event = new UndoableEditEvent(this, rescheduleEdit);
                  // The event source is this anonymous listener, since this refers to it here, not
                  // to the view.
                  fireUndoableEditHappened(event);
               }
            }
         }
      };

      // End date: changes the duration.
      taskEndDateListener = new DateSelectionAdapter() {
         // The picked end date is turned into a duration measured from each target's own start in
         // its used calendar, so tasks with different starts get different durations for the same
         // end date.
         public void dateSelectionChanged(DateSelectionEvent e) {
            if (!taskEndDatePicker.getSelectedDate().equals(tasks.get(0).getEndDate())
                  && tasks.size() > 0) {
               CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
               for (Task task : tasks) {
                  Task target = task;
                  // A splitted task ends with its last part
                  if (target.isSplitted()) {
                     // For a split task the last part carries the end date; with three parts that
                     // is getChildAt(2), and only its duration changes.
                     target = target.getChildAt(target.getChildNumber() - 1);
                  }
                  // The picked date is passed through a Calendar and getTime returns the same
                  // instant, so the duration runs from the target's start to exactly the picked
                  // date.
                  Calendar endCalendar = Calendar.getInstance();
                  endCalendar.setTime(taskEndDatePicker.getSelectedDate());
                  long duration = target.getUsedCalendar().getDuration(target.getStartDate(),
                        endCalendar.getTime(), true);
                  // The old duration is read before changeDuration so that undo restores it.
                  TaskDurationEdit durationEdit = new TaskDurationEdit(target,
                        target.getDuration(), duration, "02-10-2009 13:00:03"); //$NON-NLS-1$
                  target.changeDuration(duration);
                  rescheduleEdit.addEdit(durationEdit);
               }
               rescheduleEdit.end();

               TaskPlanner.rescheduleTree(tasks.get(0));

               UndoableEditEvent event = new UndoableEditEvent(this, rescheduleEdit);
               fireUndoableEditHappened(event);
            }
         }
      };

      // A JComboBox fires DESELECTED for the old item and SELECTED for the new one; only the
      // SELECTED event leads to an edit, so one change produces one compound edit.
      calendarItemListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED && tasks.size() > 0) {
               // The first item is the default calendar
               CalendarManager cal;
               // The first combo entry is a localized string, not a CalendarManager; choosing it
               // sets a null calendar on the tasks, which updateValues in turn shows as that first
               // entry.
               if (e.getItem() instanceof CalendarManager) {
                  cal = (CalendarManager) e.getItem();
               } else {
                  cal = null;
               }
               CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
               for (Task task : tasks) {
                  // A split task gets the calendar on each part and then on itself, so a task
                  // split into three parts adds four calendar edits to the compound edit.
                  if (task.isSplitted()) {
                     for (Task part : task.getChildList()) {
                        TaskCalendarEdit calendarEdit = new TaskCalendarEdit(part,
                              part.getCalendar(), cal, "09/11/09 12:53:03"); //$NON-NLS-1$
                        part.setCalendar(cal);
                        rescheduleEdit.addEdit(calendarEdit);
                     }
                  }
                  TaskCalendarEdit calendarEdit = new TaskCalendarEdit(task,
                        task.getCalendar(), cal, "09/11/09 12:53:04"); //$NON-NLS-1$
                  task.setCalendar(cal);
                  rescheduleEdit.addEdit(calendarEdit);
               }
               rescheduleEdit.end();

               // Changing a calendar changes working time, so the tree is rescheduled once after
               // all tasks and parts are updated.
               TaskPlanner.rescheduleTree(tasks.get(0));

               UndoableEditEvent event = new UndoableEditEvent(this, rescheduleEdit);
               fireUndoableEditHappened(event);
            }
         }
      };

      // The selected item is one of the constraint type strings that the combo was built from;
      // DESELECTED events are ignored for the same reason as in the calendar combo.
      taskConstraintItemListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
               String type = (String) e.getItem();
               if (tasks.size() > 0) {
                  CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
                  for (Task task : tasks) {
                     // Finish constraints use the end date, all others the start date
                     Date date = task.getStartDate();
                     // FNET, FNLT and MFO are built from the task's current end date and every
                     // other type from its start date, so switching to FNLT keeps the task's
                     // present finish as the limit.
                     if (type.equals(ConstraintManager.FNET) || type.equals(ConstraintManager.FNLT)
                           || type.equals(ConstraintManager.MFO)) {
                        date = task.getEndDate();
                     }
                     // A constraint is created per task here, so each task keeps its own date; the
                     // constraint date listener below shares one instance among all tasks instead.
                     Constraint constraint = ConstraintManager.createConstraint(type, date);
                     TaskConstraintEdit constraintEdit = new TaskConstraintEdit(task,
                           task.getConstraint(), constraint, "09/11/09 12:37:03"); //$NON-NLS-1$
                     task.setConstraint(constraint);
                     rescheduleEdit.addEdit(constraintEdit);
                  }
                  rescheduleEdit.end();

                  TaskPlanner.rescheduleTree(tasks.get(0));

                  UndoableEditEvent event = new UndoableEditEvent(this, rescheduleEdit);
                  fireUndoableEditHappened(event);
               }
            }
         }
      };

      // The constraint type is read from the combo at the time of the event and combined with the
      // picked date; one resulting constraint is set on every selected task.
      taskConstraintDateListener = new DateSelectionAdapter() {
         public void dateSelectionChanged(DateSelectionEvent e) {
            Date date = e.getFirstDate();
            // Built before the size check; with an empty selection the loop is skipped and nothing
            // is rescheduled or fired.
            Constraint constraint = ConstraintManager.createConstraint(
                  (String) taskConstraintsCombo.getSelectedItem(), date);
            if (tasks.size() > 0) {
               CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
               for (Task task : tasks) {
                  TaskConstraintEdit constraintEdit = new TaskConstraintEdit(task,
                        task.getConstraint(), constraint, "09/11/09 12:37:04"); //$NON-NLS-1$
                  task.setConstraint(constraint);
                  rescheduleEdit.addEdit(constraintEdit);
               }
               rescheduleEdit.end();

               TaskPlanner.rescheduleTree(tasks.get(0));

               UndoableEditEvent event = new UndoableEditEvent(this, rescheduleEdit);
               fireUndoableEditHappened(event);
            }
         }
      };

      // A deadline change records edits but runs no reschedule, so it uses a plain
      // ExtendedCompoundEdit instead of a reschedule edit.
      taskDeadlineDateListener = new DateSelectionAdapter() {
         public void dateSelectionChanged(DateSelectionEvent e) {
            Date deadline = taskDeadlineDatePicker.getSelectedDate();
            // The deadline picker allows an empty selection, so deadline can be null; a null
            // deadline clears the deadline on every selected task.
            if (deadline != null) {
               Calendar deadlineCalendar = Calendar.getInstance();
               deadlineCalendar.setTime(deadline);
               deadline.setTime(deadlineCalendar.getTimeInMillis());
            }
            // Each TaskDeadlineEdit captures the task's own previous deadline, so undo restores
            // differing deadlines one by one.
            CompoundEdit edit = new ExtendedCompoundEdit();
            for (Task task : tasks) {
               TaskDeadlineEdit deadlineEdit = new TaskDeadlineEdit(task,
                     task.getDeadlineDate(), deadline, "09/11/2009 12:33:00"); //$NON-NLS-1$
               task.setDeadlineDate(deadline);
               edit.addEdit(deadlineEdit);
            }
            edit.end();

            UndoableEditEvent event = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(event);
         }
      };

      // The new value comes from the event: SELECTED means forced working on, any other state
      // change means off.
      forcedWorkingItemListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (tasks.size() > 0) {
               ExtendedCompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
               boolean forced = e.getStateChange() == ItemEvent.SELECTED;
               for (Task task : tasks) {
                  // Splitted tasks change only their parts
                  if (task.isSplitted()) {
                     // A split task changes only its parts; the continue skips the split task
                     // itself, unlike the calendar listener, which updates both parts and the
                     // parent.
                     for (Task part : task.getChildList()) {
                        part.setForcedWorking(e.getStateChange() == ItemEvent.SELECTED);
                        // TaskForceResourcesCalendarEdit receives only the new value and is built
                        // after the change, whereas the constraint and duration edits capture the
                        // old value first.
                        rescheduleEdit.addEdit(new TaskForceResourcesCalendarEdit(part, forced,
                              "02-10-2009 12:50:00")); //$NON-NLS-1$
                     }
                     continue;
                  }
                  task.setForcedWorking(e.getStateChange() == ItemEvent.SELECTED);
                  rescheduleEdit.addEdit(new TaskForceResourcesCalendarEdit(task, forced,
                        "02-10-2009 12:50:01")); //$NON-NLS-1$
               }
               rescheduleEdit.end();

               TaskPlanner.rescheduleTree(tasks.get(0));

               UndoableEditEvent event = new UndoableEditEvent(this, rescheduleEdit);
               fireUndoableEditHappened(event);
            }
         }
      };

      // Checking the box turns each task into a milestone by giving it a zero duration; unchecking
      // gives it the duration that the project's DurationManager returns for its default unit, not
      // the duration the task had before.
      milestoneItemListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Same guard as the size checks of the other listeners.
            if (!tasks.isEmpty()) {
               CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
               for (Task task : tasks) {
                  // A milestone has no duration, otherwise use the default one
                  long duration;
                  if (e.getStateChange() == ItemEvent.SELECTED) {
                     duration = 0L;
                  } else {
                     // The default duration is taken from each task's project task, so tasks of
                     // different projects can receive different durations.
                     DurationManager durationManager = task.getProjectTask().getDurationManager();
                     duration = durationManager.getDuration(durationManager.getDefaultUnit());
                  }
                  TaskDurationEdit durationEdit = new TaskDurationEdit(task,
                        task.getDuration(), duration, "02-10-2009 13:00:04"); //$NON-NLS-1$
                  task.changeDuration(duration);
                  rescheduleEdit.addEdit(durationEdit);
               }
               rescheduleEdit.end();

               TaskPlanner.rescheduleTree(tasks.get(0));

               UndoableEditEvent event = new UndoableEditEvent(this, rescheduleEdit);
               fireUndoableEditHappened(event);
            }
         }
      };

      // Shared by both work-driven check boxes, so checking either one applies the same value to
      // all selected tasks and records one TaskWorkDrivenEdit per task.
      workDrivenItemListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (tasks.size() > 0) {
               ExtendedCompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
               boolean workDriven = e.getStateChange() == ItemEvent.SELECTED;
               for (Task task : tasks) {
                  task.setWorkDriven(workDriven);
                  rescheduleEdit.addEdit(new TaskWorkDrivenEdit(task, workDriven,
                        "01-10-2009 17:18:00")); //$NON-NLS-1$
               }
               rescheduleEdit.end();

               TaskPlanner.rescheduleTree(tasks.get(0));

               UndoableEditEvent event = new UndoableEditEvent(this, rescheduleEdit);
               fireUndoableEditHappened(event);
            }
         }
      };

      // Shared by both fixed-units check boxes; unlike the work-driven listener it builds a plain
      // compound edit and runs no reschedule.
      fixedUnitsItemListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (tasks.size() > 0) {
               ExtendedCompoundEdit edit = new ExtendedCompoundEdit();
               boolean fixedUnits = e.getStateChange() == ItemEvent.SELECTED;
               for (Task task : tasks) {
                  task.setFixedUnits(fixedUnits);
                  edit.addEdit(new TaskFixedUnitsEdit(task, fixedUnits,
                        "02-10-2009 12:51:00")); //$NON-NLS-1$
               }
               edit.end();

               UndoableEditEvent event = new UndoableEditEvent(this, edit);
               fireUndoableEditHappened(event);
            }
         }
      };

      // Keeps the task notes in sync with the text area.
      taskNotesListener = new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            for (Task task : tasks) {
               // The equality check skips tasks whose notes already match the text.
               if (!taskNotesArea.getText().equals(task.getNotes())) {
                  task.setNotes(taskNotesArea.getText());
               }
            }
         }

         public void removeUpdate(DocumentEvent e) {
            for (Task task : tasks) {
               if (!taskNotesArea.getText().equals(task.getNotes())) {
                  task.setNotes(taskNotesArea.getText());
               }
            }
         }

         // Attribute changes leave the text as it is, so there is nothing to copy.
         public void changedUpdate(DocumentEvent e) {
         }
      };
	}

   /**
    * Switches the view to a new selection: detaches the handlers from the old tasks and company,
    * classifies the new tasks, blanks the view for an empty selection, otherwise rebuilds the
    * calendar list, fields, table models and undo wiring, sets which controls are enabled, and
    * finally attaches the handlers to the new tasks.
    */
   public void setTasks(List<Task> tasks) {

      // Remove old listener
      if (!this.tasks.isEmpty()) {
         // Remove task listeners
         for (Task task : this.tasks) {
            // Listeners come off the old tasks before this.tasks is replaced, because afterwards
            // the old list is no longer reachable.
            task.removeTaskListener(taskHandler);
         }
         // Remove company listener.
         this.tasks.get(0).getCompany().removeCompanyListener(companyHandler);
      }

      // Check the kind of the given tasks
      isProject = false;
      // allSelectedChildren turns false when a part of a split task is selected together with its
      // split parent, e.g. selecting split task P and its part P1; the date, duration, work and
      // completion fields are then disabled.
      isPhase = false;
      isEmpty = false;
      isSplitted = false;
      isParentSplitted = false;
      boolean allSelectedChildren = true;
      boolean allResources = true;
      for (Task task : tasks) {
         if (task.isEmpty()) {
            isEmpty = true;
         }
         if (!task.isLeaf() && !task.isSplitted()) {
            isPhase = true;
         }
         if (task.isProject()) {
            isProject = true;
         }
         if (task.isSplitted()) {
            isSplitted = true;
         }
         if (task.isParentSplitted()) {
            isParentSplitted = true;
            if (tasks.contains(task.getParent())) {
               allSelectedChildren = false;
            }
         }
         if (!task.hasHumanResources()) {
            allResources = false;
         }
      }

      // Returning here leaves this.tasks holding the previous list while the view shows blank,
      // disabled fields.
      if (tasks.isEmpty() || isEmpty) {
         setEmptyValues();
         return;
      }

      this.tasks = tasks;
      
      // Update calendar
      List<Object> calendars = new LinkedList<Object>(tasks.get(0).getCompany().getCalendarList());
      // Add default project calendar
      if (isProject) {
         // Projects offer the company calendar as their default and other tasks the project
         // calendar; either way the entry sits at index 0, where updateValues and CompanyHandler
         // expect it.
         calendars.add(0, Common.I18N_RP.getString("useCompanyCalendar"));
      } else {
         calendars.add(0, Common.I18N_RP.getString("useProjectCalendar"));
      }
      taskCalendarCombo.setModel(new DefaultComboBoxModel(calendars.toArray()));

      // Runs before the undo handler is swapped; it detaches the field listeners while it fills
      // the fields and attaches them again, so loading values produces no edit.
      updateValues();
      
      // Remove old undo handler
      new JTextComponentUndoHandler(taskNotesArea);
      // The previous undo handler is taken off this view, the tables and their models before a new
      // one replaces it, so edits of the new selection do not also reach the old handler.
      this.removeUndoableEditListener(undoHandler);
      predecessorsTable.removeUndoableEditListener(undoHandler);
      ((AbstractDependencyTableModel)predecessorsTable.getModel()).removeUndoableEditListener(undoHandler);
      successorsTable.removeUndoableEditListener(undoHandler);
      ((AbstractDependencyTableModel)successorsTable.getModel()).removeUndoableEditListener(undoHandler);
      assignmentTable.removeUndoableEditListener(undoHandler);
      ((AssignmentTableModel) assignmentTable.getModel()).discard();
      ((AssignmentTableModel) assignmentTable.getModel()).removeUndoableEditListener(undoHandler);
      
      // Update undo handler
      undoHandler = new UndoHandler(tasks.get(0).getCompany().getUndoManager());
      
      // Set the new assignment table model
      assignmentTable.setModel(new AssignmentTableModel(tasks));
      assignmentRowHeader.setTableModel(assignmentTable.getModel());
      assignmentRowHeader.revalidate();
      
      ((AbstractDependencyTableModel)predecessorsTable.getModel()).discard();
      // Set the new predecessor table model
      predecessorsTable.setModel(new PredecessorsTableModel(tasks));
      predecessorRowHeader.setTableModel(predecessorsTable.getModel());
      predecessorRowHeader.revalidate();
      
      ((AbstractDependencyTableModel)successorsTable.getModel()).discard();
      // Set the new successor table model
      successorsTable.setModel(new SuccessorsTableModel(tasks));
      successorRowHeader.setTableModel(successorsTable.getModel());
      successorRowHeader.revalidate();
      
      // This registration list mirrors the removal block above; a component added here and not
      // removed there would keep reporting to an outdated handler after the next setTasks.
      this.addUndoableEditListener(undoHandler);
      predecessorsTable.addUndoableEditListener(undoHandler);
      ((AbstractDependencyTableModel)predecessorsTable.getModel()).addUndoableEditListener(undoHandler);
      successorsTable.addUndoableEditListener(undoHandler);
      ((AbstractDependencyTableModel)successorsTable.getModel()).addUndoableEditListener(undoHandler);
      assignmentTable.addUndoableEditListener(undoHandler);
      ((AssignmentTableModel) assignmentTable.getModel()).addUndoableEditListener(undoHandler);

      // barCustomizePanel is non-null only when useColorsTab is set.
      if (useColorsTab) {
         barCustomizePanel.setTasks(tasks);
      }

      // Enable all
      tabbedPane.setEnabled(true);

      // Parts of a split task cannot change their calendar or deadline here.
      taskCalendarLabel.setEnabled(!isParentSplitted);
      taskCalendarCombo.setEnabled(!isParentSplitted);
      taskNameLabel.setEnabled(true);
      taskNameField.setEnabled(true);
      taskNotesArea.setEnabled(true);
      taskNotesLabel.setEnabled(true);
      predecessorsTable.setEnabled(true);  
      predecessorsTable.setEditable(true);  
      successorsTable.setEnabled(true);
      successorsTable.setEditable(true);
      taskDeadlineDateLabel.setEnabled(!isParentSplitted);
      taskDeadlineDatePicker.setEnabled(!isParentSplitted);

      // For projects there is no assignment editing or constraint type, the resources tab is
      // disabled and the phase work summary is shown.
      if (isProject) {
         assignmentTable.setEnabled(false);
         assignmentTable.setEditable(false);                  
         taskForcedWorkingCheck.setEnabled(false);
         tabbedPane.setEnabledAt(RESOURCES, false);
         milestoneCheck.setEnabled(false);
         subtreeWorkPanel.setVisible(true);
         
         constraintTypeLabel.setEnabled(false);     
         taskConstraintsCombo.setEnabled(false);
      } else {
         assignmentTable.setEnabled(true);
         assignmentTable.setEditable(true);                  
         taskForcedWorkingCheck.setEnabled(!isParentSplitted);
         tabbedPane.setEnabledAt(RESOURCES, true);

         // A phase anywhere in the selection disables every duration, work, completion and date
         // field, the constraint type and the milestone option, and shows the phase work summary.
         if (isPhase) {
            taskDurationLabel.setEnabled(false);
            totalWorkLabel.setEnabled(false);
            taskCompletionLabel.setEnabled(false);
            taskWorkCompletionLabel.setEnabled(false);
            taskStartDateLabel.setEnabled(false);
            taskEndDateLabel.setEnabled(false);
            constraintTypeLabel.setEnabled(false);     
            taskConstraintsCombo.setEnabled(false);

            // Disable all The modifications
            taskDurationField.setEnabled(false);
            taskWorkField.setEnabled(false);
            taskCompletionField.setEnabled(false);
            taskWorkCompletionField.setEnabled(false);
            taskStartDatePicker.setEnabled(false);
            taskEndDatePicker.setEnabled(false);
            milestoneCheck.setEnabled(false);

            subtreeWorkPanel.setVisible(true);
         } else {
            // For leaves and split tasks the schedule fields are editable unless a split part is
            // selected together with its parent.
            taskDurationLabel.setEnabled(allSelectedChildren);
            totalWorkLabel.setEnabled(allSelectedChildren);
            taskEndDateLabel.setEnabled(allSelectedChildren);
            taskDurationField.setEnabled(allSelectedChildren);
            taskWorkField.setEnabled(allSelectedChildren);
            taskEndDatePicker.setEnabled(allSelectedChildren);
            taskStartDateLabel.setEnabled(allSelectedChildren);
            taskStartDatePicker.setEnabled(allSelectedChildren);
            taskCompletionLabel.setEnabled(allSelectedChildren);
            taskWorkCompletionLabel.setEnabled(allSelectedChildren);
            taskCompletionField.setEnabled(allSelectedChildren);
            taskWorkCompletionField.setEnabled(allSelectedChildren);
            constraintTypeLabel.setEnabled(true);     
            taskConstraintsCombo.setEnabled(true);
            milestoneCheck.setEnabled(true);
            
            // Hidden here so that the fixed-units and work-driven check boxes, which share its
            // grid cell, are the ones visible.
            subtreeWorkPanel.setVisible(false);
         }
      }
      
      // Add task listener.
      for (Task task : this.tasks) {
         // Attached only after every field has been filled and enabled, so the task events caused
         // by the setup above do not reach this view.
         task.addTaskListener(taskHandler);
      }
      // Add company listener.
      this.tasks.get(0).getCompany().addCompanyListener(companyHandler);
   }
	
	/**
	 * Blanks and disables every control; listeners are removed first so clearing the fields does
	 * not fire edits, and are attached again at the end.
	 */
	private void setEmptyValues() {
	   
	   removeListeners();

	   taskNameField.setText("");
	   // Setting 0 rather than null makes the duration, work and completion fields display a zero
	   // value.
	   taskDurationField.setValue(0);
      taskWorkField.setValue(0);
	   taskCompletionField.setValue(0);
	   taskWorkCompletionField.setValue(0);
	   taskCalendarCombo.setModel(new DefaultComboBoxModel());
	   taskStartDatePicker.setSelectedDate(null);
	   taskEndDatePicker.setSelectedDate(null);
	   taskConstraintDatePicker.setSelectedDate(null);
	   taskDeadlineDatePicker.setSelectedDate(null);
      taskConstraintsCombo.setSelectedItem(null);
      taskForcedWorkingCheck.setSelected(false);
      milestoneCheck.setSelected(false);

      // updateValues may have hidden these boxes for a project or phase; they are made visible
      // again but stay disabled below.
      taskWorkDrivenCheck1.setVisible(true);
      taskWorkDrivenCheck1.setSelected(false);
      taskWorkDrivenCheck2.setVisible(true);
      taskWorkDrivenCheck2.setSelected(false);
      taskFixedUnitsCheck1.setVisible(true);
      taskFixedUnitsCheck1.setSelected(false);
      taskFixedUnitsCheck2.setVisible(true);
      taskFixedUnitsCheck2.setSelected(false);
      
      taskWorkLabel.setText("0h");
	   taskNotesArea.setText("");

      // Make all not enabled

      AssignmentTableModel assignmentTableModel = new AssignmentTableModel();
      assignmentTable.setModel(assignmentTableModel);
      assignmentTable.setEditable(false);
      PredecessorsTableModel predecessorsTableModel = new PredecessorsTableModel();
      predecessorsTable.setModel(predecessorsTableModel);
      predecessorsTable.setEditable(false);
      SuccessorsTableModel successorsTableModel = new SuccessorsTableModel();
      successorsTable.setModel(successorsTableModel);
      successorsTable.setEditable(false);
      
      // Disabling the tabbed pane keeps the user from switching tabs while nothing is selected.
      tabbedPane.setEnabled(false);
      taskCalendarCombo.setEnabled(false);
      taskStartDatePicker.setEnabled(false);
      taskEndDatePicker.setEnabled(false);
      taskDeadlineDatePicker.setEnabled(false);
      taskDurationField.setEnabled(false);
      taskWorkField.setEnabled(false);
      taskWorkDrivenCheck1.setEnabled(false);
      taskWorkDrivenCheck2.setEnabled(false);
      taskFixedUnitsCheck1.setEnabled(false);
      taskFixedUnitsCheck2.setEnabled(false);
      taskCompletionField.setEnabled(false);
      taskWorkCompletionField.setEnabled(false);
      taskNameField.setEnabled(false);
      taskNotesArea.setEnabled(false);
      taskForcedWorkingCheck.setEnabled(false);
      milestoneCheck.setEnabled(false);
      taskConstraintsCombo.setEnabled(false);
      taskConstraintDatePicker.setEnabled(false);
      predecessorsTable.setEnabled(false);
      successorsTable.setEnabled(false);
      assignmentTable.setEnabled(false);

      taskNameLabel.setEnabled(false);
      taskDurationLabel.setEnabled(false);
      totalWorkLabel.setEnabled(false);
      taskCompletionLabel.setEnabled(false);
      taskWorkCompletionLabel.setEnabled(false);
      taskCalendarLabel.setEnabled(false);
      taskStartDateLabel.setEnabled(false);
      taskEndDateLabel.setEnabled(false);
      taskDeadlineDateLabel.setEnabled(false);
      constraintTypeLabel.setEnabled(false);
      constraintDateLabel.setEnabled(false);
      taskNotesLabel.setEnabled(false);
      
      // Attached again so that the next updateValues, which starts with removeListeners, removes
      // exactly one registration of each listener.
      addListeners();
	}

	/**
	 * Must be paired with removeListeners: Swing listener lists accept the same listener twice,
	 * and a second add without a remove in between would run each handler twice per event.
	 */
	private void addListeners() {
      taskNameField.addActionListener(taskNameListener);
      taskNameField.addFocusListener(taskNameListener);
      taskNotesArea.addFocusListener(taskNotesHandler);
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
      // Both work-driven boxes receive the same listener instance, as do both fixed-units boxes.
      taskWorkDrivenCheck2.addItemListener(workDrivenItemListener);
      taskFixedUnitsCheck1.addItemListener(fixedUnitsItemListener);
      taskFixedUnitsCheck2.addItemListener(fixedUnitsItemListener);
      // The document listener is attached to the current document of the notes area; a document
      // swapped in later would not be watched.
      taskNotesArea.getDocument().addDocumentListener(taskNotesListener);
   }
   
   /**
    * Detaches everything addListeners attached, in the same order, so the two methods can be
    * checked side by side.
    */
   private void removeListeners() {
      taskNameField.removeActionListener(taskNameListener);
      taskNameField.removeFocusListener(taskNameListener);
      taskNotesArea.removeFocusListener(taskNotesHandler);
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
      taskWorkDrivenCheck2.removeItemListener(workDrivenItemListener);
      taskFixedUnitsCheck1.removeItemListener(fixedUnitsItemListener);
      taskFixedUnitsCheck2.removeItemListener(fixedUnitsItemListener);
      taskNotesArea.getDocument().removeDocumentListener(taskNotesListener);
	}
   
   /**
    * Builds a six-column grid where columns 0 to 5 hold label and field pairs in rows 0 to 3, rows
    * 4 and 5 hold the two option boxes across all six columns, and row 6 is an empty filler panel
    * that absorbs the spare height.
    */
   private JPanel createDetailsTab() {

      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new GridBagLayout());
      
      Insets detailsInsets = new Insets(1, 1, 1, 1);

      // Labels.
      taskNameLabel = new JLabel(Common.I18N_RP.getString("task.name") + ":");
      taskDurationLabel = new JLabel(Common.I18N_RP.getString("task.duration") + ":");
      taskCompletionLabel = new JLabel(Common.I18N_RP.getString("task.completion") + ":");
      taskWorkCompletionLabel = new JLabel(Common.I18N_RP.getString("task.workCompletion") + ":");
      taskCalendarLabel = new JLabel(Common.I18N_RP.getString("task.calendar") + ":");
      taskStartDateLabel = new JLabel(Common.I18N_RP.getString("task.startDate") + ":");
      taskEndDateLabel = new JLabel(Common.I18N_RP.getString("task.endDate") + ":");
      taskDeadlineDateLabel = new JLabel(Common.I18N_RP.getString("task.deadlineDate") + ":");
      // The end date label starts disabled; setTasks sets its state on every non-empty selection.
      taskEndDateLabel.setEnabled(false);
      constraintTypeLabel = new JLabel(Common.I18N_RP.getString("task.constraintType") + ":");
      constraintDateLabel = new JLabel(Common.I18N_RP.getString("task.constraintDate") + ":");
      totalWorkLabel = new JLabel(Common.I18N_RP.getString("task.totalWork") + ": ");

      // Fields.
      taskNameField = new JTextField(30);

      // Formatted fields use an InternationalFormatter around the shared formats; the handlers
      // cast their committed values to Long for duration and work and to Double for the
      // completions.
      taskDurationField = new JFormattedTextField();
      taskDurationField.setHorizontalAlignment(JTextField.RIGHT);
      taskDurationField.setFormatterFactory(new DefaultFormatterFactory(
            new InternationalFormatter(durationFormat)));

      taskWorkField = new JFormattedTextField();
      taskWorkField.setHorizontalAlignment(JTextField.RIGHT);
      taskWorkField.setFormatterFactory(new DefaultFormatterFactory(
            new InternationalFormatter(workDurationFormat)));

      taskCompletionField = new JFormattedTextField();
      taskCompletionField.setHorizontalAlignment(JTextField.RIGHT);
      taskCompletionField.setFormatterFactory(new DefaultFormatterFactory(
            new InternationalFormatter(completionFormat)));

      // One CompletionFormat instance serves both completion fields.
      taskWorkCompletionField = new JFormattedTextField();
      taskWorkCompletionField.setHorizontalAlignment(JTextField.RIGHT);
      taskWorkCompletionField.setFormatterFactory(new DefaultFormatterFactory(
            new InternationalFormatter(completionFormat)));

      taskCalendarCombo = new JComboBox();

      // Start, end and constraint pickers refuse an empty selection, while the deadline picker
      // allows one, so only the deadline can be cleared to null.
      taskStartDatePicker = new JDatePicker(true);
      try {
         taskStartDatePicker.setEmptySelectionAllowed(false);
      } catch (DateSelectionException e1) {
         // A failure to set the empty-selection rule is only logged; the picker is still built and
         // used.
         Common.logException("Error:", e1);
      }
      taskStartDatePicker.setEmptySelectionText("");
      taskStartDatePicker.setDateFormat(UIManager.getInstance().getDateFormat());
      taskEndDatePicker = new JDatePicker(true);
      try {
         taskEndDatePicker.setEmptySelectionAllowed(false);
      } catch (DateSelectionException e1) {
         Common.logException("Error:", e1);
      }
      taskEndDatePicker.setEmptySelectionText("");
      taskEndDatePicker.setDateFormat(UIManager.getInstance().getDateFormat());
      // The end picker starts with the same enabled state as the start picker.
      taskEndDatePicker.setEnabled(taskStartDatePicker.isEnabled());

      taskDeadlineDatePicker = new JDatePicker(true);
      try {
         taskDeadlineDatePicker.setEmptySelectionAllowed(true);
         taskDeadlineDatePicker.setEmptySelectionText("");
      } catch (DateSelectionException e1) {
         Common.logException("Error:", e1);
      }
      taskDeadlineDatePicker.setDateFormat(UIManager.getInstance().getDateFormat());

      // The combo items come straight from ConstraintManager, so the strings compared in the
      // constraint listeners are the same objects shown here.
      taskConstraintsCombo = new JComboBox(ConstraintManager.getConstraintList());
      
      taskConstraintDatePicker = new JDatePicker(true);
      try {
         taskConstraintDatePicker.setEmptySelectionAllowed(false);
      } catch (DateSelectionException e1) {
         Common.logException("Error:", e1);
      }
      taskConstraintDatePicker.setEmptySelectionText("");
      taskConstraintDatePicker.setDateFormat(UIManager.getInstance().getDateFormat());

      taskForcedWorkingCheck = new TristateCheckBox(Common.I18N_RP.getString("task.resourcesUseTaskCalendar"));
      // With tristate cycling off a click toggles between selected and not selected; DONT_CARE is
      // set only by updateValues.
      taskForcedWorkingCheck.setTristateEnabled(false);
      
      milestoneCheck = new TristateCheckBox(Common.I18N_RP.getString("task.milestone"));
      milestoneCheck.setTristateEnabled(false);
      
      taskWorkDrivenCheck1 = new TristateCheckBox(Common.I18N_RP.getString("task.makeWorkDriven"));
      taskWorkDrivenCheck1.setTristateEnabled(false);
      taskWorkDrivenCheck1.setToolTipText(Common.I18N_RP.getString("task.makeWorkDriven.tooltip"));

      taskFixedUnitsCheck1 = new TristateCheckBox(Common.I18N_RP.getString("task.makeFixedUnits"));
      taskFixedUnitsCheck1.setToolTipText(Common.I18N_RP.getString("task.makeFixedUnits.tooltip"));
      taskFixedUnitsCheck1.setTristateEnabled(false);
      
      // Width 20 and the constraint combo's minimum height; applied as the minimum size of the
      // combos and pickers so GridBagLayout cannot shrink them below one row in a narrow panel.
      Dimension dim = new Dimension(20, new Double(taskConstraintsCombo.getMinimumSize().getHeight()).intValue());
      
      // Row 0 holds name, duration and total work; weightx 1.0 on the fields and 0.0 on the labels
      // gives the spare width to the fields.
      detailsPanel.add(taskNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      detailsPanel.add(taskNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      detailsPanel.add(taskDurationLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      detailsPanel.add(taskDurationField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      detailsPanel.add(totalWorkLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      detailsPanel.add(taskWorkField, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      detailsPanel.add(taskCalendarLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      taskCalendarCombo.setMinimumSize(dim);
      detailsPanel.add(taskCalendarCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      detailsPanel.add(taskStartDateLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      taskStartDatePicker.setMinimumSize(dim);
      detailsPanel.add(taskStartDatePicker, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      detailsPanel.add(taskEndDateLabel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      taskEndDatePicker.setMinimumSize(dim);
      detailsPanel.add(taskEndDatePicker, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      // Row 2 holds constraint type, constraint date and deadline, anchored to the top left of
      // their cells.
      detailsPanel.add(constraintTypeLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      taskConstraintsCombo.setMinimumSize(dim);
      detailsPanel.add(taskConstraintsCombo, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      detailsPanel.add(constraintDateLabel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      taskConstraintDatePicker.setMinimumSize(dim);
      detailsPanel.add(taskConstraintDatePicker, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      detailsPanel.add(taskDeadlineDateLabel, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      taskDeadlineDatePicker.setMinimumSize(dim);
      detailsPanel.add(taskDeadlineDatePicker, new GridBagConstraints(5, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      
      // Row 3 holds the milestone and forced working options and both completion fields.
      detailsPanel.add(milestoneCheck, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, detailsInsets, 0, 0));
      taskForcedWorkingCheck.setMinimumSize(dim);
      detailsPanel.add(taskForcedWorkingCheck, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      detailsPanel.add(taskCompletionLabel, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, detailsInsets, 0, 0));
      detailsPanel.add(taskCompletionField, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));
      detailsPanel.add(taskWorkCompletionLabel, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, detailsInsets, 0, 0));
      detailsPanel.add(taskWorkCompletionField, new GridBagConstraints(5, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, detailsInsets, 0, 0));

      // Spans all six columns so the long option label is not clipped by the column widths above.
      detailsPanel.add(taskFixedUnitsCheck1, new GridBagConstraints(0, 4, 6, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      detailsPanel.add(taskWorkDrivenCheck1, new GridBagConstraints(0, 5, 6, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, detailsInsets, 0, 0));
      // The filler takes all extra height with weighty 1.0, keeping the rows above packed at the
      // top.
      detailsPanel.add(new JPanel(), new GridBagConstraints(0, 6, 6, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, detailsInsets, 0, 0));

      return detailsPanel;
   }
	
	/**
	 * Puts the predecessors table in a scroll pane with a 20 pixel row header and corner
	 * components on both left corners; createSuccessorsTab repeats the same layout for successors.
	 */
	private JPanel createPredecessorsTab() {

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
      
      predecessorsTable = new JPredecessorsTable();
      
      JScrollPane scroll = new JScrollPane(predecessorsTable);

      predecessorRowHeader = new JRowHeader(predecessorsTable);
      predecessorRowHeader.setFixedCellWidth(20);
      scroll.setRowHeaderView(predecessorRowHeader);
      scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JCorner());
      scroll.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new JCorner());
      
      panel.add(scroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0All, 0, 0));

		return panel;
	}
	
	private JPanel createSuccessorsTab() {

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
      
      successorsTable = new JSuccessorsTable();

      JScrollPane scroll = new JScrollPane(successorsTable);
      
      successorRowHeader = new JRowHeader(successorsTable);
      successorRowHeader.setFixedCellWidth(20);
      scroll.setRowHeaderView(successorRowHeader);
      scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JCorner());
      scroll.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new JCorner());
      
      panel.add(scroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0All, 0, 0));

		return panel;
	}
	
	/**
	 * Builds the assignment table above a work summary strip; the second work-driven and
	 * fixed-units boxes are created here, after createDetailsTab has made the first pair.
	 */
	private JPanel createResourcesTab() {

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
      
      assignmentTable = new JAssignmentTable();
      taskWorkDrivenCheck2 = new TristateCheckBox(Common.I18N_RP.getString("task.makeWorkDriven"));
      taskWorkDrivenCheck2.setTristateEnabled(false);
      taskFixedUnitsCheck2 = new TristateCheckBox(Common.I18N_RP.getString("task.makeFixedUnits"));
      taskFixedUnitsCheck2.setToolTipText(Common.I18N_RP.getString("task.makeFixedUnits.tooltip"));
      taskFixedUnitsCheck2.setTristateEnabled(false);

      // Shows the summed work of all selected tasks, set by updateValues and reset to 0h by
      // setEmptyValues.
      taskWorkLabel = new JLabel("0h");
      taskWorkLabel.setFont(taskWorkLabel.getFont().deriveFont(Font.BOLD));
      taskWorkLabel.setForeground(Color.DARK_GRAY);
      
      subtreeWorkValue = new JLabel("0h");
      subtreeWorkValue.setFont(subtreeWorkValue.getFont().deriveFont(Font.BOLD));
      subtreeWorkValue.setForeground(Color.DARK_GRAY);
      
      subtreeWorkPanel.setLayout(new GridBagLayout());
      JLabel label = new JLabel(Common.I18N_RP.getString("task.phaseWork") + ": ");
      subtreeWorkPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0Right, 0, 0));
      subtreeWorkPanel.add(subtreeWorkValue, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0Left, 0, 0));

      workInfoPanel.setLayout(new GridBagLayout());
      label = new JLabel(Common.I18N_RP.getString("task.totalWork") + ": ");
      workInfoPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, insets0Right, 0, 0));
      workInfoPanel.add(taskWorkLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, insets0Left, 0, 0));
      workInfoPanel.add(taskFixedUnitsCheck2, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
      workInfoPanel.add(taskWorkDrivenCheck2, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
      // subtreeWorkPanel occupies the same grid cell (2, 0) as taskFixedUnitsCheck2; setTasks and
      // updateValues show the panel and hide the boxes for projects and phases, and do the reverse
      // for other tasks.
      workInfoPanel.add(subtreeWorkPanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

      JScrollPane scroll = new JScrollPane(assignmentTable);
      
      assignmentRowHeader = new JRowHeader(assignmentTable);
      assignmentRowHeader.setFixedCellWidth(20);
      scroll.setRowHeaderView(assignmentRowHeader);
      scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JCorner());
      scroll.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new JCorner());
      
      panel.add(scroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0All, 0, 0));
      // The work strip gets no weight, so the assignment table takes all spare space.
      panel.add(workInfoPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets0All, 0, 0));
      
		return panel;
	}
	
	/**
	 * Notes wrap at word boundaries and scroll only vertically.
	 */
	private JPanel createNotesTab() {

		JPanel notesPanel = new JPanel();
		notesPanel.setLayout(new GridBagLayout());
      
      Insets notesInsets = new Insets(1, 1, 1, 1);

      // Labels.
      taskNotesLabel = new JLabel(Common.I18N_RP.getString("task.notes") + ":");

      // Fields.
      taskNotesArea = new JTextArea();
      taskNotesArea.setLineWrap(true);
      taskNotesArea.setWrapStyleWord(true);

      notesPanel.add(taskNotesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, notesInsets, 0, 0));
      notesPanel.add(new JScrollPane(taskNotesArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, notesInsets, 0, 0));

		return notesPanel;
	}
	
	/**
	 * Adds the tabs in the order the index constants expect; the colors tab comes last and only
	 * when useColorsTab is set.
	 */
	private JComponent createContents() {

		// Add tabs.
		tabbedPane = new JTabbedPane();
		tabbedPane.add(Common.I18N_RP.getString("task.details"), createDetailsTab());
		tabbedPane.add(Common.I18N_RP.getString("task.predecessors"), createPredecessorsTab());
		tabbedPane.add(Common.I18N_RP.getString("task.successors"), createSuccessorsTab());
		tabbedPane.add(Common.I18N_RP.getString("task.resources"), createResourcesTab());
		tabbedPane.add(Common.I18N_RP.getString("task.notes"), createNotesTab());
      if (useColorsTab) {
         barCustomizePanel = new BarCustomizePanel();
         tabbedPane.add(Common.I18N_RP.getString("task.colors"), new JScrollPane(
               barCustomizePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
      }

		// Tells a table when its tab becomes visible and moves focus into the notes area when the
		// notes tab is chosen.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
            if (tabbedPane.getSelectedIndex() == PREDECESSORS) {
				   predecessorsTable.selected();
            } else if (tabbedPane.getSelectedIndex() == SUCCESSORS) {
				   successorsTable.selected();
            } else if (tabbedPane.getSelectedIndex() == RESOURCES) {
               assignmentTable.selected();
            }
            // 4 is the NOTES index.
            if (tabbedPane.getSelectedIndex() == 4) {
               taskNotesArea.grabFocus();
            }
			}
		});

		return tabbedPane;
	}

	/**
	 * Expects one of the tab index constants; COLORS is valid only if the view was built with the
	 * colors tab.
	 */
	public void setSelectedIndex(int index)
	{
	   tabbedPane.setSelectedIndex(index);
	}
	
   /**
    * The view's own edits and, after setTasks, the current UndoHandler reach listeners registered
    * here.
    */
   public void addUndoableEditListener(UndoableEditListener listener) {
      listeners.add(UndoableEditListener.class, listener);
   }

   public void removeUndoableEditListener(UndoableEditListener listener) {
      listeners.remove(UndoableEditListener.class, listener);
   }

   /**
    * getListeners returns a fresh array, so a listener may remove itself during dispatch without
    * disturbing the loop.
    */
   private void fireUndoableEditHappened(UndoableEditEvent e) {
      Object[] list = listeners.getListeners(UndoableEditListener.class);
      for (Object aList : list) {
         ((UndoableEditListener) aList).undoableEditHappened(e);
      }
   }

   /**
    * Update fields values.
    */
   private void updateValues() {

      // Compute the flags of the selected tasks
      removeListeners();

      // The kind flags are recomputed on every refresh because task events such as childAdded can
      // turn a leaf into a phase; isEmpty is only ever raised here.
      isProject = false;
      isPhase = false;
      isSplitted = false;
      isParentSplitted = false;
      boolean allSelectedChildren = true;
      boolean allResources = true;
      boolean allMilestones = true;
      boolean allWorkDriven = true;
      boolean allFixedUnits = true;
      boolean allForcedWorkingCalendar = true;
      // The first task's flags are the reference values; a selected task whose flag differs from
      // them turns the matching check box to DONT_CARE.
      boolean firstMilestone = tasks.get(0).isMilestone();
      boolean firstWorkDriven = tasks.get(0).isWorkDriven();
      boolean firstFixedUnits = tasks.get(0).isFixedUnits();
      boolean firstForcedWorkingCalendar = tasks.get(0).isForcedWorking();
      // For a split first task the reference flags come from its first part, guarded by
      // getChildNumber() != 0; the loop still compares each task's own flags, so a split task
      // selected alone shows DONT_CARE wherever its own flag differs from that part's.
      if (tasks.get(0).isSplitted() && tasks.get(0).getChildNumber() != 0){
         firstForcedWorkingCalendar = tasks.get(0).getChildAt(0).isForcedWorking();
         firstFixedUnits = tasks.get(0).getChildAt(0).isFixedUnits();
         firstWorkDriven = tasks.get(0).getChildAt(0).isWorkDriven();
         firstMilestone = tasks.get(0).getChildAt(0).isMilestone();
      }
      for (Task task : tasks) {
         if (task.isEmpty()) {
            isEmpty = true;
         }
         if (!task.isLeaf() && !task.isSplitted()) {
            isPhase = true;
         }
         if (task.isProject()) {
            isProject = true;
         }
         if (task.isSplitted()) {
            isSplitted = true;
         }
         if (task.isParentSplitted()) {
            isParentSplitted = true;
            if (tasks.contains(task.getParent())) {
               allSelectedChildren = false;
            }
         }
         if (!task.hasHumanResources()) {
            allResources = false;
         }
         if (task.isFixedUnits() != firstFixedUnits) {
            allFixedUnits = false;
         }
         if (task.isWorkDriven() != firstWorkDriven) {
            allWorkDriven = false;
         }
         if (task.isMilestone() != firstMilestone) {
            allMilestones = false;
         }
         if(task.isForcedWorking() != firstForcedWorkingCalendar) {
            allForcedWorkingCalendar = false;
         }
      }
      
      // Projects have no constraint date, and the work-driven and fixed-units options are hidden
      // and disabled.
      if (isProject) {
      	constraintDateLabel.setEnabled(false);
      	taskConstraintDatePicker.setEnabled(false);

         taskWorkDrivenCheck1.setEnabled(false);
         taskWorkDrivenCheck1.setVisible(false);
         taskWorkDrivenCheck2.setEnabled(false);
         taskWorkDrivenCheck2.setVisible(false);
         taskFixedUnitsCheck1.setEnabled(false);
         taskFixedUnitsCheck1.setVisible(false);
         taskFixedUnitsCheck2.setEnabled(false);
         taskFixedUnitsCheck2.setVisible(false);
      } else if (!isPhase)  {
         // Check if any task has an asap or alap constraint to disable the date constraint

         boolean hasAsapOrAlap = false;
         for (Task task : tasks) {
            Constraint c = task.getConstraint();
            if (c instanceof ASAP || c instanceof ALAP) {
               hasAsapOrAlap = true;
               break;
            }
         }
         if (hasAsapOrAlap) {
            constraintDateLabel.setEnabled(false);
            taskConstraintDatePicker.setEnabled(false);
         } else {
            constraintDateLabel.setEnabled(true);
            taskConstraintDatePicker.setEnabled(true);
         }
         // Parts of a split task keep the options visible but cannot change them.
         if (isParentSplitted) {
            taskWorkDrivenCheck1.setEnabled(false);
            taskWorkDrivenCheck2.setEnabled(false);
            taskFixedUnitsCheck1.setEnabled(false);
            taskFixedUnitsCheck2.setEnabled(false);
         } else {
            taskWorkDrivenCheck1.setEnabled(true);
            taskWorkDrivenCheck2.setEnabled(true);
            taskFixedUnitsCheck1.setEnabled(true);
            taskFixedUnitsCheck2.setEnabled(true);
         }

         taskWorkDrivenCheck1.setVisible(true);   
         taskWorkDrivenCheck2.setVisible(true);   
         taskFixedUnitsCheck1.setVisible(true);   
         taskFixedUnitsCheck2.setVisible(true);   
         // The work field is editable unless a split part is selected together with its parent.
         taskWorkField.setEnabled(allSelectedChildren);
      } else {
      	constraintDateLabel.setEnabled(false);
      	taskConstraintDatePicker.setEnabled(false);

         taskWorkDrivenCheck1.setEnabled(false);
         taskWorkDrivenCheck1.setVisible(false);
         taskWorkDrivenCheck2.setEnabled(false);
         taskWorkDrivenCheck2.setVisible(false);
         taskFixedUnitsCheck1.setEnabled(false);
         taskFixedUnitsCheck1.setVisible(false);
         taskFixedUnitsCheck2.setEnabled(false);
         taskFixedUnitsCheck2.setVisible(false);
      }

      // Each value starts from the first task and is blanked when any task differs: the name
      // becomes an empty string, other values become null so the field or picker shows nothing;
      // two tasks named A and B show an empty name field.
      String nameValue = tasks.get(0).getName();
      // Phases show their working duration, leaves and split tasks their duration; DurationHandler
      // picks its comparison value by the same test.
      Long durationValue = (!tasks.get(0).isLeaf() && !tasks.get(0).isSplitted()) ? tasks.get(0).getWorkingDuration() : tasks.get(0).getDuration();
      Long workValue = tasks.get(0).getWork();
      Double completionValue = (new Double(tasks.get(0).getCompletion()));
      Double workCompletionValue = (new Double(tasks.get(0).getWorkCompletion()));
      Date startDateValue = tasks.get(0).getStartDate();
      Date endDateValue = tasks.get(0).getEndDate();
      Date deadlineDateValue = tasks.get(0).getDeadlineDate();
      String constraintType = ConstraintManager.getConstraintType(tasks.get(0).getConstraint());
      Date addedDateValue = tasks.get(0).getConstraint().getDate();
      String notesValue = tasks.get(0).getNotes();
      CalendarManager cal = tasks.get(0).getCalendar();

      for (Task task : tasks) {
         // Tasks with a null name are left out of the name comparison.
         if (nameValue != null && task.getName() != null) {
            if (!task.getName().equals(nameValue)) {
               nameValue = "";
            }
         }
         if (durationValue != null) {
            if (!task.isLeaf() && !task.isSplitted())
            {
               if(task.getWorkingDuration() != durationValue)
                  durationValue = null;
            }
            else if(task.getDuration() != durationValue) {
                  durationValue = null;
            }
         }
         if (workValue != null) {
            if (task.getWork() != workValue) {
               workValue = null;
            }
         }
         if (completionValue != null) {
            if (task.getCompletion() != completionValue) {
               completionValue = null;
            }
         }
         if (workCompletionValue != null) {
            if (task.getWorkCompletion() != workCompletionValue) {
               workCompletionValue = null;
            }
         }
         // A task with a null start or end date does not blank the merged date; only two differing
         // non-null dates do.
         if (startDateValue != null && task.getStartDate() != null) {
            if (!task.getStartDate().equals(startDateValue)) {
               startDateValue = null;
            }
         }
         if (endDateValue != null && task.getEndDate() != null) {
            if (!task.getEndDate().equals(endDateValue)) {
               endDateValue = null;
            }
         }
         
         // The deadline survives only when every task has the same non-null deadline; one task
         // without a deadline blanks it.
         if (task.getDeadlineDate() == null) {
            if (deadlineDateValue != null) {
               deadlineDateValue = null;
            }
         } else if (task.getDeadlineDate() != null) {
            if (deadlineDateValue == null) {
               deadlineDateValue = null;
            } else {
               if (!task.getDeadlineDate().equals(deadlineDateValue)) {
                  deadlineDateValue = null;
               }
            }
         }
         
         // Differing constraint types leave constraintType null, which selects nothing in the
         // combo.
         if (!ConstraintManager.getConstraintType(task.getConstraint()).equals(constraintType)) {
            constraintType = null;
         }

         
         // The constraint date follows the deadline rule: kept only when all tasks share the same
         // non-null date.
         if (task.getConstraint().getDate() == null && addedDateValue != null) {
               addedDateValue = null;
         } else if (task.getConstraint().getDate() != null) {
            if (addedDateValue == null) {
               addedDateValue = null;
            } else {
               if (!task.getConstraint().getDate().equals(addedDateValue)) {
                  addedDateValue = null;
               }
            }
         }
         // Differing notes leave the area empty rather than showing the first task's notes.
         if (!task.getNotes().equals(notesValue)) {
            notesValue = "";
         }

         // A null calendar on any task, or two different calendars, leaves cal null, which shows
         // the first combo entry.
         if (task.getCalendar() == null && cal != null) {
            cal = null;
         } else if (task.getCalendar() != null) {
            if (cal == null) {
               cal = null;
            } else {
               if (!task.getCalendar().equals(cal)) {
                  cal = null;
               }
            }
         }
      }
      
      // Projects and phases show neither a constraint type nor a constraint date.
      if (isProject || isPhase) {
         constraintType = null;
         addedDateValue = null;
      }

      // Both formats are given the first task before any value is set, so the duration and work
      // fields are formatted against it.
      durationFormat.setTask(tasks.get(0));
      workDurationFormat.setTask(tasks.get(0));

      taskNameField.setText(nameValue);
      taskDurationField.setValue(durationValue);
      taskWorkField.setValue(workValue);
      taskCompletionField.setValue(completionValue);
      taskWorkCompletionField.setValue(workCompletionValue);
      taskStartDatePicker.setSelectedDate(startDateValue);
      taskEndDatePicker.setSelectedDate(endDateValue);
      taskDeadlineDatePicker.setSelectedDate(deadlineDateValue);
      
      // Set Checks
         if (allForcedWorkingCalendar) {
            if (firstForcedWorkingCalendar)
               taskForcedWorkingCheck.setState(TristateCheckBox.SELECTED);
            else            
               taskForcedWorkingCheck.setState(TristateCheckBox.NOT_SELECTED);
         } else {
            taskForcedWorkingCheck.setState(TristateCheckBox.DONT_CARE);
         }
         
         if (allWorkDriven) {
            if (firstWorkDriven) {
               taskWorkDrivenCheck1.setState(TristateCheckBox.SELECTED);
               taskWorkDrivenCheck2.setState(TristateCheckBox.SELECTED);
            }
            else {            
               taskWorkDrivenCheck1.setState(TristateCheckBox.NOT_SELECTED);
               taskWorkDrivenCheck2.setState(TristateCheckBox.NOT_SELECTED);
            }
         } else {
            taskWorkDrivenCheck1.setState(TristateCheckBox.DONT_CARE);
            taskWorkDrivenCheck2.setState(TristateCheckBox.DONT_CARE);
         }
         
         if (allFixedUnits) {
            if (firstFixedUnits) {
               taskFixedUnitsCheck1.setState(TristateCheckBox.SELECTED);
               taskFixedUnitsCheck2.setState(TristateCheckBox.SELECTED);
            }
            else {            
               taskFixedUnitsCheck1.setState(TristateCheckBox.NOT_SELECTED);
               taskFixedUnitsCheck2.setState(TristateCheckBox.NOT_SELECTED);
            }
         } else {
            taskFixedUnitsCheck1.setState(TristateCheckBox.DONT_CARE);
            taskFixedUnitsCheck2.setState(TristateCheckBox.DONT_CARE);
         }
         
         if (allMilestones) {
            if (firstMilestone)
               milestoneCheck.setState(TristateCheckBox.SELECTED);
            else            
               milestoneCheck.setState(TristateCheckBox.NOT_SELECTED);
         } else {
            milestoneCheck.setState(TristateCheckBox.DONT_CARE);
         }
         
         taskConstraintsCombo.setSelectedItem(constraintType);

      taskConstraintDatePicker.setSelectedDate(addedDateValue);

      // updateValues can run while the notes document is still notifying its listeners, for
      // example if taskNotesListener's setNotes leads to a notesChanged event, and a Swing
      // document rejects changes during notification with IllegalStateException; the text is then
      // left as typed.
      try {
         taskNotesArea.setText(notesValue);
      } catch (IllegalStateException e) {
         // Ignored
      }
      // Total work is the sum over the selection, e.g. tasks with 8h and 16h show 24h, formatted
      // against the first task.
      long totalWork = 0;
      for (Task task : tasks) {
         totalWork += task.getWork();
      }
      taskWorkLabel.setText(TaskWorkDurationFormat.formatWork(tasks.get(0), totalWork));
      
      // A null or mixed calendar selects the default entry at index 0.
      if (cal == null) {
         taskCalendarCombo.setSelectedIndex(0);
      } else {
         taskCalendarCombo.setSelectedItem(cal);
      }
      
      // The phase work summary adds up each task's work excluding its children.
      long value = 0;
      for (Task task : tasks) {
         value +=task.getWorkExceptChildren();
      }
      subtreeWorkValue.setText(TaskWorkDurationFormat.formatWork(tasks.get(0), Double.valueOf(value)));
      
      // Attached only after every field holds its merged value, so none of the assignments above
      // produced an edit.
      addListeners();
   }

   /**
    * Refreshes the whole view through updateValues for most task events; splittedChanged instead
    * rebuilds the assignment model and the color panel, since splitting changes which tasks they
    * cover.
    */
   private class TaskHandler extends TaskAdapter {
      @Override
      public void assignmentAdded(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void assignmentRemoved(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void nameChanged(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void splittedChanged(TaskEvent evt) {
         // Update color bar panel
         if (useColorsTab) {
            // The color panel takes the task list again so its options reflect the split state.
            barCustomizePanel.setTasks(tasks); 
         }
         // Update asssignment table.
         AssignmentTableModel model = (AssignmentTableModel) assignmentTable.getModel();
         // The listener is taken off the old model and added to the new AssignmentTableModel set
         // on the next line.
         model.removeUndoableEditListener(undoHandler);
         // A new model built from the same tasks replaces the old one; the undo handler is moved
         // to it on the next line.
         assignmentTable.setModel(new AssignmentTableModel(tasks));
         ((AssignmentTableModel) assignmentTable.getModel()).addUndoableEditListener(undoHandler);
      }
      @Override
      public void notesChanged(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void fixedCostChanged(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void accrualChanged(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void forcedWorkingChanged(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void fixedUnitsChanged(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void childAdded(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void childRemoved(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void predecessorAdded(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void predecessorRemoved(TaskEvent evt) {
         updateValues();
      }
      @Override
      public void dataChanged(TaskEvent evt) {
         updateValues();
      }

      @Override
      public void taskTypeChanged(TaskEvent evt) {
         updateValues();
      }
   }

   /**
    * Keeps the calendar combo in step with the company's calendar list when calendars are added or
    * removed.
    */
   private class CompanyHandler extends CompanyAdapter {
      @Override
      public void calendarAdded(CompanyEvent evt) {
         refresh();
      }
      @Override
      public void calendarRemoved(CompanyEvent evt) {
         refresh();
      }
      /**
       * Refresh the combo model.
       */
      private void refresh() {
         // Update calendar
         List<Object> calendars = new LinkedList<Object>(tasks.get(0).getCompany().getCalendarList());
         // Merges the tasks' calendars with the updateValues rule; the calendar comparison runs
         // only if the first task has a calendar, while containProject is scanned in both
         // branches.
         CalendarManager cal = tasks.get(0).getCalendar();
         boolean containProject = false;
         if (cal != null) {
            for (Task task : tasks) {
               if (task.isProject()) {
                  containProject = true;
               }
               if (task.getCalendar() == null) {
                  cal = null;
               } else {
                  if (!task.getCalendar().equals(cal)) {
                     cal = null;
                  }
               }
            }
         } else {
            for (Task task : tasks) {
               if (task.isProject()) {
                  containProject = true;
               }
            }
         }
         
         // Add default project calendar
         if (containProject) {
            // The default entry is chosen by the same project test as in setTasks and stays at
            // index 0.
            calendars.add(0, Common.I18N_RP.getString("useCompanyCalendar"));
         } else {
            calendars.add(0, Common.I18N_RP.getString("useProjectCalendar"));
         }

         // The whole model is replaced, then the previous merged calendar or index 0 is selected
         // again.
         taskCalendarCombo.setModel(new DefaultComboBoxModel(calendars.toArray()));
         if (cal == null) {
            taskCalendarCombo.setSelectedIndex(0);
         } else {
            taskCalendarCombo.setSelectedItem(cal);
         }
      }
   }

   /**
    * Work completion handler.
    */
   private class WorkCompletionHandler implements FocusListener,
         ActionListener {
      
      /**
       * Commits the typed work completion and applies it to every selected task; a parse error
       * returns without an edit and leaves the typed text in the field.
       */
      private void doIt() {
         try {
            taskWorkCompletionField.commitEdit();
         } catch (ParseException e) {
               return;
         }

         double value = ((Double) taskWorkCompletionField.getValue()).doubleValue();

         // Only the first task is compared, so entering the first task's current value does
         // nothing even when other selected tasks differ.
         if (value != tasks.get(0).getWorkCompletion()) {
            
            // Reschedule                  
            CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
            
            // first all the splitted brothers to 100%
            for (Task task : tasks) {
               
               // Work completion runs in order across the parts of a split task: with parts P0, P1
               // and P2, setting P1 to 40 sets P0 to 100, P1 to 40 and P2 to 0.
               if (task.isParentSplitted()) {
                  Task parent = task.getParent();
                  int taskIndex = parent.getChildIndex(task);
                  for (int i = 0; i < taskIndex; i++) {
                     Task brother = parent.getChildAt(i);
                     
                     TaskWorkCompletionEdit workCompletionEdit = new TaskWorkCompletionEdit(
                           brother, brother.getWorkCompletion(), 100, "01-10-2009 17:20:00"); //$NON-NLS-1$
                     
                     brother.setWorkCompletion(100, true);
                     
                     rescheduleEdit.addEdit(workCompletionEdit);
                  }
               }
               
               // Each edit captures the previous value before setWorkCompletion changes it, so
               // undo restores it.
               TaskWorkCompletionEdit workCompletionEdit = new TaskWorkCompletionEdit(
                  task, task.getWorkCompletion(), value,
                  "01-10-2009 17:20:01"); //$NON-NLS-1$
  
               task.setWorkCompletion(value, true);
               
               rescheduleEdit.addEdit(workCompletionEdit);
               
               // then all the following brothers to 0%
               if (task.isParentSplitted()) {
                  Task parent = task.getParent();
                  int taskIndex = parent.getChildIndex(task);
                  for (int i = taskIndex+1; i < parent.getChildNumber(); i++) {
                     Task brother = parent.getChildAt(i);
                     
                     TaskWorkCompletionEdit workCompletionEdit2 = new TaskWorkCompletionEdit(
                           brother, brother.getWorkCompletion(), 0,
                           "01-10-2009 17:20:05"); //$NON-NLS-1$
                     
                     brother.setWorkCompletion(0, true);
                     
                     rescheduleEdit.addEdit(workCompletionEdit2);
                  }
               }
               // Reschedules from each changed task inside the loop, unlike most listeners, which
               // reschedule once from the first task.
               TaskPlanner.rescheduleTree(task);
               
            }
            rescheduleEdit.end();            

            UndoableEditEvent e = new UndoableEditEvent(this, rescheduleEdit);
            fireUndoableEditHappened(e);
         }
      }
      public void actionPerformed(ActionEvent evt) {
         doIt();
      }

      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
         doIt();
      }
   }

   /**
    * Completion handler.
    */
   private class CompletionHandler implements FocusListener, ActionListener {
         
      /**
       * Same scheme as the work completion handler for the duration-based completion: commit,
       * compare with the first task only, then push earlier parts of a split task to 100, set the
       * task, and push later parts to 0.
       */
      private void doIt() {
         try {
            taskCompletionField.commitEdit();
         } catch (ParseException e) {
            return;
         }

         double value = ((Double) taskCompletionField.getValue()).doubleValue();

         if (value != tasks.get(0).getCompletion()) {
            
            // Reschedule                  
            CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
            
            // first all the splitted brothers to 100%
            for (Task task : tasks) {
               if (task.isParentSplitted()) {
                  Task parent = task.getParent();
                  int taskIndex = parent.getChildIndex(task);
                  // Earlier parts are set to 100, so in a task split into three parts an edit on
                  // the last part marks the first two complete.
                  for (int i = 0; i < taskIndex; i++) {
                     Task brother = parent.getChildAt(i);
                     
                     TaskCompletionEdit completionEdit = new TaskCompletionEdit(
                           brother, brother.getCompletion(), 100, "09/11/09 12:40:02"); //$NON-NLS-1$
                           
                     brother.setCompletion(100);
                     
                     rescheduleEdit.addEdit(completionEdit);
                  }
               }
               
               TaskCompletionEdit completionEdit = new TaskCompletionEdit(
                  task, task.getCompletion(), value, "09/11/09 12:40:03"); //$NON-NLS-1$
  
               task.setCompletion(value);
               
               rescheduleEdit.addEdit(completionEdit);
               
               // then all the following brothers to 0%
               if (task.isParentSplitted()) {
                  Task parent = task.getParent();
                  int taskIndex = parent.getChildIndex(task);
                  // Later parts are reset to 0 so the completion does not skip ahead of the edited
                  // part.
                  for (int i = taskIndex+1; i < parent.getChildNumber(); i++) {
                     Task brother = parent.getChildAt(i);

                     TaskCompletionEdit completionEdit2 = new TaskCompletionEdit(
                           brother, brother.getCompletion(), 0,
                           "09/11/09 12:40:04"); //$NON-NLS-1$
                     
                     brother.setCompletion(0);
                     
                     rescheduleEdit.addEdit(completionEdit2);
                  }
               }
               // Rescheduled per task, as in the work completion handler.
               TaskPlanner.rescheduleTree(task);
               
            }
            rescheduleEdit.end();            

            UndoableEditEvent e = new UndoableEditEvent(this, rescheduleEdit);
            fireUndoableEditHappened(e);
         }
      }

      public void actionPerformed(ActionEvent evt) {
         doIt();
      }

      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
         doIt();
      }
   }
   
   
   /**
    * Work handler
    */
   private class WorkHandler implements FocusListener,
         ActionListener {
      /**
       * Commits the typed work and, when it differs from the first task's work, sets that same
       * value on every selected task; leaves and split tasks are compared by getWork and phases by
       * getWorkExceptChildren.
       */
      private void doIt() {
         
         try {
            taskWorkField.commitEdit();
         } catch (ParseException e) {
            return;
         }
         long originalValue = 0;
         if(tasks.get(0).isLeaf() || tasks.get(0).isSplitted()) {
            originalValue = tasks.get(0).getWork();
         } else {
            originalValue = tasks.get(0).getWorkExceptChildren();
         }
         // originalValue is boxed to Long for equals, and the field value is a Long as the cast
         // below shows, so an unchanged entry compares equal and produces no edit.
         if (!taskWorkField.getValue().equals(originalValue)) {
            long value = ((Long) taskWorkField.getValue()).longValue();
            if (tasks.size() > 0) {
               CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
               for (Task task : tasks) {
                  // Every task gets the same work value; the edit is built before changeWork and
                  // receives only the new value.
                  TaskWorkEdit workEdit = new TaskWorkEdit(task, value, "01-10-2009 17:31:00"); //$NON-NLS-1$
                  task.changeWork(value, true);
                  rescheduleEdit.addEdit(workEdit);
               }
               rescheduleEdit.end();

               TaskPlanner.rescheduleTree(tasks.get(0));
               
               UndoableEditEvent e = new UndoableEditEvent(this, rescheduleEdit);
               fireUndoableEditHappened(e);
            }
         }
      }
      public void actionPerformed(ActionEvent evt) {
         doIt();
      }
      public void focusGained(FocusEvent e) {
      }
      public void focusLost(FocusEvent e) {
         doIt();
      }
   }
   
   
   /**
    * Duration handler
    */
   private class DurationHandler implements FocusListener,
         ActionListener {
      /**
       * Commits the typed duration and sets it on every selected task; e.g. tasks of 1d and 3d
       * both become 2d when 2d is entered, but entering the first task's current value leaves all
       * of them unchanged.
       */
      private void doIt() {
         
         try {
            taskDurationField.commitEdit();
         } catch (ParseException e) {
            return;
         }
         long originalValue = 0;
         // Leaves and split tasks compare by duration, phases by working duration, matching the
         // value updateValues shows.
         if(tasks.get(0).isLeaf() || tasks.get(0).isSplitted()) {
            originalValue = tasks.get(0).getDuration();
         } else {
            originalValue = tasks.get(0).getWorkingDuration();
         }
         if (!taskDurationField.getValue().equals(originalValue)) {
            long value = ((Long) taskDurationField.getValue()).longValue();
            if (tasks.size() > 0) {
               CompoundEdit rescheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
               for (Task task : tasks) {
                  // The old duration is read per task, so undo restores differing durations one by
                  // one.
                  TaskDurationEdit durationEdit = new TaskDurationEdit(task,
                        task.getDuration(), value,
                        "02-10-2009 13:00:05"); //$NON-NLS-1$
                  task.changeDuration(value);
                  rescheduleEdit.addEdit(durationEdit);
               }
               rescheduleEdit.end();

               TaskPlanner.rescheduleTree(tasks.get(0));
               
               UndoableEditEvent e = new UndoableEditEvent(this, rescheduleEdit);
               fireUndoableEditHappened(e);
            }
         }
      }
      public void actionPerformed(ActionEvent evt) {
         doIt();
      }
      public void focusGained(FocusEvent e) {
      }
      public void focusLost(FocusEvent e) {
         doIt();
      }
   }
   
   /**
    * Notes handler.
    */
   private class NotesHandler implements FocusListener {
      /**
       * The notes text at the moment the area gained focus; it serves as the old value of every
       * edit made on focus loss.
       */
      private String oldNotes = ""; //$NON-NLS-1$

      /**
       * taskNotesListener has already copied the text into the tasks while typing, so this only
       * records one undoable edit per task and sets the same text again.
       */
      private void doIt() {
         String newNotes = taskNotesArea.getText();
         if (!newNotes.equals(oldNotes)) {
            CompoundEdit edit = new ExtendedCompoundEdit();
            for (Task task : tasks) {
               // All tasks get oldNotes as their previous value, i.e. the shared text shown at
               // focus gain, not each task's own notes.
               TaskNotesEdit notesEdit = new TaskNotesEdit(task, oldNotes,
                     newNotes, "05/10/2009 16:56:00"); //$NON-NLS-1$
               task.setNotes(newNotes);
               edit.addEdit(notesEdit);
            }
            edit.end();
            
            UndoableEditEvent e = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(e);
         }
      }
      public void focusGained(FocusEvent e) {
         oldNotes = taskNotesArea.getText();
      }
      public void focusLost(FocusEvent e) {
         doIt();
      }
   }

   /**
    * Name handler.
    */
   private class NameHandler implements FocusListener,
         ActionListener {
      /**
       * An empty field is ignored: updateValues shows an empty name when the selected tasks' names
       * differ, so leaving that field does not rename them all to nothing.
       */
      private void doIt() {
         if (!taskNameField.getText().equals("")) { //$NON-NLS-1$
            String value = taskNameField.getText();
            CompoundEdit edit = new ExtendedCompoundEdit();
            for (Task task : tasks) {
               TaskNameEdit nameEdit = new TaskNameEdit(task, task.getName(),
                     value, "02-10-2009 12:41:09"); //$NON-NLS-1$
               task.setName(value);
               edit.addEdit(nameEdit);
            }
            edit.end();

            UndoableEditEvent e = new UndoableEditEvent(this, edit);
            fireUndoableEditHappened(e);
         }
      }
      public void actionPerformed(ActionEvent evt) {
         doIt();
      }
      public void focusGained(FocusEvent e) {
      }
      public void focusLost(FocusEvent e) {
         doIt();
      }
   }

   /**
    * Lets the user pick a Gantt bar color for the selected tasks and, through the option boxes,
    * for the milestones, leaf activities and sub-phases below them; a null bar color means the
    * chart's default color for the task.
    */
   class BarCustomizePanel extends JPanel implements ChangeListener {

      /** The colorChooser */
      private JColorChooser colorChooser;
      /** The sampleBarColor */
      private JPanel sampleBarColor;
      
      /**
       * Set in setTasks and used by setTreeColor to tell the selected tasks apart from their
       * descendants during recursion.
       */
      private List<Task> currentTasks;
      
      /**
       * Package-visible so the enclosing view's code can reach it; its action resets the whole
       * subtree of each selected task.
       */
      JButton restoreSubtreeColorsButton;
      
      /**
       * Raised while setTasks sets the chooser and check boxes from code, so those changes do not
       * write colors into the tasks.
       */
      private boolean temporaryIgnoreMessages = false;
      
      private JCheckBox currentTaskCheckBox = new JCheckBox();      
      private JLabel currentTaskLabel;
      
      private JLabel activitiesLabel;
      private JLabel phasesLabel;
      private JLabel milestonesLabel;
               
      private JCheckBox activitiesCheckbox = new JCheckBox();
      private JCheckBox phasesCheckbox = new JCheckBox();
      private JCheckBox milestonesCheckbox = new JCheckBox();

      /**
       * Clears the bar color of each selected task, shows the resulting merged color in the sample
       * and disables the button until a custom color is chosen again.
       */
      private Action defaultColorAction = new AbstractAction(Common.I18N_RP.getString("defaultBarColor")) { //$NON-NLS-1$
         /**
          * Invoked when the color button has been pressed.
          */
         public void actionPerformed(ActionEvent evt) {
            if (tasks.isEmpty() || isEmpty) {
               return;
            }else{
               for (Task task : tasks)
                  task.setBarColor(null);
            }
            Color treeColor = computeColor();
            sampleBarColor.setBackground(treeColor);
            defaultColorButton.setEnabled(false);
         }
      };
      private JButton defaultColorButton = new JButton(defaultColorAction);
      
      /**
       * Re-applies the chooser's color through each selected task's subtree; a DESELECTED event
       * passes the box that was unchecked, so tasks in that category are reset to the default
       * color.
       */
      private ItemListener checkChangeListener = new ItemListener() {

         public void itemStateChanged(ItemEvent e) {
            
            if (temporaryIgnoreMessages) { 
               return;
            }
            
            Color color = colorChooser.getColor();
            JCheckBox originatedByUnchecking = null;
            if (e.getStateChange()==ItemEvent.DESELECTED){
               originatedByUnchecking = (JCheckBox)e.getSource();
            }
            
            for (Task task : tasks) {
               setTreeColor(task, color, originatedByUnchecking);   
            }
         }
      };
              
      /**
       * Lays out the color chooser with its sample next to the options panel; listeners are
       * attached only after currentTaskCheckBox is selected, so that initial selection fires
       * nothing.
       */
      private BarCustomizePanel() {
         this.setLayout(new GridBagLayout());

         Insets insets = new Insets(1, 1, 1, 1);

         colorChooser = new ColorChooserNoHSB();
         // Don't show color preview.
         colorChooser.setPreviewPanel(new JPanel());

         sampleBarColor = new JPanel();
         sampleBarColor.setPreferredSize(new Dimension(70, 15));
         sampleBarColor.setMaximumSize(sampleBarColor.getPreferredSize());
         sampleBarColor.setForeground(colorChooser.getColor());
         sampleBarColor.setBackground(colorChooser.getColor());
         
         JPanel sampleColorPanel = new JPanel(new GridBagLayout());
         sampleColorPanel.setBorder(BorderFactory.createTitledBorder(Common.I18N_RP
               .getString("sampleBarColor") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
         sampleColorPanel.add(sampleBarColor, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         sampleColorPanel.add(defaultColorButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

         // Choose Color Panel
         JPanel chooseColorPanel = new JPanel(new GridBagLayout());
         chooseColorPanel.setBorder(BorderFactory
               .createTitledBorder(Common.I18N_RP.getString("chooseColor"))); //$NON-NLS-1$
         chooseColorPanel.add(colorChooser, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
               GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
         chooseColorPanel.add(sampleColorPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
               GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
         
         // Use Color Panel
         JPanel optionsPanel = new JPanel(new GridBagLayout());
         optionsPanel.setBorder(BorderFactory
               .createTitledBorder(Common.I18N_RP.getString("useSelectedColor") + ": ")); //$NON-NLS-1$ //$NON-NLS-2$

         // optionLine counts grid rows so each option lands on its own row in the order added.
         int optionLine = 0;
         this.currentTaskLabel = new JLabel(Common.I18N_RP.getString("currentTask") + ":");
         optionsPanel.add(currentTaskLabel, new GridBagConstraints(0, optionLine, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         optionsPanel.add(currentTaskCheckBox, new GridBagConstraints(1, optionLine, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         optionLine++;
         
         this.activitiesLabel = new JLabel(Common.I18N_RP.getString("activitiesSubtasks") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
         optionsPanel.add(activitiesLabel, new GridBagConstraints(0, optionLine, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         optionsPanel.add(activitiesCheckbox, new GridBagConstraints(1, optionLine, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         optionLine++;
         
         this.milestonesLabel = new JLabel(Common.I18N_RP.getString("milstonesSubtasks") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
         optionsPanel.add(milestonesLabel, new GridBagConstraints(0, optionLine, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         optionsPanel.add(milestonesCheckbox, new GridBagConstraints(1, optionLine, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         optionLine++;

         this.phasesLabel = new JLabel(Common.I18N_RP.getString("subPhases") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
         optionsPanel.add(phasesLabel, new GridBagConstraints(0, optionLine, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         optionsPanel.add(phasesCheckbox, new GridBagConstraints(1, optionLine, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
         optionLine++;
         
         restoreSubtreeColorsButton = new JButton();
         // Resets the bar colors of every selected task and its subtree, moves the chooser and
         // sample to the resulting merged color, and clears all option boxes.
         restoreSubtreeColorsButton.setAction(new AbstractAction(Common.I18N_RP.getString("defaultSubtreeColors")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
               if (tasks.isEmpty() || isEmpty) {
                  return;
               }else{
                  for(Task task : tasks)
                  resetTreeColor(task);
               }
               
               Color treeColor = computeColor();
               colorChooser.setColor(treeColor);
               sampleBarColor.setBackground(treeColor);
               defaultColorButton.setEnabled(false);
               currentTaskCheckBox.setSelected(false);
               
               activitiesCheckbox.setSelected(false);
               phasesCheckbox.setSelected(false);
               milestonesCheckbox.setSelected(false);
            }
         });
         
         optionsPanel.add(restoreSubtreeColorsButton, new GridBagConstraints(0, optionLine, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));

         currentTaskCheckBox.setSelected(true);
         currentTaskCheckBox.addItemListener(checkChangeListener);
         activitiesCheckbox.addItemListener(checkChangeListener);
         phasesCheckbox.addItemListener(checkChangeListener);
         milestonesCheckbox.addItemListener(checkChangeListener);

         add(chooseColorPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
         add(optionsPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));

         // Every color picked in the chooser arrives in stateChanged.
         colorChooser.getSelectionModel().addChangeListener(this);
      }

      
      /**
       * Enables or disables only the option labels, boxes and buttons; super.setEnabled is not
       * called, so the panel and the color chooser keep their own state.
       */
      @Override
      public void setEnabled(boolean b) {
         currentTaskLabel.setEnabled(b);
         activitiesLabel.setEnabled(b);
         phasesLabel.setEnabled(b);
         milestonesLabel.setEnabled(b);
         currentTaskCheckBox.setEnabled(b);
         activitiesCheckbox.setEnabled(b);
         phasesCheckbox.setEnabled(b);
         milestonesCheckbox.setEnabled(b);
         defaultColorButton.setEnabled(b);
         restoreSubtreeColorsButton.setEnabled(b);
      }
      
      /** Disable the not needed options */
      public void setTasks(List<Task> tasks) {

         // The flag stays raised until the end of a non-empty selection setup, so the programmatic
         // setColor and setSelected calls below write nothing into the tasks.
         this.temporaryIgnoreMessages = true;
         
         this.currentTasks = tasks;
         
         if (tasks.isEmpty() || isEmpty) {
            colorChooser.setEnabled(false);
            sampleBarColor.setBackground(Color.WHITE);
            setEnabled(false);
            return;
         }
         
         setEnabled(true);
         
         // True only when the first task has its own non-default bar color and every other task
         // that has a bar color also differs from its default; it enables the default color
         // button.
         boolean isCustomizableColor = (tasks.get(0).getBarColor() != null && !tasks.get(0).getBarColor().equals(getDefaultColor(tasks.get(0))));
         for (Task task : tasks) {
            if (task.getBarColor() != null) {
               isCustomizableColor &= (!task.getBarColor().equals(getDefaultColor(task))); 
            }
         }
               
         activitiesCheckbox.setSelected(false);
         phasesCheckbox.setSelected(false);
         milestonesCheckbox.setSelected(false);
         
         // Activate some options
         if(isProject || isPhase || isSplitted) {
            activitiesLabel.setEnabled(true);
            phasesLabel.setEnabled(true);
            milestonesLabel.setEnabled(true);
            activitiesCheckbox.setEnabled(true);
            phasesCheckbox.setEnabled(true);
         } else {
            activitiesLabel.setEnabled(false);
            phasesLabel.setEnabled(false);
            milestonesLabel.setEnabled(false);
            activitiesCheckbox.setEnabled(false);
            phasesCheckbox.setEnabled(false);
            milestonesCheckbox.setEnabled(false);
         }            
         // The chooser and sample start at the merged color of the selection, or white when the
         // tasks differ.
         Color testColor = computeColor();
         colorChooser.setColor(testColor);
         sampleBarColor.setBackground(testColor);
         currentTaskCheckBox.setSelected(true);
         defaultColorButton.setEnabled(isCustomizableColor);
         temporaryIgnoreMessages = false;
      }

      /**
       * Looks up the default bar color for a task from the Gantt view's chart configuration
       * through the application workspace; a Gantt view component must be present for the cast and
       * calls to succeed.
       */
      public Color getDefaultColor(Task task) {
         return ((JProjectViewGantt) Common.getApplication().getWorkspace().getJProject().getAreaView()
               .getViewComponent(JAreaView.GANTT)).getGantt().getArea().getChartUIConfiguration()
               .getDefaultColor(task);
      }
      
      /**
       * The sample follows every chooser change, but tasks are colored only when the change came
       * from the user, i.e. temporaryIgnoreMessages is false.
       */
      public void stateChanged(ChangeEvent e) {

         if (currentTasks.isEmpty() || isEmpty) {
            return;
         }
         
         Color selectedColor = colorChooser.getColor();
         sampleBarColor.setBackground(selectedColor);
         
         if (temporaryIgnoreMessages) { 
            return;
         }
         
         defaultColorButton.setEnabled(true);
         
         for (Task task : tasks) {      
            setTreeColor(task, selectedColor, null);
         }
      }
      
      /**
       * Returns the bar color shared by all selected tasks, counting a missing bar color as the
       * task's default color, or white when they differ; e.g. one red task and one task on a blue
       * default give white.
       */
      private Color computeColor() {
         
         // Set the current task color.
         Color firstColor=tasks.get(0).getBarColor()!=null ? tasks.get(0).getBarColor() : getDefaultColor(tasks.get(0));
         boolean isCustomizableColor = (tasks.get(0).getBarColor() != null && !tasks.get(0).getBarColor().equals(getDefaultColor(tasks.get(0))));
         
         for (Task task : tasks) {
            // If colors are different, set it to null
            if(firstColor != null) {
               if(task.getBarColor() != null) {
                  if (!task.getBarColor().equals(firstColor)) {
                     firstColor = null;
                  }
               } else {
                  if (!getDefaultColor(task).equals(firstColor)) {
                     firstColor = null;
                  }
               }
            }
            
            // The color is customizable if every color is customizable
            if(task.getBarColor() != null) {
               isCustomizableColor = (isCustomizableColor && !task.getBarColor().equals(getDefaultColor(task)));
            }
         }

         if (firstColor == null) {
            firstColor = Color.WHITE;
         }
         
         return firstColor;
      }
      
      /**
       * Colors a task, then recurses into all children; a selected task follows
       * currentTaskCheckBox, otherwise milestones, leaves and other tasks follow their boxes in
       * that order, and an unchecked box resets to null only when it is the one just unchecked.
       */
      private void setTreeColor(Task task, Color color, JCheckBox originatedByUnchecking) {
         
         if (task == null || task.isEmpty()) {
            return;
         }
         
         // Selected tasks are matched first, so a selected milestone follows currentTaskCheckBox
         // rather than milestonesCheckbox.
         if (currentTasks.contains(task)) {
            if(this.currentTaskCheckBox.isSelected() ) {
               task.setBarColor(color);
            } else if (originatedByUnchecking == this.currentTaskCheckBox) {
               task.setBarColor(null); 
            }

         } else if (task.isMilestone()) {
            if (this.milestonesCheckbox.isSelected()) {
               task.setBarColor(color);
            } else if(originatedByUnchecking==this.milestonesCheckbox) {
               task.setBarColor(null);
            }
         } else if(task.isLeaf()) {
            if (this.activitiesCheckbox.isSelected()) {
               task.setBarColor(color);
            } else if (originatedByUnchecking == this.activitiesCheckbox) {
               task.setBarColor(null); 
            }
         } else {
            if (this.phasesCheckbox.isSelected()) {
               task.setBarColor(color);
            } else if(originatedByUnchecking==this.phasesCheckbox) {
               task.setBarColor(null);
            }
         }
         // The recursion reaches every descendant, and each one is judged by its own category.
         for (int i=0; i < task.getChildNumber(); i++) {
            setTreeColor(task.getChildAt(i), color, originatedByUnchecking);
         }
      }
      
      /**
       * Clears the bar color of the task and of every descendant, skipping null and empty tasks.
       */
      private void resetTreeColor(Task task) {

         if (task == null || task.isEmpty()) {
            return;
         }
         task.setBarColor(null);
         for (int i = 0; i < task.getChildNumber(); i++) {
            resetTreeColor(task.getChildAt(i));
         }
      }
   }
}
