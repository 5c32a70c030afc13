package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * class for setting work unit 
 */
public class SerialTaskWorkUnitEdit implements SerializableEdit{

	private static final long serialVersionUID = 1L;
	
	protected int minorVersionId = 1;
	
	private long taskUniqueId;
	private Task task;
	
	private String newValue;
	
	private String id;
	
	
	/**
	 * constructor for the edit object
	 * 
	 * @param task the task
	 * @param unit new work unit for <code>task</code>
	 * @param id the id of the action
	 */
	public SerialTaskWorkUnitEdit(Task task,
								String unit,
								String id){
		// Both constructors go through init so the unit is normalized the same way; the task
		// reference is set after, because init only stores the id.
		init(
			task.getUniqueId(),
			unit,
			id);
		this.task = task;
	}

	/**
	 * constructor from the unique id of the task; the task is resolved in <code>deserialize</code>
	 * 
	 * @param taskId unique id of the task
	 * @param unit new work unit for the task
	 * @param id id of the action
	 */
	public SerialTaskWorkUnitEdit(long taskId,
								String unit,
								String id){
		init(
			taskId,
			unit,
			id);
	}

	/**
	 * init the edit object; unknown units fall back to days
	 * 
	 * @param taskId unique id of the task
	 * @param unit new work unit for the task
	 * @param id id of the action
	 */
	private void init(long taskId,
					String unit,
					String id){
		this.taskUniqueId = taskId;
		// Any unit outside s, m, h, d, w, mo, y becomes "d", so an unknown unit such as "x" is
		// stored as days rather than rejected. A null unit throws here.
		String serialDurationUnit = "d";
		if(unit.equals("s")){
			serialDurationUnit = "s";
		} else if(unit.equals("m")){
			serialDurationUnit = "m";
		} else if(unit.equals("h")){
			serialDurationUnit = "h";
		} else if(unit.equals("d")){
			serialDurationUnit = "d";
		} else if(unit.equals("w")){
			serialDurationUnit = "w";
		} else if(unit.equals("mo")){
			serialDurationUnit = "mo";
		} else if(unit.equals("y")){
			serialDurationUnit = "y";
		}
		this.newValue = serialDurationUnit;
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize() {
		// Keeps only taskUniqueId; deserialize must resolve the task before execute can apply the
		// edit.
		this.task = null;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserializeExecute(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> equivalenceMap, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, equivalenceMap, newObjectsContainer, user);
		return execute(user);
	}
	
	/**
	 * puts back the object tree of the edit
	 * 
	 * @param company the destination company to which the data are restored
	 * @param equivalenceMap the table which contains the already resurected objects 
	 * matching from their old unique id to the new objects created for the 
	 * destination company  
	 * @param newObjectsContainer container for newly created objects from this edit 
	 * @param user credentials of the composing the action 
	 */
	public void deserialize
						(Company company,
						 HashMap<Long, UniqueId> equivalenceMap,
						 UniqueIdContainer newObjectsContainer,
						 User user){
		// process task
		this.task = (Task)
								equivalenceMap.get(this.taskUniqueId);
		// A task restored earlier in the same replay is preferred over the one stored in the
		// destination company.
		if(this.task == null){
			this.task = company.getTaskForUniqueId(
									this.taskUniqueId);
		}
		// An unresolved task is not put in the map, and execute then returns an unsuccessful
		// result.
		if(this.task != null) {
			// add objects into the equivalence map
			equivalenceMap.put(this.taskUniqueId, this.task);
		}
	}

	
	/**
	 * executes the action and returns the result
	 * 
	 * @param user credentials of the composing the action
	 * @return the result of the execution
	 */
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		// Failures here add no failed-edit entry, unlike the move edit; callers see only the
		// success flag.
		if(this.task == null) {
			result.setSuccess(false);
			return result;
		}
		if(! Permission.canChangeTaskSchedule(user, this.task)) {
			result.setSuccess(false);
			return result;
		}
		String serialDurationUnit = this.newValue;
		// The stored value is normalized again with the same fallback to "d", so a value changed
		// after construction still reaches the task as one of the known units.
		this.newValue = "d";
		if(serialDurationUnit.equals("s")){
			this.newValue = "s";
		} else if(serialDurationUnit.equals("m")){
			this.newValue = "m";
		} else if(serialDurationUnit.equals("h")){
			this.newValue = "h";
		} else if(serialDurationUnit.equals("d")){
			this.newValue = "d";
		} else if(serialDurationUnit.equals("w")){
			this.newValue = "w";
		} else if(serialDurationUnit.equals("mo")){
			this.newValue = "mo";
		} else if(serialDurationUnit.equals("y")){
			this.newValue = "y";
		}
		// The old unit is read before setWorkUnit so the log shows both the old and the new value.
		LOGGER.log("Setting newWorkUnit: " + this.newValue +
				" on task: " + this.task +
				" ; old:" + this.task.getWorkUnit());
		this.task.setWorkUnit(this.newValue);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#getEditId()
	 */
	public String getEditId() {
		return this.id;
	}
	
}
