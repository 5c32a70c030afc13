/*
 * Swing table model with one row for each project child of a chosen task, and 34 fixed columns
 * followed by 10 custom-field columns. getValueAt reads task properties by column index and
 * computes earned-value figures from the baseline currently shown. setValueAt handles a few
 * columns: it wraps the change in an undoable edit inside a compound edit for the whole project,
 * reschedules the task tree unless the change leaves dates alone, and passes the finished edit to
 * the undo listeners. One TaskHandler instance is attached to every project in the subtree and
 * turns task events into row updated, inserted and deleted notifications. removeRootListeners
 * detaches that handler again.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.baseline.Baseline;
import com.raltalin.jpm.core.baseline.BaselineManager;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.earnedValue.TaskCostAndWorkDistribution;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.JPortfolioTable;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ProjectCodeEdit;
import com.raltalin.jpm.undo.TaskAdditionalFieldEdit;
import com.raltalin.jpm.undo.TaskCalendarEdit;
import com.raltalin.jpm.undo.TaskCompletionEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskDurationEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.TaskNonEmptyEdit;
import com.raltalin.jpm.undo.TaskStatusEdit;
import com.raltalin.jpm.undo.TaskWorkCompletionEdit;

import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Flat table with one row per project directly under the given project (the company's root task by
 * default); row index equals project child index.
 */
public class PortfolioTableModel extends AbstractTableModel {
    private static final long serialVersionUID=1L;

    /**
     * Titles are read from the resource bundle when the class loads; the earned-value
     * abbreviations and the two titles below them are fixed literals.
     */
    public static final String NAME=I18nTexts.I18N_RP.getString("column.projectName");
    public static final String PROJECT_MANAGER=I18nTexts.I18N_RP.getString("column.projectManager");
    public static final String DURATION=I18nTexts.I18N_RP.getString("column.duration");
    public static final String ACTUAL_DURATION=I18nTexts.I18N_RP.getString("column.actualDuration");
    public static final String REMAINING_DURATION=I18nTexts.I18N_RP.getString("column.remainingDuration");
    public static final String START=I18nTexts.I18N_RP.getString("column.start");
    public static final String END=I18nTexts.I18N_RP.getString("column.end");
    public static final String CALENDAR=I18nTexts.I18N_RP.getString("column.calendar");
	public static final String PERCENT_COMPLETE=I18nTexts.I18N_RP.getString("column.percentComplete");
	public static final String PERCENT_WORK_COMPLETE=I18nTexts.I18N_RP.getString("column.percentWorkComplete");
	public static final String ACTUAL_START=I18nTexts.I18N_RP.getString("column.actualStart");
	public static final String ACTUAL_END=I18nTexts.I18N_RP.getString("column.actualEnd");
	public static final String STATUS=I18nTexts.I18N_RP.getString("column.status");
    public static final String WORK=I18nTexts.I18N_RP.getString("column.work");
    public static final String ACTUAL_WORK=I18nTexts.I18N_RP.getString("column.actualWork");
    public static final String REMAINING_WORK=I18nTexts.I18N_RP.getString("column.remainingWork");
    public static final String COST=I18nTexts.I18N_RP.getString("column.cost");
    public static final String ACTUAL_COST=I18nTexts.I18N_RP.getString("column.actualCost");
    public static final String REMAINING_COST=I18nTexts.I18N_RP.getString("column.remainingCost");
    public static final String BUDGET=I18nTexts.I18N_RP.getString("column.budget");
    public static final String BUDGET_VARIANCE=I18nTexts.I18N_RP.getString("column.budgetVariance");
    public static final String ESTIMATED_START=I18nTexts.I18N_RP.getString("column.estimatedStart");
    public static final String CODE=I18nTexts.I18N_RP.getString("column.code");
    public static final String CLIENT=I18nTexts.I18N_RP.getString("column.client");
    // earned value: actual cost of the work performed, budgeted cost of the work performed and
    // scheduled, cost and schedule variances and performance indices
    public static final String ACWP="ACWP";
    public static final String BCWP="BCWP";
    public static final String BCWS="BCWS";
    public static final String CV="CV";
    public static final String SV="SV";
    public static final String CPI="CPI";
    public static final String SPI="SPI";
    public static final String PARENT="Master project";
    public static final String RESCHEDULE_DATE="Reschedule date";
    public static final String NOTES=I18nTexts.I18N_RP.getString("column.notes");
    
    protected List<String> titles;
    protected List<Object> columnsType;
    protected List emptyResources;
    /**
     * Used only to decide whether there are any rows; the rows themselves come from project.
     */
    private Company data;
    /** The project whose sub-projects are the rows. */
    private Task project;
    /**
     * Holds the undoable edit listeners called at the end of setValueAt.
     */
    private EventListenerList listeners; 
    protected TaskListener taskHandler;
    private JPortfolioTable table;
    
    /**
     * No table is attached, and the data is an empty company in the default time zone.
     */
    public PortfolioTableModel() {
        this(null,new Company(TimeZone.getDefault()));
    }
    
    public PortfolioTableModel(JPortfolioTable table,Company data) {
        // The company's root task is used as the project whose children become rows.
        this(table,data.getRootTask(),data);
    }
    
    public PortfolioTableModel(JPortfolioTable table,Task project,Company data) {
        this.data=data;
        this.project=project;
        this.table=table;
        
        listeners=new EventListenerList();
    
        titles=new LinkedList<String>();
        columnsType=new LinkedList<Object>();
        
        // The order of titles fixes the column indices used by the switches below, for example
        // STATUS at 19, CODE at 22 and NOTES at 33.
        titles.add(NAME);
        titles.add(PROJECT_MANAGER);
        titles.add(DURATION);
        titles.add(START);
        titles.add(END);
        titles.add(COST);
        titles.add(WORK);
        titles.add(PERCENT_COMPLETE);
        titles.add(PERCENT_WORK_COMPLETE);
        titles.add(ACTUAL_DURATION);
        titles.add(REMAINING_DURATION);
        titles.add(ACTUAL_START);
        titles.add(ACTUAL_END);
        titles.add(ACTUAL_COST);
        titles.add(REMAINING_COST);
        titles.add(BUDGET);
        titles.add(BUDGET_VARIANCE);
        titles.add(ACTUAL_WORK);
        titles.add(REMAINING_WORK);
        titles.add(STATUS);
        titles.add(CALENDAR);
        titles.add(ESTIMATED_START);
        titles.add(CODE);
        titles.add(CLIENT);
        titles.add(ACWP);
        titles.add(BCWP);
        titles.add(BCWS);
        titles.add(CV);
        titles.add(SV);
        titles.add(CPI);
        titles.add(SPI);
        titles.add(PARENT);
        titles.add(RESCHEDULE_DATE);
        titles.add(NOTES);
        
        // Ten custom field columns always come last; their titles and types must stay after the 34
        // fixed columns so the index arithmetic below holds.
        for(int i=1;i<=10;i++)
            titles.add(FieldManager.CUSTOM_NAME+i);
        
        // Types are kept parallel to titles, so entry i is the class of column i: durations and
        // work are Long, dates are Date, and cost and percentages are Double.
        columnsType.add(Task.class);
        columnsType.add(String.class);
        columnsType.add(new Long(0).getClass());
        columnsType.add(new Date().getClass());
        columnsType.add(new Date().getClass());
        columnsType.add(new Double(0).getClass());
        columnsType.add(new Long(0).getClass());
        columnsType.add(new Double(0).getClass());
        columnsType.add(new Double(0).getClass());
        columnsType.add(new Long(0).getClass());
        columnsType.add(new Long(0).getClass());
        columnsType.add(new Date().getClass());
        columnsType.add(new Date().getClass());
        columnsType.add(new Double(0).getClass());
        columnsType.add(new Double(0).getClass());
        columnsType.add(new Double(0).getClass());
        columnsType.add(new Double(0).getClass());
        columnsType.add(new Long(0).getClass());
        columnsType.add(new Long(0).getClass());
        columnsType.add(String.class);
        columnsType.add(CalendarManager.class);
        columnsType.add(Date.class);
        columnsType.add(String.class);
        columnsType.add(Client.class);
        // Columns 24 to 30, ACWP through SPI, are all computed as doubles.
        for(int i=0;i<7;i++)
            columnsType.add(Double.class);
        // Master project column holds the parent Task, then the reschedule Date and the notes
        // String.
        columnsType.add(Task.class);
        columnsType.add(Date.class);
        columnsType.add(String.class);
        
        for(int i=0;i<10;i++)
            columnsType.add(String.class);
        
        // One shared handler instance, so removeTaskListener can find the same object on every
        // task it was added to.
        taskHandler=new TaskHandler();
        
        addTasksListeners(project);
    }
    
    private void addTasksListeners(Task task) {
        // A task gets the listener only if it is a project, but the recursion still goes into
        // every project child of every task it visits.
        if(task.isProject())
            task.addTaskListener(taskHandler);
        
        for(int i=0;i<task.getProjectChildNumber();i++)
            addTasksListeners(task.getProjectChildAt(i));
    }
    
    public void removeRootListeners() {
        removeTasksListeners(project);
    }
    
    private void removeTasksListeners(Task task) {
        // Removal is unconditional, unlike addition, so non-project tasks are simply passed to
        // removeTaskListener too.
        task.removeTaskListener(taskHandler);
        
        for(int i=0;i<task.getProjectChildNumber();i++)
            removeTasksListeners(task.getProjectChildAt(i));
    }
    
    public int getRowCount() {
        // Row count is zero only when data is null; otherwise it is the number of project
        // children, which matches row i to project child i.
        if(data==null)
            return 0;
        else
            return project.getProjectChildNumber();
    }
 
    public boolean isCellEditable(int rowIndex,int columnIndex) {    	
    	// Edit rights are checked against the session user for each row's project.
    	User user=SessionManager.getInstance().getUser();
    	Task task=project.getProjectChildAt(rowIndex);
    	
    	// External projects are read-only in every column.
    	if(task.isExternal())
        	return false;
    	
    	// With 34 fixed columns and 10 custom ones, indices 34 to 43 are custom fields 0 to 9.
    	if(columnIndex>=titles.size()-10) {
        	// Every custom-field column is editable for users allowed to change the project
        	// information.
        	if(Permission.canChangeProjectInfo(user,task))
        		return true;
    	} else
    		switch(columnIndex) {
	        	// Among the fixed columns, only name (0), status (19) and code (22) pass this
	        	// check; setValueAt also has branches for columns 2, 3, 7, 8 and 20.
	        	case 0:
	        	case 19:
	        	case 22:
	        		if(Permission.canChangeProjectInfo(user,task))
	            		return true;
	        }
    	
    	return false;
    }
 
    public Object getValueAt(final int rowIndex,final int columnIndex) {
        final Task task=project.getProjectChildAt(rowIndex);
        
        // Same offset as isCellEditable: column 40 of 44 reads custom field 6.
        if(columnIndex>=titles.size()-10)
            return task.getFieldAt(columnIndex-(titles.size()-10));
        
        switch(columnIndex) {
            case 0:
                // The task object itself is returned, which matches the Task.class type of column
                // 0.
                return task;
            case 1:
            	return task.getManagerName();
            case 2:
                // Leaf or split tasks show their plain duration; other tasks show their working
                // duration. Columns 9 and 10 follow the same rule.
                if(task.isLeaf()||task.isSplitted())
                    return task.getDuration();
                else
                	return task.getWorkingDuration();
            case 3:
            	return task.getStartDate();
            case 4:
            	return task.getEndDate();
            case 5:
            	return task.getCost();
            case 6:
            	return task.getWork();
			case 7:
				return task.getCompletion();
			case 8:
				return task.getWorkCompletion();
			case 9:
				if(task.isLeaf()||task.isSplitted())
	        		return task.getActualDuration();
	        	else
	        		return task.getActualWorkingDuration();			
			case 10:
				if(task.isLeaf()||task.isSplitted())
	        		return new Long(task.getRemainingDuration());
	        	else
	        		return task.getRemainingWorkingDuration();
			case 11:
				return task.getActualStartDate();
			case 12:
				return task.getActualEndDate();
			case 13:
				return task.getActualCost();
			case 14:
				return task.getRemainingCost();
			case 15:
				return task.getCostBudget();
			case 16:
				return task.getBudgetVariance();
            case 17:
                return task.getActualWork();
            case 18:
                return task.getRemainingWork();         
            case 19:
                return task.getStatus();
            case 20:
                return task.getCalendar();
            case 21:
            	// Estimated start is the date of the task's constraint.
            	return task.getConstraint().getDate();
            case 22:
            	return task.getCode();
            case 23:
            	return task.getClient();
            case 24:
            	// ACWP is the task's actual cost.
            	return task.getActualCost();
            case 25:
            	return getBCWP(task);
            case 26:
            	return getBCWS(task);
            case 27:
            	// Cost variance is BCWP minus ACWP: with BCWP 800 and an actual cost of 1000 this
            	// gives -200.
            	return getBCWP(task)-task.getActualCost();
            case 28:
            	// Schedule variance is BCWP minus BCWS: with BCWP 800 and BCWS 1000 this gives
            	// -200.
            	return getBCWP(task)-getBCWS(task);
            case 29:
            	// performance indices are 0 while nothing was spent or scheduled
            	return task.getActualCost()==0 ? 0.0 : getBCWP(task)/task.getActualCost();
            case 30:
            	// SPI example: BCWP 800 over BCWS 1000 gives 0.8.
            	return getBCWS(task)==0 ? 0.0 : getBCWP(task)/getBCWS(task);
            case 31:
            	// Master project column shows the task's parent.
            	return task.getParent();
            case 32:
            	return task.getRescheduleDate();
            case 33:
            	return task.getNotes();
            default:
                return "";
        }
    }
 
    public void setValueAt(Object aValue,int rowIndex,int columnIndex) {
        final Task task=project.getProjectChildAt(rowIndex);
        AbstractUndoableEdit undoableEdit=null;
        // The compound edit covers the whole project and is created before the task changes;
        // discardReschedule drops its reschedule part when no rescheduling happens.
        ExtendedCompoundEdit compoundEdit=ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
        // Rescheduling is cleared below for name, status, code and custom-field edits.
        boolean reschedule=true;
        // Emptiness is read before any setter runs, so a first edit on an empty task can also be
        // recorded as the task becoming non-empty.
        boolean emptyTask=task.isEmpty();
        
        if(columnIndex>=titles.size()-10) {
        	// Position among the 10 custom fields, from 0 to 9.
        	int fieldPos=columnIndex-(titles.size()-10);
        	String oldValue=task.getFieldAt(fieldPos);
        	String newValue=aValue.toString();
        	
        	undoableEdit=new TaskAdditionalFieldEdit(task,oldValue,newValue,fieldPos,
        			"09/11/09 13:00");
        	task.setFieldAt(fieldPos,newValue);
        	
        	reschedule=false;
        } else
            switch(columnIndex) {
            	case 0:
            		String name=aValue.toString();
            		// An empty name ends the method before any edit is recorded or any listener is
            		// told.
            		if(name.equals(""))
            			return;
            		else {
            			String oldName=task.getName();
            			undoableEdit=new TaskNameEdit(task,oldName,name,"02-10-2009 12:41:00");
            			task.setName(name);
            			reschedule=false;
            		}
            		break;
                case 2:
                	// The duration must arrive as a Long, or the cast throws.
                	long newDuration=(Long)aValue;
                	long oldDuration=task.getDuration();
                	undoableEdit=new TaskDurationEdit(task,oldDuration,newDuration,
                			"02-10-2009 13:00:00");
                	task.changeDuration(newDuration);
                    break;
                case 3:
                    // A new start becomes a start-no-earlier-than constraint on that date; the
                    // force flag is set before the constraint is applied.
                    SNET newConstraint=new SNET((Date)aValue);
                    undoableEdit=new TaskConstraintEdit(task,task.getConstraint(),newConstraint,true,
                    "09/11/09 12:37:05");
                    task.setForce(true);
                    task.setConstraint(newConstraint);
                    break;
                case 7:
                	double oldCompletion=task.getCompletion();
    				// The new completion arrives as an Integer, while the old value is read as a
    				// double.
    				int newCompletion=(Integer)aValue;
    				undoableEdit=new TaskCompletionEdit(task,oldCompletion,newCompletion,"09/11/09 12:40:10");
                	task.changeCompletion(newCompletion);
                	break;
                case 8:
                	double oldWorkCompletion=task.getWorkCompletion();
    				int newWorkCompletion=(Integer)aValue;
    				undoableEdit=new TaskWorkCompletionEdit(task,oldWorkCompletion,newWorkCompletion,
    						"01-10-2009 17:20:03");
                	task.setWorkCompletion(newWorkCompletion,true);
                	break;
                case 19:
                    String oldStatus=task.getStatus();
                    String newStatus=aValue.toString();
                    undoableEdit=new TaskStatusEdit(task,oldStatus,newStatus,
                    		"01-10-2009 17:31:00");
                    task.setStatus(newStatus);
                    reschedule=false;
                    break;
                case 20:
                    CalendarManager oldCalendar=task.getCalendar();
                    CalendarManager cm=null;
                    // Any value that is not a CalendarManager clears the task's calendar to null.
                    if(aValue instanceof CalendarManager)
                        cm=(CalendarManager)aValue;
                    undoableEdit=new TaskCalendarEdit(task,oldCalendar,cm,"09/11/09 12:53:06");
                    task.setCalendar(cm);
                    break;
                case 22:
                	String oldCode=task.getCode();
                    String newCode=aValue.toString();
                    undoableEdit=new ProjectCodeEdit(task,oldCode,newCode,
                    		"01-10-2011 17:31:00");
                    task.setCode(newCode);
                    reschedule=false;
                    break;
            }
        
        // The non-empty marker is added ahead of the value edit inside the compound edit.
        if(emptyTask)
        	compoundEdit.addEdit(new TaskNonEmptyEdit(task,"02-10-2009 : 12:40:00"));
        
        if(undoableEdit!=null)
        	compoundEdit.addEdit(undoableEdit);
        
        if(reschedule)
        	TaskPlanner.rescheduleTree(task);
        else
        	compoundEdit.discardReschedule();
        
        // The compound edit is ended before it is sent, so listeners receive a finished edit.
        compoundEdit.end();
        this.fireUndoableEditHappened(new UndoableEditEvent(this,compoundEdit));
    }
    
    /**
     * The cost distribution of the baseline shown in the chart, or null when the task has none.
     */
    private TaskCostAndWorkDistribution getBaselineDistribution(Task task) {
        // Baseline is chosen by the index BaselineManager reports as visible.
        Baseline baseline=task.getBaselineAt(BaselineManager.getInstance().getVisibleBaseline());
        return baseline==null ? null : baseline.getCostAndWorkDistribution();
    }
    
    /**
     * Budgeted cost of the work performed: the baseline cost times the completion.
     */
    private double getBCWP(Task task) {
        TaskCostAndWorkDistribution distribution=getBaselineDistribution(task);
        // Example: a baseline total cost of 1000 at 40 percent completion gives a BCWP of 400.
        return distribution==null ? 0.0 : distribution.getTotalCost()*task.getCompletion()/100.0;
    }
    
    /**
     * Budgeted cost of the work scheduled: the baseline cost planned up to the project's status
     * date (today when none is set).
     */
    private double getBCWS(Task task) {
        TaskCostAndWorkDistribution distribution=getBaselineDistribution(task);
        // Uses the task's status date, or the current time when none is set.
        Date statusDate=task.getStatusDate()!=null ? task.getStatusDate() : new Date();
        return distribution==null ? 0.0 : distribution.getTotalCost(Long.MAX_VALUE,statusDate);
    }
    
    public int getIndexForTask(Task task) {
        // Project-child index, which is also the row index.
        return project.getProjectChildIndex(task);
    }
    
    public Class getColumnClass(int columnIndex) {
        return (Class)columnsType.get(columnIndex);
    }
 
    public String getColumnName(int columnIndex) {
        return this.titles.get(columnIndex);
    }
    
    public void setColumnName(int columnIndex,String name) {
    	this.titles.set(columnIndex,name);
    }
    
    public int getColumnCount() {
        return this.titles.size();
    }
    
    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class,listener);
    }
    
    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class,listener);
    }
    
    protected void fireUndoableEditHappened(UndoableEditEvent e) {    	
        EventListener[] span=listeners.getListeners(UndoableEditListener.class);
        for(int i=0;i<span.length;i++)
        	((UndoableEditListener)span[i]).undoableEditHappened(e);
    }
    
    class TaskHandler extends TaskAdapter {
        public void nameChanged(TaskEvent evt) {
            Task task=(Task)evt.getSource();
            
            // Events from the parent project itself are ignored, and so are tasks that are not its
            // direct project children (index below 0). The next two handlers use the same rule.
            if(task!=project) {
                int i=project.getProjectChildIndex(task);
                if(i>=0)
                    fireTableRowsUpdated(i,i);
            }
        }
        
        public void projectChanged(TaskEvent evt) {
            Task task=(Task)evt.getSource();
            
            if(task!=project) {
                int i=project.getProjectChildIndex(task);
                if(i>=0)
                    fireTableRowsUpdated(i,i);
            }
        }
        
        public void dataChanged(TaskEvent evt) {
            Task task=(Task)evt.getSource();
            
            if(task!=project) {
                int i=project.getProjectChildIndex(task);
                if(i>=0)
                    fireTableRowsUpdated(i,i);
            }
        }
        
        public void childAdded(TaskEvent evt) {
			// Any new project child anywhere in the watched subtree gets the listener, but only a
			// direct child of the project produces a row insertion.
			Task parent=(Task)evt.getSource();
			Task child=evt.getTask();
			
			if(child.isProject()) {
	            child.addTaskListener(taskHandler);
	            
	            // Only direct children of the project are rows; the model index is fired as is.
	            if(parent==project) {
	                int i=parent.getProjectChildIndex(child);
	                fireTableRowsInserted(i,i);
	            }
			}
		}
        
        public void childWillRemove(TaskEvent evt) {
			// Runs before removal, so the child's index still points at its current row when the
			// deletion is fired.
			Task parent=(Task)evt.getSource();
			Task child=evt.getTask();
			
			if(child.isProject()) {
				child.removeTaskListener(taskHandler);
				
				if(parent==project) {
					int i=parent.getProjectChildIndex(child);
					fireTableRowsDeleted(i,i);
				}
			}
		}
    }
}
