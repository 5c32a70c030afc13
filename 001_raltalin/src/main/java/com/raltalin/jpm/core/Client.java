/*
 * Keeps a client's details and its contacts for an owning company and notifies registered
 * listeners of each change. A client starts out "empty". The first setter call fills every null
 * text field with "", sets applyTax to true, clears the flag and has the owner recompute client
 * ids, so those calls need an owner set beforehand. Each change raises a listener event and then
 * marks the owning company as changed. Added contacts are pointed back at this client and
 * renumbered from 1 while the owner is loaded.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.ClientEvent;
import com.raltalin.jpm.core.event.ClientEventType;
import com.raltalin.jpm.core.event.ClientListener;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

public class Client implements Cloneable, Serializable, UniqueId, IsEmpty
{
	private static final long serialVersionUID = 1L;
	private String name = "";
	private String notes;
	private Long id;
	private String site;
	private String taxId;
	private boolean applyTax;
	private String address;
	/**
	 * Ten free-form slots, so setFieldAt and getFieldAt accept only indexes 0 to 9.
	 */
	private String[] fields = new String[10];
	private Company owner;
	private Contact mainContact;
	private List<Contact> contacts;
	private EventListenerList listeners;
	/**
	 * True until the first edit or event. While it is true, setters call initEmptyClient before
	 * they store their value.
	 */
	private boolean empty;
	/**
	 * Separate from the id that setId assigns: clone either keeps this value or draws a new one
	 * from the IDGenerator.
	 */
	private long uniqueId;

	public Client(final long clientUniqueId)
	{
		super();
		setUniqueId(clientUniqueId);
		empty = true;
		listeners = new EventListenerList();
		contacts = new LinkedList<>();
	}
	/**
	 * Used only by clone, which sets the real unique id right after construction.
	 */
	private Client()
	{
		this(Long.MIN_VALUE);
	}

	/**
	 * Fills only missing values, so fields set earlier survive, but applyTax is forced to true
	 * every time. It calls computeClientId on the owner, so it fails without one.
	 */
	protected void initEmptyClient()
	{
		if ((name == null) || name.equals(""))
		{
			name = "";
		}
		if (notes == null)
		{
			notes = "";
		}
		if (site == null)
		{
			site = "";
		}
		if (taxId == null)
		{
			taxId = "";
		}
		applyTax = true;
		if (address == null)
		{
			address = "";
		}
		empty = false;
		getOwner().computeClientId();
	}
	/**
	 * Like initEmptyClient, this needs an owner, because the owner recomputes client ids after the
	 * flag changes.
	 */
	public void revertToEmpty()
	{
		empty = true;
		getOwner().computeClientId();
	}
	public Long getId()
	{
		return id;
	}
	public void setId(final long resourceId)
	{
		this.id = new Long(resourceId);
	}
	public String getName()
	{
		return name;
	}
	public void setName(final String name)
	{
		if (empty)
		{
			initEmptyClient();
		}
		this.name = name;
		fireDataChanged();
	}
	public void setFieldAt(final int i, final String field)
	{
		if (empty)
		{
			initEmptyClient();
		}
		fields[i] = field;
		fireDataChanged();
	}
	public String getFieldAt(final int i)
	{
		return fields[i];
	}
	@Override
	public boolean isEmpty()
	{
		return empty;
	}
	public void setEmpty(final boolean empty)
	{
		this.empty = empty;
	}
	public Company getOwner()
	{
		return owner;
	}
	public void setOwner(final Company owner)
	{
		this.owner = owner;
	}
	public int getContactsNumber()
	{
		return contacts.size();
	}
	public List<Contact> getContacts()
	{
		return contacts;
	}
	public Contact getContactAt(final int index)
	{
		return contacts.get(index);
	}
	public int getContactIndex(final Contact contact)
	{
		return contacts.indexOf(contact);
	}
	public void addContact(final Contact contact)
	{
		contacts.add(contact);
		// The contact is pointed at this client before renumbering, so computeContactId numbers it
		// along with the rest.
		contact.setOwner(this);
		computeContactId();
		// indexOf returns the first match, so a contact added twice is reported at its earlier
		// position.
		fireContactAdded(contact, contacts.indexOf(contact));
	}
	public void removeContact(final Contact contact)
	{
		// Clearing the main contact goes through setMainContact, which fires a dataChanged event
		// before the removal event.
		if ((mainContact != null) && mainContact.equals(contact))
		{
			setMainContact(null);
		}
		// The index is read before removal so that listeners learn where the contact was. It is -1
		// if the contact was not in the list, and the event is fired anyway.
		int index = contacts.indexOf(contact);
		contacts.remove(contact);
		computeContactId();
		fireContactRemoved(contact, index);
	}
	private void fireClientChanged()
	{
		// Any event marks the client non-empty; an empty client with an owner gets its defaults
		// filled first, as on its first edit.
		if (empty && (owner != null))
		{
			initEmptyClient();
		}
		empty = false;
		if (owner != null)
		{
			// An owner marked as changed is how an edit to any client shows up at company level.
			owner.setChanged(true);
		}
	}
	public void fireDataChanged()
	{
		ClientEvent event = new ClientEvent(ClientEventType.dataChanged, this);
		// Listeners run before fireClientChanged. So when a contact is added to a still-empty
		// client, listeners see it empty.
		EventListener[] list = listeners.getListeners(ClientListener.class);
		for (EventListener element : list)
		{
			((ClientListener) element).dataChanged(event);
		}
		fireClientChanged();
	}
	private void fireContactAdded(final Contact contact, final int index)
	{
		ClientEvent event = new ClientEvent(ClientEventType.contactAdded, this,
				contact, index);
		EventListener[] list = listeners.getListeners(ClientListener.class);
		for (EventListener element : list)
		{
			((ClientListener) element).contactAdded(event);
		}
		fireClientChanged();
	}
	private void fireContactRemoved(final Contact contact, final int index)
	{
		ClientEvent event = new ClientEvent(ClientEventType.contactRemoved,
				this, contact, index);
		EventListener[] list = listeners.getListeners(ClientListener.class);
		for (EventListener element : list)
		{
			((ClientListener) element).contactRemoved(event);
		}
		fireClientChanged();
	}
	private void fireNotesChanged()
	{
		ClientEvent event = new ClientEvent(ClientEventType.notesChanged, this);
		EventListener[] list = listeners.getListeners(ClientListener.class);
		for (EventListener element : list)
		{
			((ClientListener) element).notesChanged(event);
		}
		fireClientChanged();
	}
	public void addClientListener(final ClientListener listener)
	{
		listeners.add(ClientListener.class, listener);
	}
	public void removeClientListener(final ClientListener listener)
	{
		listeners.remove(ClientListener.class, listener);
	}
	@Override
	public String toString()
	{
		return name;
	}
	public String getNotes()
	{
		return notes;
	}
	public void setNotes(final String notes)
	{
		if (empty)
		{
			initEmptyClient();
		}
		this.notes = notes;
		fireNotesChanged();
	}
	public Object clone(final IDGenerator idGenerator, final boolean generateNewUniqueId)
	{
		// The copy gets cloned contacts that point to the copy, its own fields array and fresh
		// listeners. Owner and main contact are left null, so the caller must set an owner before
		// using any setter.
		final Client clone = new Client();
		clone.contacts = new LinkedList<>();
		for (final Contact contact : contacts)
		{
			final Contact cloneContact = (Contact) contact.clone(idGenerator, generateNewUniqueId);
			cloneContact.setOwner(clone);
			clone.contacts.add(cloneContact);
		}
		clone.address = address;
		clone.fields = fields.clone();
		clone.id = id;
		clone.empty = empty;
		clone.name = name;
		clone.notes = notes;
		clone.site = site;
		clone.taxId = taxId;
		clone.applyTax = applyTax;
		clone.mainContact = null;
		clone.listeners = new EventListenerList();
		clone.owner = null;
		// With generateNewUniqueId false the copy shares this client's unique id, and with true
		// the generator supplies a new one.
		final long cloneUniqueId = generateNewUniqueId ? idGenerator.getNewId() : uniqueId;
		clone.setUniqueId(cloneUniqueId);
		return clone;
	}
	/**
	 * Adopts the given list as it is, sets each contact's owner, and fires no event and does no
	 * renumbering.
	 */
	public void setContacts(final List<Contact> contacts)
	{
		this.contacts = contacts;
		for (Contact contact : contacts)
		{
			contact.setOwner(this);
		}
	}
	public Contact getMainContact()
	{
		return mainContact;
	}
	public void setMainContact(final Contact mainContact)
	{
		if (empty)
		{
			initEmptyClient();
		}
		this.mainContact = mainContact;
		fireDataChanged();
	}
	public String getAddress()
	{
		return address;
	}
	public void setAddress(final String address)
	{
		if (empty)
		{
			initEmptyClient();
		}
		this.address = address;
		fireDataChanged();
	}
	public String getSite()
	{
		return site;
	}
	public void setSite(final String site)
	{
		if (empty)
		{
			initEmptyClient();
		}
		this.site = site;
		fireDataChanged();
	}
	public String getTaxId()
	{
		return taxId;
	}
	public void setTaxId(final String taxId)
	{
		if (empty)
		{
			initEmptyClient();
		}
		this.taxId = taxId;
		fireDataChanged();
	}
	public boolean isApplyTax()
	{
		return applyTax;
	}
	public void setApplyTax(final boolean applyTax)
	{
		// initEmptyClient runs first and forces applyTax to true, so the value passed here is the
		// one that stays.
		if (empty)
		{
			initEmptyClient();
		}
		this.applyTax = applyTax;
		fireDataChanged();
	}
	/**
	 * Numbers contacts 1, 2, 3… in list order, so after the middle one of three is removed the
	 * other two become 1 and 2. Ids change only while the owner reports itself loaded, and a null
	 * owner makes this fail.
	 */
	public void computeContactId()
	{
		if (getOwner().isLoaded())
		{
			long id = 1;
			for (Contact contact : contacts)
			{
				contact.setId(id++);
			}
		}
	}
	@Override
	public void setUniqueId(final long clientUniqueId)
	{
		this.uniqueId = clientUniqueId;
	}
	@Override
	public long getUniqueId()
	{
		return uniqueId;
	}
}
