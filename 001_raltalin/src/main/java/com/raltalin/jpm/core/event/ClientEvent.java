/*
 * Carries a ClientEventType and, for contact changes, the affected Contact and its list index to
 * client listeners.
 */
package com.raltalin.jpm.core.event;

import com.raltalin.jpm.core.Contact;

import java.util.EventObject;

public class ClientEvent extends EventObject implements GenericEvent {
	
    private static final long serialVersionUID = 1L;

    private Contact contact;
    private int contactIndex;

    private ClientEventType eventType;

	/**
	 * Used for events without a contact, so contact stays null and contactIndex stays 0.
	 */
	public ClientEvent (ClientEventType eventType, Object source) {
		super(source);
		this.eventType = eventType;
	}
	
	public ClientEvent(ClientEventType eventType, Object source, Contact contact, int index) {
		super(source);
		this.eventType = eventType;
		this.contact = contact;
		this.contactIndex = index;
	}
	
    public Contact getContact() {
		return contact;
	}

	public int getContactIndex() {
		return contactIndex;
	}

	public ClientEventType getEventType() {
		return eventType;
	}

}
