/*
 * Records a change to the calendar a task uses, and holds the old and new calendar objects so that
 * undo and redo work within a session. For replay, serialize clears the task and both calendars,
 * keeping only the task id and the id of the new calendar. deserialize resolves those ids against
 * the shared id map and the company, and execute applies the new calendar. Only the new calendar's
 * id is kept, so after deserialize only the forward change can be applied.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskCalendarEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskCalendarEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
    private static final long serialVersionUID = 1L;
    private Task task;
    private long taskUniqueId;
    private CalendarManager oldCalendar;
    private CalendarManager newCalendar;
    /**
     * Kept as a plain long so that it survives serialize, which nulls both calendar references.
     */
    private long newCalendarUniqueId;
	private String id;

	public TaskCalendarEdit(Task t, CalendarManager oldCal, CalendarManager newCal, String id) {
		super();
		this.task = t;
		this.taskUniqueId = t.getUniqueId();
		this.oldCalendar = oldCal;
		this.newCalendar = newCal;
		this.id = id;
		// Long.MIN_VALUE marks "no calendar"
		this.newCalendarUniqueId = newCalendar!=null ? newCalendar.getUniqueId() : Long.MIN_VALUE;
		LOGGER.log("Action: "+id+" - task calendar edit - task: "+task.getFullName()+" - old: "+(oldCal!=null ? oldCal.getName() : null)+" new: "+(newCal!=null ? newCal.getName() : null));
	}
	
	

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskCalendarEdit(task, oldCalendar, newCalendar, id);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		task.setCalendar(oldCalendar);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		task.setCalendar(newCalendar);

	}



	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer undoManager, User user) {
		task = (Task) map.get(taskUniqueId);
		if (task==null) {
			task = company.getTaskForUniqueId( taskUniqueId );
			map.put(taskUniqueId, task);
		}
		// When the id is the marker, newCalendar stays null after serialize, so execute clears the
		// task's calendar.
		if(newCalendarUniqueId!=Long.MIN_VALUE){
			newCalendar = (CalendarManager) map.get(newCalendarUniqueId);
			if (newCalendar==null) {
				newCalendar = company.getCalendarForUniqueId(newCalendarUniqueId);
				map.put(newCalendarUniqueId, newCalendar);
			}	
		}		

	}



	public List<FailedSerializableEdit> execute(User user) {
		if(task!=null){
			// Calendar changes are gated by the schedule permission; a denied user gets null,
			// which the caller cannot tell apart from success.
			if( !Permission.canChangeTaskSchedule(user, task)) return null;
			task.setCalendar(newCalendar);			
		}		
		return null;		
	}



	public void serialize() {
		oldCalendar = null;
		newCalendar = null;
		task = null;
	}


	
}
