/*
 * Holds one contact's name, phone, email and notes. Each setter stores its value, tells the
 * contact's own listeners and then forwards the change to the owning client. The owning Client
 * sets the owner and the per-client id, and gives out copies through clone.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.ContactEvent;
import com.raltalin.jpm.core.event.ContactListener;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.EventListener;

public class Contact implements Serializable, Cloneable, UniqueId
{
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String phone;
	private String email;
	private String notes;
	private Client owner;
	private EventListenerList listeners;
	private long uniqueId;

	/**
	 * Text fields start as "" rather than null.
	 */
	public Contact(final long uniqueId)
	{
		super();
		setUniqueId(uniqueId);
		listeners = new EventListenerList();
		name = "";
		email = "";
		phone = "";
		notes = "";
	}

	public Contact(final long uniqueId, final String name)
	{
		this(uniqueId);
		this.name = name;
	}

	public String getEmail()
	{
		return email;
	}
	public void setEmail(final String email)
	{
		this.email = email;
		fireDataChanged();
	}
	public String getName()
	{
		return name;
	}
	public void setName(final String name)
	{
		this.name = name;
		fireDataChanged();
	}
	public String getNotes()
	{
		return notes;
	}
	public void setNotes(final String notes)
	{
		this.notes = notes;
		fireDataChanged();
	}
	public String getPhone()
	{
		return phone;
	}
	public void setPhone(final String phone)
	{
		this.phone = phone;
		fireDataChanged();
	}
	/**
	 * Hands the edit to the owning client as a data change, so the client's listeners hear of it
	 * and the company is marked changed. Without an owner nothing further happens.
	 */
	private void fireContactChanged()
	{
		if (owner != null)
		{
			owner.fireDataChanged();
		}
	}
	public void fireDataChanged()
	{
		ContactEvent event = new ContactEvent(this);
		EventListener[] list = listeners.getListeners(ContactListener.class);
		for (EventListener element : list)
		{
			((ContactListener) element).dataChanged(event);
		}
		fireContactChanged();
	}
	public void addContactListener(final ContactListener listener)
	{
		listeners.add(ContactListener.class, listener);
	}
	public void removeContactListener(final ContactListener listener)
	{
		listeners.remove(ContactListener.class, listener);
	}
	/**
	 * The copy keeps or replaces the unique id as generateNewUniqueId asks, but its id stays 0 and
	 * its owner null until the new owner sets them.
	 */
	public Object clone(final IDGenerator idGenerator, final boolean generateNewUniqueId)
	{
		final Contact clone = new Contact(generateNewUniqueId ? idGenerator.getNewId() : uniqueId);
		clone.listeners = new EventListenerList();
		clone.email = email;
		clone.name = name;
		clone.notes = notes;
		clone.phone = phone;
		clone.owner = null;
		return clone;
	}
	@Override
	public String toString()
	{
		return name;
	}
	public Client getOwner()
	{
		return owner;
	}
	public void setOwner(final Client owner)
	{
		this.owner = owner;
	}
	public long getId()
	{
		return id;
	}
	/**
	 * Set by Client.computeContactId to the contact's 1-based position in its client's list.
	 */
	public void setId(final long id)
	{
		this.id = id;
	}
	@Override
	public void setUniqueId(final long uniqueId)
	{
		this.uniqueId = uniqueId;
	}
	@Override
	public long getUniqueId()
	{
		return uniqueId;
	}
}
