package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * serializable compound edit to undo / redo many edits at once
 *
 */
public class SerialExtendedCompoundEdit implements SerializableEdit
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * task tree to reschedule after the edits are executed
	 */
	private Task rescheduleRoot;
	
	private long rescheduleRootId;
	
	/**
	 * edits list
	 */
	private SerializableEdit[] edits;
	
	/**
	 * SerialExtendedCompoundEdit constructor
	 * @param rescheduleRoot
	 * @param edits	the edits list
	 */
	public SerialExtendedCompoundEdit(Task rescheduleRoot, SerializableEdit[] edits)
	{
		super();
		this.rescheduleRoot = rescheduleRoot;
		// Long.MIN_VALUE means there is no tree to reschedule, so deserialize leaves the root
		// null.
		this.rescheduleRootId = Long.MIN_VALUE;
		if (rescheduleRoot != null)
		{
			this.rescheduleRootId = rescheduleRoot.getUniqueId();
		}
		
		this.edits = edits;
	}
	
	/**
	 * Gets the edits
	 * @return Returns the edits.
	 */
	public SerializableEdit[] getEdits()
	{
		return this.edits;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserialize(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public void deserialize(Company company, HashMap<Long,UniqueId> deserializedObjects, UniqueIdContainer uniqueIdContainer, User currentUser)
	{
		// restore reschedule root
		if (this.rescheduleRootId != Long.MIN_VALUE)
		{
			// Only presence is checked; the company root is used whatever rescheduleRootId held.
			this.rescheduleRoot = company.getRootTask();
		}
		
		// deserialize all editions
		SerializableEdit[] edits = this.getEdits();
		// Every child shares one object map, so objects are resolved once across the whole
		// compound.
		for (SerializableEdit edit : edits)
		{
			edit.deserialize(company, deserializedObjects, uniqueIdContainer, currentUser);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize()
	{
		// serialize all editions
		SerializableEdit[] edits = this.getEdits();
		for (SerializableEdit edit : edits)
		{
			edit.serialize();
		}
		
		// release memory
		this.rescheduleRoot = null;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(com.raltalin.jpm.common.gwt.User)
	 */
	public List<FailedSerializableEdit> execute(User currentUser)
	{
		List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
		
		// perform all editions
		SerializableEdit[] edits = this.getEdits();
		// Children run in array order; each one sees the changes made by the ones before it.
		for (SerializableEdit edit : edits)
		{
			List<FailedSerializableEdit> newEdits = edit.execute(currentUser);
			if (newEdits != null)
			{
				failedEdits.addAll(newEdits);
			}
		}
		
		// reschedule all tasks
		if (this.rescheduleRoot != null)
		{
			// Rescheduling runs once, after all children, rather than once per edit.
			TaskPlanner.rescheduleTree(this.rescheduleRoot);
		}
		
		return failedEdits;
	}
}
