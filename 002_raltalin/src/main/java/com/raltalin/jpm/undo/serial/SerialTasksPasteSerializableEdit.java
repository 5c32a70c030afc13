/*
 * Pastes copies of a set of tasks under one parent task. deserialize resolves the parent and each
 * child id through the id map and then the company, clones the children it found, and keeps each
 * clone whose addition the user's rights allow, registering it and its whole subtree as client-id
 * elements. execute inserts the kept clones into the parent one after another from the stored
 * index, checking limits per task and logging every attempt. serialize clears only the parent
 * reference.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * adds child to tasks as parrent
 * 
 */
public class SerialTasksPasteSerializableEdit implements SerializableEdit
{
	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;

	private Task parent;
	private long parentUID;
	private List<Task> taskToBePasted = new LinkedList<Task>();
	/**
	 * Null entries and ids that resolve to no task are skipped in deserialize without any failure
	 * being recorded.
	 */
	private Collection<Long> childIDs;
	private int index;
	private String id;
	private final String actionId = "TasksPasteSerializableEdit";

	private String fullPath;

	public SerialTasksPasteSerializableEdit(Long parentUniqueId, Collection<Long> collection, Long pasteIndex, String id)
	{
		// A null pasteIndex throws NullPointerException here, and intValue keeps only the low 32
		// bits of the long.
		this.index = pasteIndex.intValue();
		this.parentUID = parentUniqueId;
		this.childIDs = collection;

		this.id = id;
	}

//--------------------------------------------------------------------------------------
	private void addNewUniqueIds(Task root, HashMap<Long, UniqueId> newUniqueIds, UniqueIdContainer reqServerIdsUpdate)
	{
		// Registers root, its successor and predecessor dependencies and its assignments, then
		// recurses into every child, so a pasted subtree is registered whole; a null root does
		// nothing.
		if(root != null)
		{
			// Mark parent object as new
			reqServerIdsUpdate.addClientIdElement(root, newUniqueIds);
			
			// Mark dependencies as new as well
			for(Dependency dep : root.getSuccessorDependencies())
			{
				reqServerIdsUpdate.addClientIdElement(dep, newUniqueIds);
			}
	
			for(Dependency dep : root.getPredecessorDependencies())
			{
				reqServerIdsUpdate.addClientIdElement(dep, newUniqueIds);
			}
			
			for(Assignment assignm : root.getAssignments()) 
			{
				reqServerIdsUpdate.addClientIdElement(assignm, newUniqueIds);
			}
			
			// Recursvely do the same for children
			for(Task child : root.getChildList())
				addNewUniqueIds(child, newUniqueIds, reqServerIdsUpdate);
		}
		
	}
	public void serialize()
	{
		parent = null;
	}
	
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> newUniqueIds, UniqueIdContainer newObjectsContainer, User user)
	{
		deserialize(company, newUniqueIds, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> newUniqueIds, UniqueIdContainer newObjectsContainer, User user)
	{
		parent = (Task) newUniqueIds.get(parentUID);
		
		if(parent == null)
		{
			parent = company.getTaskForUniqueId(parentUID);
		}
		
		if(parent != null)
		{
			// The resolved parent is stored under its id so later edits in the same batch find the
			// same object.
			newUniqueIds.put(parentUID, parent);
			
			List<Task> childrenToBePasted = new LinkedList<Task>();
			
			//get corecty all tasks
			for(Long childUID : childIDs)
			{
				if(childUID != null)
				{
					Task child = (Task) newUniqueIds.get(childUID);
					
					if(child == null)
					{
						child = company.getTaskForUniqueId(childUID);
					}
					
					if(child != null)
					{
						childrenToBePasted.add(child);
					}
				}
			}
			
			// Only children that resolved to a task are cloned, so an id list where nothing
			// resolves yields no clones.
			List<Task> clonedToBePasted = Task.cloneTasks(childrenToBePasted, company.getIdGenerator(), true); 
			
			boolean canAdd = false;
			
			for(Task clonedTask : clonedToBePasted)
			{
				if(clonedTask != null)
				{
					
					canAdd = false;
					// A parent with no parent of its own is the top level: project clones there
					// need the right to add projects, other tasks need structure permission on the
					// parent; below the top level, structure permission alone decides.
					if(parent.getParent() == null)
					{
						// want to add project as child of company
						if(clonedTask.isProject())
						{
							if(Right.canAddProjects(user)) 
							{
								addNewUniqueIds(clonedTask, newUniqueIds, newObjectsContainer);
								canAdd = true;
							}
						}
						// want to add non-project task as child of company
						else if(Permission.canChangeProjectStruct(user, parent))
						{
							addNewUniqueIds(clonedTask, newUniqueIds, newObjectsContainer);
							canAdd = true;
						}
					}
					else
					{
						if(Permission.canChangeProjectStruct(user, parent))
						{
							addNewUniqueIds(clonedTask, newUniqueIds, newObjectsContainer);
							canAdd = true;
						}
					}
				}
				
				if(canAdd)
				{
					taskToBePasted.add(clonedTask);
				}
			}
		}
	}
	public EditResult execute(User user)
	{
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		Object[] actionDetailsParams = new Object[] {"" + parentUID, fullPath};
		
		if (parent == null)
		{
			result.setSuccess(false);
			result.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "InvalidObject", actionDetailsParams));
			return result;
		}
		
		// Empty when no child resolved or every clone was refused by the permission checks in
		// deserialize.
		if (taskToBePasted.size() == 0)
		{
			result.setSuccess(false);
			result.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "InvalidObject", actionDetailsParams));
			return result;
		}
		
		
		// Clones go in list order from the stored index: with index 3 and three tasks they land at
		// positions 3, 4 and 5.
		int pasteIndex = this.index;
		for(Task task : taskToBePasted)
		{
			// track operations
			
			try
			{
				// Returning here leaves tasks pasted in earlier iterations under the parent, and
				// the finally block still logs this task with the limits failure code.
				if(!LimitsCheck.getLimitsCheck().canAddNewTask(parent.getCompany(), task))
				{
					result.setSuccess(false);
					result.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "LimitsExcedeed", actionDetailsParams));
					return result;
				}
				
				// The cloned calendars, clients and assignments are updated against the parent's
				// company before the task is attached.
				task.updateClonedCalendars(parent.getCompany());
				task.updateClonedClients(parent.getCompany());
				task.updateClonedAssignments(parent.getCompany());
				
				if(task.isProject())
				{
					// A pasted project gets the suffix with no space, so a project named Alpha
					// becomes Alpha(2).
					task.setName(task.getName() + "(2)");
				}
				
				// Each task goes in right after the one pasted before it.
				parent.addChild(pasteIndex++, task);
				
				// if the task to paste (add), is a project now (or a project file), set also the user as a project manager
				if(task.isProject())
				{
					task.assignProjectManager(user);
				}
				// Added only after addChild, so the clone is already in the tree when its
				// assignments are added.
				task.addClonnedAssignments(false);
				parent.setDirty(true);
				
			}
			
			finally
			{
				
				String failureReason = null;
				
				// When failed edits exist, the first entry's reason is logged, which for a limits
				// failure is this task's own code.
				if(result.getFailedEdits() != null)
				{
					failureReason = ((FailedSerializableEdit) result.getFailedEdits().get(0)).getFailureReasonId();
				}
				
				// Builds the logged child identifier as unique id, a semicolon and name, for
				// example 42;Design.
				String childId = task != null ? (task.getUniqueId() + ";" + task.getName()) : "null";
				
				String logMessage = "Action: " + this.id + "; " + this.getClass().getName() + "; task (" + this.parentUID + ";" + childId + "): " + this.fullPath +
						(failureReason == null ? "; success " : "; failure code: " + failureReason);
				
				LOGGER.log(logMessage);

			}
			
			//end track operations	
			
		}

		return result;
	}
	

	//--------------------------------------------------------------------------------------


	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#getEditId()
	 */
	public String getEditId()
	{
		return id;
	}
}
