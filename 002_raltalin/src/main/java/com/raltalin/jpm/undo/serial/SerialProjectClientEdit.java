/*
 * Records a change of a project task's client as an edit that can be stored and replayed against a
 * company. The constructor keeps the live task and clients along with their unique ids. serialize
 * drops the object references so only ids and strings remain. deserialize turns the ids back into
 * objects through the shared uniqueIds cache or the company, and execute then applies the new
 * client, so replay must call deserialize before execute.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Client;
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

	public class SerialProjectClientEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		private String id, actionId;
		private long taskUniqueId;
		private Task task;
		private Client oldClient, newClient;
		private long newClientId;

		public SerialProjectClientEdit(Task task, Client oldClient, Client newClient, String id)
		{
			this.task = task;
			this.taskUniqueId=task.getUniqueId();
			this.oldClient = oldClient;
			this.newClient = newClient;
			// Long.MIN_VALUE marks "no new client", so a cleared client can later be told apart
			// from a client whose id no longer resolves.
			this.newClientId=newClient!=null ? newClient.getUniqueId() : Long.MIN_VALUE;
			this.id = id;
			// Failure reports are labelled with the new client's name, or with null when the edit
			// clears the client.
			this.actionId = newClient!=null ? newClient.getName() : null;
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			// The cache is tried first; on a miss the company is asked and its answer is cached
			// under the id for later edits in the same replay.
			this.task=(Task) uniqueIds.get(taskUniqueId);
			if(task==null)
			{
				this.task = company.getTaskForUniqueId(taskUniqueId);
				uniqueIds.put(taskUniqueId, this.task);
			}
			// The sentinel skips the lookup, leaving newClient null.
			if(Long.MIN_VALUE!=newClientId)
			{
				this.newClient = (Client) uniqueIds.get(newClientId);
				if(newClient==null)
				{
					this.newClient = company.getClientForUniqueId(newClientId);
					uniqueIds.put(newClientId, this.newClient);
				}
			}
		}

		@Override
		public void serialize()
		{
			this.task=null;
			this.oldClient=null;
			this.newClient=null;
		}

		@Override
		public List<FailedSerializableEdit> execute(User user)
		{
			if(task!=null)
			{
				// A null newClient means either the edit clears the client or the client id did
				// not resolve; newClientId separates the two below.
				if(newClient!=null)
				{
					if(!Permission.canChangeProjectInfo(user, task))
					{
						// A refused permission returns null, so the edit is skipped without a
						// failure entry.
						return null;
					}
					task.setClient(newClient);
				}
				else
				{
					if(!Permission.canChangeProjectInfo(user, task))
					{
						return null;
					}
					// The client is cleared even when the intended client is missing, and that
					// case is then reported as one failure.
					task.setClient(null);
					if(Long.MIN_VALUE!=newClientId)
					{
						Vector<FailedSerializableEdit> failed=new Vector<FailedSerializableEdit>();
						failed.add(new FailedSerializableEdit("Project client edit", actionId, "Client no longer exists."));
						return(failed);					
					}
				}
				return(null);
			}
			else
			{
				Vector<FailedSerializableEdit> failed=new Vector<FailedSerializableEdit>();
				failed.add(new FailedSerializableEdit("Project client edit", actionId, "Project no longer exists."));
				return(failed);
			}
			
		}
	}
