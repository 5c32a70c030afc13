/*
 * Replays the insertion of a new project task under a parent task, reusing the parent and child id
 * fields of its task-insert superclass and adding the project's name. The change happens in
 * deserialize: it rebuilds the project under its recorded unique id, registers it, inserts it into
 * the parent and makes the replaying user its project manager. execute only reports whether the
 * parent was found.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

	public class SerialProjectInsertEdit extends SerialTaskInsertEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		private String projectName;

		public SerialProjectInsertEdit(Task parent, Task project, int index, String id)
		{
			super(parent, project, index, id);
			// Only the name is kept, so the project can be rebuilt after serialize drops the
			// objects.
			projectName=project.getName();
		}

		@Override
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			// Without the right to add projects this returns before parent is resolved; parent
			// then keeps whatever it held, which is null after serialize.
			if(!Right.canAddProjects(user))
			{
				return;
			}
			this.parent = (Task) uniqueIds.get(this.parentUniqueId);
			if(this.parent==null)
			{
				this.parent = company.getTaskForUniqueId(parentUniqueId);
				uniqueIds.put(this.parentUniqueId, this.parent);
			}
			if(this.parent!=null)
			{
				// The project gets its recorded id and the company's time zone, then is announced
				// to newElementContainer and cached so later edits can find it.
				this.child = new Task(this.childUniqueId, this.projectName, company.getTimeZone());
				newElementContainer.newElement(this.child);
				uniqueIds.put(this.childUniqueId, this.child);
				// An index past the end is clamped to the child count: index 7 with 3 children
				// inserts at position 3, the end.
				if(this.parent.getChildNumber() < this.index)
				{
					this.index = this.parent.getChildNumber();
				}
				this.parent.addChild(this.index, this.child);
				this.child.assignProjectManager(user);
			}
		}

		@Override
		public List<FailedSerializableEdit> execute(User user)
		{
			if(this.parent != null)
			{
				return(null);
			}
			else
			{
				Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
				failed.add(new FailedSerializableEdit("insert new project", this.actionId, "Parent task no longer exists."));
				return(failed);
			}
		}

		@Override
		public void serialize()
		{
			this.parent = null;
			this.child = null;
		}
	}
