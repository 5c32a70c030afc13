/*
 * Holds one client of a company: text details, ten free fields, a contact list and a main contact,
 * starting out in an "empty" state. The first setter call on an empty client fills null strings
 * with "", clears the flag and has the owning Company recompute client ids. Every change then
 * notifies the registered ClientListeners and flags the owner as changed through
 * fireClientChanged. Adding or removing a contact renumbers contact ids from 1 in list order, but
 * only when the owner is loaded.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.ClientEvent;
import com.raltalin.jpm.core.event.ClientListener;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;

public class Client implements Cloneable, Serializable, UniqueId{
	
	private String name;
	private String notes;
	private Long id;
	private String site;
	private String address;
	
	/**
	 * Fixed ten slots; setFieldAt and getFieldAt throw ArrayIndexOutOfBoundsException for an index
	 * outside 0..9.
	 */
	private String[] fields = new String[10];
	
	private Company owner;
	private Contact mainContact;
	
	private List<Contact> contacts;
	private EventListenerList listeners;
	
	/**
	 * True until the first edit; while true, setters run initEmptyClient before assigning.
	 */
	private boolean empty;

	private long uniqueId;
    
    /**
     * A new client is empty and has no owner, so setOwner must come before any setter, or
     * initEmptyClient fails on the null owner.
     */
    public Client(long uniqueId) {
        setUniqueId(uniqueId);
        empty=true;
        listeners = new EventListenerList();
        contacts = new LinkedList<Contact>();
    }
    
	/**
	 * Used only by clone, which replaces the Long.MIN_VALUE unique id with one from the generator.
	 */
	private Client() {
    	this(Long.MIN_VALUE);
    }
    
    /**
     * Null strings become "" so readers never see null text fields; the owner is asked to
     * recompute client ids because leaving the empty state changes which clients count.
     */
    protected void initEmptyClient() {
		if(name==null)
			name="";
		if(notes==null)
			notes="";
		if(site==null)
			site="";
		if(address==null)
			address="";
		empty=false;
		getOwner().computeClientId();
	}
    
    /**
     * Only the flag is reset; name, notes and fields keep their values, and the owner recomputes
     * client ids.
     */
    public void revertToEmpty() {
    	empty = true;
    	getOwner().computeClientId();
    }
    
    public Long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = new Long(id);
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
    	// Initialization runs first so the owner recomputes ids before the new value is stored and
    	// listeners are told.
    	if(empty)
    		initEmptyClient();
        this.name = name;
        fireDataChanged();
    }
    
    public void setFieldAt(int index, String value) {    	
    	if(empty) 
    		initEmptyClient();    
    	fields[index]=value;
    	fireDataChanged();
    }
    
    public String getFieldAt(int index) {
    	return fields[index];
    }
    
    public boolean isEmpty() {
    	return empty;
    }
    
    public void setEmpty(boolean empty) {
    	this.empty = empty;
    }
    
    public Company getOwner() {
        return owner;
    }
    
    public void setOwner(Company owner) {
        this.owner = owner;
    }
    	
    public int getContactsNumber() {
        return this.contacts.size();
    }		
    
    public List<Contact> getContacts(){
       return this.contacts; 
    }    
    
    public Contact getContactAt(int which) {
        return (Contact) contacts.get(which);
    }
    
    public int getContactIndex(Contact contact) {
        return contacts.indexOf(contact);
    }
    
    /**
     * The contact's owner is set and ids renumbered before listeners run, so they see final ids;
     * if the contact was already in the list, indexOf reports its first position.
     */
    public void addContact(Contact contact) {
        contacts.add(contact);
        contact.setOwner(this);
        computeContactId();
        fireContactAdded(contact, contacts.indexOf(contact));
    }
    
    public void removeContact(Contact contact) {    
        // Clearing the main contact also fires a dataChanged event before the contactRemoved
        // event.
        if(mainContact != null) 
        	if(mainContact.equals(contact))
        		setMainContact(null);
        // Position is read before removal; for a contact not in the list it is -1 and the event
        // still fires.
        int pos = contacts.indexOf(contact);
        contacts.remove(contact);                
        computeContactId();
        fireContactRemoved(contact, pos);
    }
    
    /**
     * An empty client with an owner is initialized first; without an owner the flag is still
     * cleared but no defaults are filled.
     */
    private void fireClientChanged() {    	
    	if(empty && owner != null)
    		initEmptyClient();
    	empty = false;
        if(owner != null)
            owner.setChanged(true);
    }	
    
    /**
     * Listeners are notified before the owner is flagged as changed.
     */
    public void fireDataChanged() {
        ClientEvent e = new ClientEvent(this);
        ClientListener[] listenersList = (ClientListener[])listeners.getListeners(ClientListener.class);
        for(int i=0; i<listenersList.length; i++) {
            listenersList[i].dataChanged(e);
        }
        fireClientChanged();
    }
    
    private void fireContactAdded(Contact contact, int index) {
        ClientEvent e = new ClientEvent(this, contact, index);
        ClientListener[] listenersList = (ClientListener[])listeners.getListeners(ClientListener.class);
        for(int i=0; i<listenersList.length; i++) {
            listenersList[i].contactAdded(e);
        }
        fireClientChanged();
    }

    private void fireContactRemoved(Contact contact, int index) {
        ClientEvent e = new ClientEvent(this, contact, index);
        ClientListener[] listenersList = (ClientListener[])listeners.getListeners(ClientListener.class);
        for(int i=0; i<listenersList.length; i++) {
            listenersList[i].contactRemoved(e);
        }
        fireClientChanged();
    }
    
    private void fireNotesChanged() {
        ClientEvent e = new ClientEvent(this);
        ClientListener[] listenersList = (ClientListener[])listeners.getListeners(ClientListener.class);
        for(int i=0; i<listenersList.length; i++) {
            listenersList[i].notesChanged(e);
        }
        fireClientChanged();        
    }    
    
    public void addClientListener(ClientListener l) {
        listeners.add(ClientListener.class, l);
    }
    
    public void removeClientListener(ClientListener l) {
        listeners.remove(ClientListener.class, l);
    }
        
    public String toString() {
        return name;
    }		
    
    public String getNotes() {
        return notes;
    }
    
    public void setNotes(String notes) {
    	if(empty)
    		initEmptyClient();
        this.notes=notes;
        fireNotesChanged();
    }
    
    /**
     * Contacts are cloned one by one, but their owner is not reset to the new client, and the main
     * contact is not copied; the free fields are copied into a new array.
     */
    public Object clone(IDGenerator idGenerator) {
    	Client newClient;
    	newClient = new Client();    	    	
    	//Clone also contacts
    	newClient.contacts = new LinkedList<Contact>();
    	Iterator<Contact> i = this.contacts.iterator();
    	while(i.hasNext()) {
    		Contact contact = i.next();
    		newClient.contacts.add((Contact)contact.clone());
    	}
    	newClient.address = address;
    	newClient.fields = fields.clone();
    	newClient.id = id;
    	newClient.empty = empty;
  		newClient.name = name;
  		newClient.notes = notes;
  		newClient.site = site;
        newClient.mainContact = null;
        // A fresh listener list keeps listeners of the original from hearing changes to the copy;
        // fields are set directly, so no events fire during cloning.
        newClient.listeners = new EventListenerList();
        newClient.owner = null;
        newClient.setUniqueId(idGenerator.getNewId());
    	return newClient;
    }

	public void setContacts(List<Contact> contacts) {
		this.contacts=contacts;
	}

	public Contact getMainContact() {
		return mainContact;
	}

	public void setMainContact(Contact mainContact) {
    	if(empty)
    		initEmptyClient();
		this.mainContact = mainContact;
		fireDataChanged();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		if(empty)
    		initEmptyClient();
		this.address = address;
		fireDataChanged();
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		if(empty)
    		initEmptyClient();
		this.site = site;
		fireDataChanged();
	}
	
	/**
	 * Example: three contacts receive ids 1, 2, 3; after the middle one is removed the remaining
	 * two become 1 and 2. When the owner is not loaded, existing ids are left as they are.
	 */
	public void computeContactId(){
		long i = 1;		
		if(getOwner().isLoaded()){
			Iterator<Contact> contactsIterator = contacts.iterator();
			while(contactsIterator.hasNext()) {
				Contact contact = contactsIterator.next();
				contact.setId(i);
				i++;
			} 
		}		
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;		
	}

	public long getUniqueId() {
		return uniqueId;
	}
}
