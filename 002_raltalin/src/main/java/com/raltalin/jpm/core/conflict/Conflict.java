/*
 * Holds a task and a message describing a conflict, and tells registered ConflictListener objects
 * when the message changes. Listeners sit in a Swing EventListenerList created by each
 * constructor; setMessage fires a ConflictEvent to them, while setTask fires nothing.
 */
package com.raltalin.jpm.core.conflict;

import com.raltalin.jpm.core.Task;

import java.io.Serializable;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class Conflict implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Task task;
	
	private String message;
	
	private EventListenerList listeners;
	
	
	/**
	 * Defaults to a task built from Long.MIN_VALUE and an empty message, still with a fresh
	 * listener list.
	 */
	public Conflict() {
		this(new Task(Long.MIN_VALUE), "");
	}
	
	public Conflict(Task task, String message) {
		this.task = task;
		this.message = message;
		listeners = new EventListenerList();
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		fireConflictChanged();
	}
	
	public Task getTask() {
		return task;
	}
	
	public void setTask(Task task) {
		this.task = task;
	}
	
	private void fireConflictChanged() {
		ConflictEvent event = new ConflictEvent(this);
		
		// Returns only the listeners registered under ConflictListener.class, so the cast below
		// holds.
		EventListener[] listenerList = listeners.getListeners(ConflictListener.class);
		for (EventListener eventListener : listenerList) {
			((ConflictListener)eventListener).conflictChanged(event);
		}
	}
	
	public void addConflictListener(ConflictListener listener) {
		listeners.add(ConflictListener.class, listener);
	}
	
	public void removeConflictListener(ConflictListener listener) {
		listeners.remove(ConflictListener.class, listener);
	}

}
