/*
 * Holds the list of Conflict objects for tasks and keeps each task's conflict flag in step with
 * that list. It fires ConflictManagerEvent notifications to ConflictManagerListener instances on
 * add and remove. Adding sets the task's flag, then appends. Removing by task deletes every
 * matching conflict, reports each with its former index, and then clears the flag.
 */
package com.raltalin.jpm.core.conflict;

import com.raltalin.jpm.core.Task;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

public class ConflictManager implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<Conflict>	conflicts;
	private EventListenerList listeners;
	
	public ConflictManager () {
		this.conflicts = new LinkedList<Conflict>();
		listeners = new EventListenerList();
	}

	/**
	 * Add a conflict.
	 * 
	 * @param conflict
	 */
	public void addConflict (Conflict conflict) {
		// The task is flagged before the conflict is stored, so getTask must not return null here;
		// the event index is the appended slot, size minus one.
		conflict.getTask().setConflict(true, false);
		conflicts.add(conflict);
		fireConflictAdded(conflict, conflicts.size() - 1);
	}
	
	/**
	 * Returns the first conflict whose task is non-null and descends from the given project. When
	 * none matches it falls back to the first conflict of the whole list, so the list must not be
	 * empty.
	 */
	public Conflict getFirstConflict (Task project) {
		for (Conflict conflict : conflicts) {
			Task task = conflict.getTask();
			if (task != null && task.isDescendent(project))
				return conflict;
		}
		return conflicts.get(0);
	}
	
	/**
	 * Get conflict for a task
	 * 
	 * @param task
	 */
	public Conflict getConflict (Task task) {
		Conflict[] conflictArray = conflicts.toArray(new Conflict[0]);
		for (int i = 0; i < conflictArray.length; i++) {
			Conflict conflict = conflictArray[i];
			if (conflict.getTask().equals(task))
				return conflict;
		}
		return null;
	}

	/**
	 * Get conflict number
	 */
	public int getConflictNumber () {
		return conflicts.size();
	}
	
	/**
	 * Remove the conflicts for a task
	 * @param task
	 */
	public void removeConflict (Task task) {
		if (task != null) {
			Conflict[] conflictArray = conflicts.toArray(new Conflict[0]);
			for (int i = 0; i < conflictArray.length; i++) {
				Conflict conflict = conflictArray[i];
				if (conflict.getTask() != null && conflict.getTask().equals(task)) {
					int index = conflicts.indexOf(conflict);
					conflicts.remove(conflict);
					fireConflictRemoved(conflict, index);
				}
			}
			// The flag is cleared even when no conflict matched; only a null task skips both the
			// removal scan and this reset.
			task.setConflict(false, false);
		}
	}
	
	private void fireConflictAdded (Conflict conflict, int index) {
		ConflictManagerEvent event = new ConflictManagerEvent(this, conflict, index);
		EventListener[] list = listeners.getListeners(ConflictManagerListener.class);
		for (int i = 0, len = list.length; i < len; i++) {
			((ConflictManagerListener)list[i]).conflictAdded(event);
		}
	}

	private void fireConflictRemoved (Conflict conflict, int index) {
		ConflictManagerEvent event = new ConflictManagerEvent(this, conflict, index);
		EventListener[] list = listeners.getListeners(ConflictManagerListener.class);
		for (int i = 0, len = list.length; i < len; i++) {
			((ConflictManagerListener)list[i]).conflictRemoved(event);
		}
	}
	
	public void addConflictManagerListener (ConflictManagerListener listener) {
		listeners.add(ConflictManagerListener.class, listener);
	}

	public void removeConflictManagerListener(ConflictManagerListener listener) {
		listeners.remove(ConflictManagerListener.class, listener);
	}

	public List<Conflict> getConflicts() {
		return conflicts;
	}

	public void setConflicts(List<Conflict> conflicts) {
		this.conflicts = conflicts;
	}
	
}
