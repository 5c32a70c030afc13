/*
 * Adapts one client's contacts to a Swing table with name, email, phone and notes columns, plus
 * one extra last row where a new contact is created by typing its name. Each cell edit changes the
 * contact and sends an undo edit to the registered UndoableEditListeners. A listener on the client
 * fires row inserts and deletes as contacts are added or removed, and a shared contact listener
 * repaints the row of any contact whose data changes.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.event.ClientEvent;
import com.raltalin.jpm.core.event.ClientListener;
import com.raltalin.jpm.core.event.ContactAdapter;
import com.raltalin.jpm.core.event.ContactEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.ClientAddContactEdit;
import com.raltalin.jpm.undo.ContactEmailEdit;
import com.raltalin.jpm.undo.ContactNameEdit;
import com.raltalin.jpm.undo.ContactNotesEdit;
import com.raltalin.jpm.undo.ContactPhoneEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;

import java.util.EventListener;
import java.util.Iterator;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.CompoundEdit;

public class ContactsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	
	public static final String NAME = I18nTexts.I18N_RP.getString("column.contactName");
	public static final String NOTES = I18nTexts.I18N_RP.getString("column.notes");
	public static final String PHONE = I18nTexts.I18N_RP.getString("column.phone");
	public static final String EMAIL = I18nTexts.I18N_RP.getString("column.email");
	
    /**
     * Static column layout shared by all instances; the index order here is the one getValueAt and
     * setValueAt use.
     */
    private static String[] columns = {NAME, EMAIL, PHONE, NOTES};
    private static Class[] columnsType = {String.class, String.class, String.class, String.class};
    private Client data;
    protected ContactHandler contactHandler;
    private EventListenerList listeners;
    
    /**
     * Leaves the client null, so getRowCount reports no rows.
     */
    public ContactsTableModel(){
    }
    
    public ContactsTableModel(Client data){
    	super();
    	
    	this.data=data;
    	listeners = new EventListenerList();
        
        contactHandler = new ContactHandler();
        addContactsListeners();
        
        // Contacts added later get the row listener and lose it on removal; notes and data changes
        // of the client itself do not affect contact rows, so they are ignored.
        this.data.addClientListener(new ClientListener(){
			public void contactAdded(ClientEvent e) {
				e.getContact().addContactListener(contactHandler);
				int index = e.getContactIndex();
				fireTableRowsInserted(index, index);
			}
			
			public void contactRemoved(ClientEvent e) {
				e.getContact().removeContactListener(contactHandler);
				int index = e.getContactIndex();
				fireTableRowsDeleted(index, index);
			}
			
			public void notesChanged(ClientEvent e) {}
			
			public void dataChanged(ClientEvent e) {}
        });
    }
    
    
    /**
     * Attaches the row listener to contacts that exist at construction.
     */
    private void addContactsListeners() {
    	Iterator<Contact> it = data.getContacts().iterator();
    	while(it.hasNext())
    		it.next().addContactListener(contactHandler);
	}
    
    
    public Client getClient(){
    	return data;
    }
    
    
    /**
     * One extra row after the contacts for adding a new one, for example 2 contacts give 3 rows
     * with row 2 as the entry row.
     */
    public int getRowCount() {
        if(data == null)
            return 0;
        else
            return getClient().getContactsNumber()+1;
    }
    
    
    public boolean isCellEditable(int row, int column){
    	if(row == getClient().getContactsNumber()){ // E' l'ultima riga che serve per aggiungere contatti
    		if(column == 0) // L'utente può scrivere il nome del nuovo contatto
    			return true;
    		else	// Non può fare altro durante questa fase di inserimento del nome
    			return false;
    	} else	// Tutte le altre celle possono essere modificate
        	return true;
    }
    
    
    public Object getValueAt(int row, int column) {
    	// The entry row reads as blank in every column.
    	if(row < getClient().getContactsNumber()){
    		Contact temp = getClient().getContactAt(row);
    		if( column == 0 ) { 
                return temp.getName();
            } else if( column == 1 ) { 
                return temp.getEmail();
            } else if( column == 2) {
            	return temp.getPhone();
            } else if( column == 3 ) {
            	return temp.getNotes();
            } else
            	return "";
    	} else
    		return null;
    }
    
    
    public void setValueAt(Object value, int row, int column) {
    	if(row == getClient().getContactsNumber()){ // Sto aggiungendo un contatto
    		if(value.toString().equals("")) // L'utente ha cancellato un nome, ma a me serve che sia scritto... se scrive una stringa vuota, non gli permetto di andare avanti
    			return;
    		else{
    			// Adding the contact and naming it form one compound edit, so a single undo
    			// removes the new contact.
    			CompoundEdit temp = new ExtendedCompoundEdit();
    			
    			// The new contact's id comes from the owning company's generator.
    			Contact newContact = new Contact(data.getOwner().getIdGenerator().getNewId());
    			ClientAddContactEdit temp2 = new ClientAddContactEdit(getClient(), newContact, "26/02/2010 13:21:00");
    			temp.addEdit(temp2);
    			getClient().addContact(newContact);
    			
    			ContactNameEdit temp3 = new ContactNameEdit(newContact, newContact.getName(), value.toString(), "01/03/2010 14:56:00");
    			newContact.setName(value.toString());
    			
    			temp.addEdit(temp3);
    			
    			temp.end();
    			
    			fireUndoableEditHappened(new UndoableEditEvent(this, temp));
    		}
    	} else{ // Sto editando una colonna di un contatto "vero e proprio"
    		// I contatti possono essere modificati in tutte le loro colonne
    		
    		Contact temp = getClient().getContactAt(row);
    		// Only the name rejects an empty string; email, phone and notes accept one and record
    		// it as an edit.
    		if(column == 0){
    			if(value.toString().equals("")) // L'utente ha cancellato un nome, ma a me serve che sia scritto... se scrive una stringa vuota, non gli permetto di andare avanti
        			return;
        		else{
        			ContactNameEdit temp2 = new ContactNameEdit(temp, temp.getName(), value.toString(), "01/03/2010 14:57:00");
        			temp.setName(value.toString());
        			fireUndoableEditHappened(new UndoableEditEvent(this, temp2));
        		}
    		} else if(column == 1){
    			ContactEmailEdit temp2 = new ContactEmailEdit(temp, temp.getEmail(), value.toString(), "01/03/2010 14:58:00");
    			temp.setEmail(value.toString());
    			fireUndoableEditHappened(new UndoableEditEvent(this, temp2));
    		} else if(column == 2){
    			ContactPhoneEdit temp2 = new ContactPhoneEdit(temp, temp.getPhone(), value.toString(), "01/03/2010 14:59:00");
    			temp.setPhone(value.toString());
    			fireUndoableEditHappened(new UndoableEditEvent(this, temp2));
    		} else if(column == 3){
    			ContactNotesEdit temp2 = new ContactNotesEdit(temp, temp.getNotes(), value.toString(), "01/03/2010 15:00:00");
    			temp.setNotes(value.toString());
    			fireUndoableEditHappened(new UndoableEditEvent(this, temp2));
    		}
    	}
    }
    
    
    public Class getColumnClass(int column){
    	return columnsType[column];
    }
    
    
    public String getColumnName(int column){
    	return columns[column];
    }
    
    
    public int getColumnCount() {
    	return columns.length;
    }
    
    
    public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l);
	}
	
	
	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l);
	}
	
	
	private void fireUndoableEditHappened(UndoableEditEvent e) {
		EventListener[] l = listeners.getListeners(UndoableEditListener.class);
		for (int i=0; i < l.length; i++)
			((UndoableEditListener)l[i]).undoableEditHappened(e);
	}
	
	
    /**
     * Repaints the row of the contact that changed, found by its current index in the client.
     */
    private class ContactHandler extends ContactAdapter{
    	public ContactHandler(){
    		super();
    	}

    	
		public void dataChanged(ContactEvent e) {
			Contact temp = (Contact)e.getSource();
			int index = data.getContactIndex(temp);
			fireTableRowsUpdated(index, index);
		}
    }
}
