/*
 * Sets a new DayWorkingPattern on one date of a task's special calendar as a serializable edit.
 * The constructor reads the task's unique id at once. serialize then clears the task and replaces
 * newPattern with its clone, so only the id and the copied pattern remain. deserialize restores
 * the task, trying the shared unique id map before the company and registering any task it finds.
 * execute checks Permission.canChangeTaskSchedule and, if allowed, calls setTaskDayPattern inside
 * a transaction.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.HashMap;

public class SerialCalendarTaskPatternEdit implements SerializableEdit {
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;

    private Task task;
    /**
     * Captured when the edit is built, so it survives serialize setting task to null.
     */
    private long uniqueId;
    private DayWorkingPattern newPattern;
    /**
     * Not cloned by serialize, so the stored date is the caller's Calendar object.
     */
    private Calendar date;
    private String id;

    public SerialCalendarTaskPatternEdit( Task task, DayWorkingPattern newPattern,Calendar date, String editId ) {
        this.task = task;
        this.uniqueId = task.getUniqueId();
        this.newPattern = newPattern;       
        this.date     = date;
        this.id = editId;
    }

    @Override
    public void serialize() {
        // can be replaced by a persistant id
        task = null;
        newPattern = (DayWorkingPattern) newPattern.clone();
    }

    @Override
    public EditResult deserializeExecute( Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer dataToLoadIds, User user ) {
    	deserialize(company, uniqueIdMap, dataToLoadIds, user);
    	return execute(user);
    }

    public void deserialize( Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer dataToLoadIds, User user ) {
    	// A task found in the map is reused, so every edit replayed against that map acts on the
    	// same Task object.
    	task = (Task)uniqueIdMap.get(uniqueId );
        if ( task == null )
            task = company.getTaskForUniqueId(uniqueId );
        if ( task != null ) {
        	uniqueIdMap.put( uniqueId, task );
        }
    }

    /**
     * Returns failure without touching the calendar when the task is unresolved or the user lacks
     * schedule permission; otherwise it reports success.
     */
    public EditResult execute( User user ) {
    	EditResult result = new EditResult();
    	result.setFailedEdits(null);
    	result.setSuccess(true);
    	
        if ( task == null ) {
        	result.setSuccess(false);
        	return result;
        }        
        
        if (!Permission.canChangeTaskSchedule( user, task )) {
        	result.setSuccess(false);
        	return result;
        }
                        
         // The pattern change is bracketed by beginTransaction and endTransaction on the task's
         // special calendar.
         task.getSpecialCalendar().beginTransaction();
         task.getSpecialCalendar().setTaskDayPattern(date, newPattern);         
         task.getSpecialCalendar().endTransaction();         
             
        return result;
    }
    
    @Override
	public String getEditId() {
		return id;
	}

}
