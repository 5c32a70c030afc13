/*
 * Replays assigning a user as a project task's manager. Here deserialize does the work: it
 * resolves the task by unique id, checks the replaying user's right to assign project managers,
 * and either assigns newUser or records a failure. execute only returns that stored result, which
 * is null on success. serialize drops only the task, so newUser stays held.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

	public class SerialProjectManagerSelectEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		private String actionId;
		private long taskUniqueId;
		private Task task;
		private User newUser;
		/**
		 * Filled by deserialize only when the task is missing or the assignment is refused;
		 * execute hands it back unchanged.
		 */
		private Vector<FailedSerializableEdit> result;

		public SerialProjectManagerSelectEdit(Task task, User oldUser, User newUser)
		{
			this.task = task;
			this.taskUniqueId=task.getUniqueId();
			this.newUser = newUser;
			// The label joins both users' string forms with a semicolon, new user first.
			this.actionId = newUser+";"+oldUser;
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			this.task=(Task) uniqueIds.get(taskUniqueId);
			if(task==null)
			{
				this.task = company.getTaskForUniqueId(taskUniqueId);
				uniqueIds.put(taskUniqueId, this.task);
			}
			if(task!=null)
			{
				// Unlike a silent skip, a refusal here is kept as a failure entry.
				if(!Permission.canAssignProjectManagers(user, task))
				{
					result=new Vector<FailedSerializableEdit>();
					result.add(new FailedSerializableEdit("Project client edit", actionId, "Operation not allowed."));
				}
				else
				{
					task.assignProjectManager(newUser);
				}
			}
			else
			{
				result=new Vector<FailedSerializableEdit>();
				result.add(new FailedSerializableEdit("Project client edit", actionId, "Project no longer exists."));
			}
		}

		@Override
		public void serialize()
		{
			this.task=null;
		}

		@Override
		public List<FailedSerializableEdit> execute(User user)
		{
			return(result);
		}
	}
