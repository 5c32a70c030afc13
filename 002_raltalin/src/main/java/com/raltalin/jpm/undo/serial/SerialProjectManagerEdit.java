/*
 * Stores and replays a change to a project task's manager text. The constructor captures the task
 * and its unique id, and serialize drops the task so only the id and strings remain. deserialize
 * resolves the id again through the uniqueIds cache or the company, after which execute writes
 * newManager, so the two must be called in that order.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

	public class SerialProjectManagerEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		private String id, actionId;
		private long taskUniqueId;
		private Task task;
		private String oldManager;
		private String newManager;

		public SerialProjectManagerEdit(Task task, String oldManager, String newManager, String id)
		{
			this.task = task;
			this.taskUniqueId=task.getUniqueId();
			this.oldManager = oldManager;
			this.newManager = newManager;
			this.id = id;
			// The new manager text doubles as the label in failure reports.
			this.actionId = newManager;
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			// The cache is checked first; on a miss the company is asked and the result is cached
			// under the id.
			this.task=(Task) uniqueIds.get(taskUniqueId);
			if(task==null)
			{
				this.task = company.getTaskForUniqueId(taskUniqueId);
				uniqueIds.put(taskUniqueId, this.task);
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
			// No permission check is made; an unresolved task gives one failure entry instead of a
			// change.
			if(task!=null)
			{
				task.setManager(newManager);
				return(null);
			}
			else
			{
				Vector<FailedSerializableEdit> failed=new Vector<FailedSerializableEdit>();
				failed.add(new FailedSerializableEdit("task project manager edit", actionId, "Project no longer exists."));
				return(failed);
			}
		}
	}
