package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.ContactEvent;
import com.raltalin.jpm.core.event.ContactListener;

import java.io.Serializable;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Represents a Contact, from a List of Contacts (called Address Book) belonging
 * to a Company.
 */
public class Contact implements Serializable, Cloneable, UniqueId {

	/**
	 * Only the numeric id and uniqueId are primitive; the String fields start as "" but setters
	 * accept null.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String name, phone, email, notes;
	private Client owner;
	private EventListenerList listeners;
	private long uniqueId;

	/**
	 * Public constructor with mandatory parameter.
	 *
	 * @param uniqueId
	 *            the unique id.
	 */

	public Contact(long uniqueId) {
		this.setUniqueId(uniqueId);
		// Every instance owns its own listener list; clone() builds a fresh one so copies never
		// notify the original's listeners.
		listeners = new EventListenerList();
		name = "";
		email = "";
		phone = "";
		notes = "";
	}

	/**
	 * Returns the e-mail of the Contact.
	 *
	 * @return a String with the e-mail.
	 */

	public String getEmail() {
		return email;
	}

	/**
	 * Sets the e-mail of the Contact.
	 *
	 * @param email
	 *            - A String containing the e-mail of the Contact.
	 */

	public void setEmail(String email) {
		this.email = email;
		fireDataChanged();
	}

	/**
	 * Returns the name of the Contact.
	 *
	 * @return the name.
	 */

	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the Contact.
	 *
	 * @param name
	 *            - A String containing the name of the Contact.
	 */

	public void setName(String name) {
		this.name = name;
		fireDataChanged();
	}

	/**
	 * Returns the notes of the Contact.
	 *
	 * @return a String with the notes.
	 */

	public String getNotes() {
		return notes;
	}

	/**
	 * Sets the notes of the Contact.
	 *
	 * @param notes
	 *            - A String containing the notes of the Contact.
	 */

	public void setNotes(String notes) {
		this.notes = notes;
		fireDataChanged();
	}

	/**
	 * Returns the phone number of the Contact.
	 *
	 * @return a String with the phone number.
	 */

	public String getPhone() {
		return phone;
	}

	/**
	 * Sets the phone number of the Contact.
	 *
	 * @param phone
	 *            - A String containing the phone of the Contact.
	 */

	public void setPhone(String phone) {
		this.phone = phone;
		fireDataChanged();
	}

	/**
	 * Notifies the owner Client, if any, that this Contact has been modified.
	 */

	private void fireContactChanged() {
		if (owner != null)
			owner.fireDataChanged();
	}

	/**
	 * Fires a notification to all ContactListeners when data of this Contact is
	 * modified.
	 */

	public void fireDataChanged() {

		// Local listeners are told first, then the owner Client, so owner-level handlers see data
		// listeners have already reacted.
		ContactEvent event = new ContactEvent(this);
		ContactListener aux;
		// getListeners returns an array snapshot, so a listener removing itself during dataChanged
		// does not disturb this loop.
		EventListener[] listenerList = listeners.getListeners(ContactListener.class);
		for (EventListener l : listenerList) {
			aux = (ContactListener) l;
			aux.dataChanged(event);
		}
		fireContactChanged();
	}

	/**
	 * Adds a ContactListener that will be notified when this Contact changes.
	 *
	 * @param listener
	 *            - A ContactListener.
	 */

	public void addContactListener(ContactListener listener) {

		listeners.add(ContactListener.class, listener);

	}

	/**
	 * Removes a ContactListener from this Contact.
	 *
	 * @param listener
	 *            - A ContactListener.
	 */

	public void removeContactListener(ContactListener listener) {

		listeners.remove(ContactListener.class, listener);

	}

	/**
	 * Returns a deep copy of this Contact.
	 *
	 * @return a copy of this Contact.
	 */

	public Object clone(IDGenerator idGenerator, boolean issueNewIds) {

		// With issueNewIds false the copy shares the uniqueId of this Contact, so both can be
		// mistaken for one another by id.
		Contact newContact = new Contact(issueNewIds ? idGenerator.getNewId() : this.uniqueId);
		newContact.listeners = new EventListenerList();
		newContact.email = email;
		newContact.name = name;
		newContact.notes = notes;
		newContact.phone = phone;
		// The copy is detached: it has no owner and no listeners until the caller attaches it, and
		// its id field stays 0.
		newContact.owner = null;
		return newContact;
	}

	/**
	 * Returns the name of the Contact.
	 *
	 * @return a String with the name.
	 */

	@Override
	public String toString() {

		// May return null if setName(null) was called.
		return name;

	}

	/**
	 * Gets the owner Client of this Contact.
	 *
	 * @return a Client.
	 */

	public Client getOwner() {
		return owner;
	}

	/**
	 * Sets the owner Client of this Contact.
	 *
	 * @param owner
	 *            - A Client.
	 */

	public void setOwner(Client owner) {
		this.owner = owner;
	}

	/**
	 * Returns the id of the Contact.
	 *
	 * @return a long with the id.
	 */

	public long getId() {
		return id;
	}

	/**
	 * Sets the id of the Contact.
	 *
	 * @param id
	 *            - A long containing the id of the Contact.
	 */

	public void setId(long id) {
		// This id is separate from uniqueId and is never set by the constructor or clone().
		this.id = id;
	}

	/**
	 * Sets the unique ID.
	 *
	 * @param uniqueId
	 *            - A long containing the uniqueId.
	 */

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * Returns the unique ID.
	 * 
	 * @return long - the unique id.
	 */
	@Override
	public long getUniqueId() {
		return uniqueId;
	}

}
