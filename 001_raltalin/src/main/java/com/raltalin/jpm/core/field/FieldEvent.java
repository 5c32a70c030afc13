/*
 * Event object carrying a field event type and source, plus a name and task, resource and client
 * indexes that are filled in through setters after construction.
 */
package com.raltalin.jpm.core.field;

import com.raltalin.jpm.core.event.GenericEvent;

import java.util.EventObject;

public class FieldEvent extends EventObject implements GenericEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * Unset indexes stay 0, so they can't be told apart from index 0; FieldManager's fire methods
	 * set only one index per event.
	 */
	private int taskIndex,resourceIndex,clientIndex;
	private String name;
	private FieldEventType eventType;
	
	public FieldEvent(
			FieldEventType eventType,
			Object source) {
		super(source);
		this.eventType = eventType;
	}
	
	public FieldEventType getEventType() {
		return eventType;
	}
	
	public int getResourceIndex() {
		return resourceIndex;
	}
	
	public void setResourceIndex(int resourceIndex) {
		this.resourceIndex = resourceIndex;
	}
	
	public int getTaskIndex() {
		return taskIndex;
	}
	
	public void setTaskIndex(int taskIndex) {
		this.taskIndex = taskIndex;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getClientIndex() {
		return clientIndex;
	}
	
	public void setClientIndex(int clientIndex) {
		this.clientIndex = clientIndex;
	}
}
