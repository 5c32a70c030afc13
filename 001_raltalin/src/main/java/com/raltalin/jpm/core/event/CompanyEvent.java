/*
 * Describes a change to company data for CompanyListener callbacks. Each constructor fills the
 * payload for one kind of change and sets the matching CompanyEventType. Fields a constructor does
 * not set keep their defaults, null for objects and 0 for indexes, so a listener should read only
 * the fields its kind of change provides.
 */
package com.raltalin.jpm.core.event;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;

import java.util.EventObject;

public class CompanyEvent extends EventObject implements GenericEvent {
    private static final long serialVersionUID = 1L;
    private Client client;
    private Resource resource;
    private CalendarManager calendar;
    /**
     * Add and remove events carry one index; move events also fill the new index, which otherwise
     * reads 0.
     */
    private int resourceIndex;
    private int resourceNewIndex;
    private int clientIndex;
    private int clientNewIndex;
    private Task project;

    private CompanyEventType eventType;

	public CompanyEvent (Object source, CompanyEventType eventType) {
		super(source);
		this.eventType = eventType;
	}
	
	/**
	 * With no payload the type defaults to dataChanged.
	 */
	public CompanyEvent(Object source) {
		super(source);
		this.eventType = CompanyEventType.dataChanged;
	}
	
	public CompanyEvent(Object source, Resource resource, int index) {
		super(source);
		this.resource = resource;
		this.resourceIndex = index;
		// Adding, removing and moving a resource all use the type resource, so the listener method
		// that is called, not eventType, tells them apart.
		this.eventType = CompanyEventType.resource;
	}
	
	public CompanyEvent(Object source, Resource resource, int oldIndex, int newIndex) {
		super(source);
		this.resource = resource;
		this.resourceIndex = oldIndex;
		this.resourceNewIndex = newIndex;
		this.eventType = CompanyEventType.resource;
	}
	
	public CompanyEvent(Object source, Client client, int oldIndex, int newIndex) {
		super(source);
		this.client = client;
		this.clientIndex = oldIndex;
		this.clientNewIndex = newIndex;
		this.eventType = CompanyEventType.client;
	}
	
    public int getResourceNewIndex() {
		return resourceNewIndex;
	}

	public CompanyEvent(Object source, Client client, int index) {
		super(source);
		this.client = client;
		this.clientIndex = index;
		this.eventType = CompanyEventType.client;
	}
	
    public int getClientNewIndex() {
		return clientNewIndex;
	}


	public CompanyEvent(Object source, CalendarManager calendar) {
		super(source);
		this.calendar = calendar;
		this.eventType = CompanyEventType.calendar;
	}
	
	public CompanyEvent(Object source, Task project) {
		super(source);
		this.project = project;
		// A project event is typed task, and getProject returns the project.
		this.eventType = CompanyEventType.task;
	}
	
	public Resource getResource() {
		return resource;
	}

	public int getResourceIndex() {
		return resourceIndex;
	}

	public CalendarManager getCalendar() {
		return calendar;
	}
	public Task getProject() {
		return project;
	}

	public Client getClient() {
		return client;
	}

	public int getClientIndex() {
		return clientIndex;
	}
	
	public CompanyEventType getEventType() {
		return eventType;
	}

}
