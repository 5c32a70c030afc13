/*
 * Adapts a Company's list of clients to a Swing table, one client per row, and turns each cell
 * edit into model changes plus one undo step that is sent to the registered UndoableEditListeners.
 * The table always shows 50 placeholder rows after the real clients; typing a name in one of them
 * first creates blank clients up to that row. Listeners attached to the company and to every
 * client keep the table in sync: client additions and removals fire row inserts and deletes, and
 * any client data change repaints that client's row. Editing is gated by the current session
 * user's rights.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.event.ClientAdapter;
import com.raltalin.jpm.core.event.ClientEvent;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JClientsTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.undo.ClientAddContactEdit;
import com.raltalin.jpm.undo.ClientAdditionalFieldEdit;
import com.raltalin.jpm.undo.ClientAddressEdit;
import com.raltalin.jpm.undo.ClientEmptySerializableEdit;
import com.raltalin.jpm.undo.ClientInsertEdit;
import com.raltalin.jpm.undo.ClientMainContactEdit;
import com.raltalin.jpm.undo.ClientNameEdit;
import com.raltalin.jpm.undo.ClientNonEmptyEdit;
import com.raltalin.jpm.undo.ClientSiteEdit;
import com.raltalin.jpm.undo.ContactEmailEdit;
import com.raltalin.jpm.undo.ContactNameEdit;
import com.raltalin.jpm.undo.ContactPhoneEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;

import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

public class ClientsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	
	public static final String NAME = I18nTexts.I18N_RP.getString("column.clientName");
	public static final String ADDRESS = I18nTexts.I18N_RP.getString("column.address");
	public static final String SITE = I18nTexts.I18N_RP.getString("column.site");
	public static final String MAIN_CONTACT = I18nTexts.I18N_RP.getString("column.mainContact");
	public static final String EMAIL = I18nTexts.I18N_RP.getString("column.email");
	public static final String PHONE = I18nTexts.I18N_RP.getString("column.phone");
	
	/**
	 * Placeholder rows appended after the real clients so new clients can be typed in; getValueAt
	 * returns null for all of them.
	 */
	public static final int EMPTY_ROWS = 50;
	
	/**
	 * Parallel lists indexed by column: six fixed columns followed by ten custom field columns, so
	 * there are 16 columns in all.
	 */
	protected List<String> titles;
	protected List<Object> columnsType;
	
	/**
	 * Model being shown; the company listener added in the constructor keeps rows in sync with it.
	 */
	private Company data;
	private EventListenerList listeners;
	/**
	 * Shared listener attached to every client so that a change to any client repaints that
	 * client's row.
	 */
	protected ClientHandler clientHandler;
	
	private JClientsTable table;
	
	public ClientsTableModel(){
		this(null, new Company(TimeZone.getDefault()));
	}
	
	public ClientsTableModel(JClientsTable table, Company data){
		super();
		this.data=data;
		this.table = table;
		listeners = new EventListenerList();
		
		titles = new LinkedList<String>();
		columnsType = new LinkedList<Object>();
		
		titles.add(NAME);
		titles.add(ADDRESS);
		titles.add(SITE);
		titles.add(MAIN_CONTACT);
		titles.add(EMAIL);
		titles.add(PHONE);
		// The last ten columns map to the client's custom fields 0 to 9; getValueAt and setValueAt
		// find them by offset from titles.size()-10.
		for (int i = 1; i <= 10; i++) {
			titles.add(FieldManager.CUSTOM_NAME + i);
		}
		
		columnsType.add(String.class);
		columnsType.add(String.class);
		columnsType.add(String.class);
		// The main contact column holds the Contact object itself, and getValueAt returns that
		// object for column 3.
		columnsType.add(Contact.class);
		columnsType.add(String.class);
		columnsType.add(String.class);
		for (int i = 0; i < 10; i++) {
			columnsType.add(String.class);
		}
		
		clientHandler = new ClientHandler();
		addClientsListeners();
		
		// Clients added later get the row listener here and lose it on removal, while
		// addClientsListeners covers clients present at construction.
		this.data.addCompanyListener(new CompanyAdapter(){
			@Override
			public void clientAdded(CompanyEvent e) {
				e.getClient().addClientListener(clientHandler);
				int index = e.getClientIndex();
				fireTableRowsInserted(index, index);
			}
			
			@Override
			public void clientRemoved(CompanyEvent e) {
				e.getClient().removeClientListener(clientHandler);
				int index = e.getClientIndex();
				fireTableRowsDeleted(index, index);
			}
		});
	}
	
	
	// Copio i listeners dentro la lista dei clienti
	private void addClientsListeners(){
		// Attaches the row listener to clients that already exist, since the company listener only
		// sees clients added afterwards.
		for(int i=0; i<data.getClientsNumber(); i++)
			data.getClientAt(i).addClientListener(clientHandler);
	}
	
	
	// Decido quali celle sono editabili e quali no
	
	public boolean isCellEditable(int row, int column){
		// Placeholder rows and empty clients allow only the name column, gated by the add right;
		// non-empty clients allow every column, gated by the change right.
		User currentUser = SessionManager.getInstance().getUser();
		if(row >= getCompany().getClientsNumber()){
			if(column == 0){ // E' la prima colonna, quindi posso aggiungere clienti
				return Right.canAddClients(currentUser);
			} else { // E' una delle altre colonne, quindi non posso modificarla
				return false;
			}
		} else { // La riga corrisponde a un cliente esistente
			Client temp = getCompany().getClientAt(row);
			if(temp.isEmpty()){ // Riga di un cliente vuoto, quindi sto aggiungendo clienti
				if(column == 0){ // E' la prima colonna, quindi posso aggiungere clienti
					return Right.canAddClients(currentUser);
				} else { // E' una delle altre colonne, quindi non posso modificarla
					return false;
				}
			} else { // OK, posso modificare tutto
				return Right.canChangeClients(currentUser);
			}
		}
	}
	
	
	public Company getCompany(){
		return data;
	}
	
	
	/**
	 * Real clients plus EMPTY_ROWS, for example 3 clients give 53 rows; a missing company gives
	 * none.
	 */
	public int getRowCount(){
		if(data == null)
			return 0;
		else
			return getCompany().getClientsNumber()+EMPTY_ROWS;
	}
	
	
	public Object getValueAt(int row, int column){
		// Placeholder rows past the last client show blank cells.
		if(row >= getCompany().getClientsNumber())
			return null;
		else{
			Client temp = getCompany().getClientAt(row);
			if(!temp.isEmpty()){
				// With 16 columns the custom fields start at 6, so column 9 reads field 3; this
				// test runs first so the fixed indices below only see columns 0 to 5.
				if(column >= titles.size()-10){
					return temp.getFieldAt(column-(titles.size()-10));
				} else if(column == 0){
					return temp.getName();
				} else if(column == 1){
					return temp.getAddress();
				} else if(column == 2){
					return temp.getSite();
				} else if(column == 3){
					// Returns the Contact object, matching the Contact column type; the email and
					// phone columns read the same contact and show null when there is none.
					return temp.getMainContact();
				} else if(column == 4){
					Contact temp2 = temp.getMainContact();
					if(temp2 != null)
						return temp2.getEmail();
					else
						return null;
				} else if(column == 5){
					Contact temp2 = temp.getMainContact();
					if(temp2 != null)
						return temp2.getPhone();
					else
						return null;
				} else{
					return "";
				}
			} else
				return null; // Questo evita i client vuoti
		}
	}
	
	
	/**
	 * Appends newClients blank clients and records an insert edit for each in complexEdit, so
	 * undoing the cell edit removes them too.
	 */
	public void insertEmptyClients(int newClients, CompoundEdit complexEdit){
		for(int i=0; i<newClients; i++){
			Client temp = new Client(data.getIdGenerator().getNewId());
			data.addClient(temp);
			int index = data.getClientIndex(temp);
			ClientInsertEdit edit = new ClientInsertEdit(data, temp, index, false, "06/10/2009 15:38:00");
			complexEdit.addEdit(edit);
		}
		
		// start is the first placeholder row after the new clients, and the selection moves there.
		int start = data.getClientsNumber();
		// The flag stays raised only while the selection changes and is cleared in finally even if
		// that call throws; the toolbar refresh is queued on the Swing event thread to run
		// afterwards.
		JProjectView.BLOCK_UPDATE = true;
		try {
			table.getSelectionModel().setSelectionInterval(start, start);
		} finally {
			JProjectView.BLOCK_UPDATE = false;
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					table.getProjectView().updateToolbar();
				}
			});
		}
	}
	
	
	/**
	 * Everything done for one cell edit, including any blank clients created first, is collected
	 * into one compound edit so a single undo reverts it all.
	 */
	public void setValueAt(Object value, int row, int column){
		
		CompoundEdit complexEdit = new ExtendedCompoundEdit();
		
		if(row >= getCompany().getClientsNumber()){ // Sto editando la riga della tabella che non è legata ad alcun cliente (quindi sto aggiungendo clienti)
			if(value.toString().equals("")) // L'utente ha cancellato un nome, ma a me serve che sia scritto... se scrive una stringa vuota, non gli permetto di andare avanti
				return;
			else{
				// Fills the gap up to the edited row: with 3 clients, editing row 5 creates 3
				// clients at indices 3, 4 and 5, so getClientAt(row) below finds the last of them.
				int newClients = row-getCompany().getClientsNumber()+1;
				insertEmptyClients(newClients, complexEdit);
			}
		}
		
		Client temp = getCompany().getClientAt(row);
		boolean empty = temp.isEmpty();
		
		AbstractUndoableEdit edit = null;
		
		ClientEmptySerializableEdit serializableEdit = null;
		// Editing an empty client gives it a fresh id from the company's generator, and the
		// serializable edit records the old and new client for undo.
		if(empty){
			Client newClient = new Client(temp.getOwner().getIdGenerator().getNewId());
			serializableEdit = new ClientEmptySerializableEdit(temp, newClient, "02/03/2010, 14:52:00");
			temp.setUniqueId(newClient.getUniqueId());
		}
		
		if(column >= titles.size()-10){
			// Worked case with 16 columns: column 15 becomes field 15-6 = 9.
			int field = (column-(titles.size()-10));
			ClientAdditionalFieldEdit temp2 = new ClientAdditionalFieldEdit(temp, temp.getFieldAt(field), value.toString(), field, "26/02/2010 13:25:00");
			edit = temp2;
			temp.setFieldAt(field, value.toString());
		} else if(column == 0){ // Sto editando il nome
			// An empty name is ignored, leaving edit null so no name change is recorded.
			if(!value.toString().equals("")){
				ClientNameEdit temp2 = new ClientNameEdit(temp, temp.getName(), value.toString(), "06/10/2009 13:28:01");
				edit = temp2;
				temp.setName(value.toString());
			}
		} else if(column == 1){
			if(value != null){
				ClientAddressEdit temp2 = new ClientAddressEdit(temp, temp.getAddress(), value.toString(), "06/10/2009 13:27:01");
				edit = temp2;
				temp.setAddress(value.toString());
			}
		} else if(column == 2){
			if(value != null){
				ClientSiteEdit temp2 = new ClientSiteEdit(temp, temp.getSite(), value.toString(), "06/10/2009 15:02:01");
				edit = temp2;
				temp.setSite(value.toString());
			}
		} else if(column == 3){// Sto editando il main contact
			if(value != null){
				if(value instanceof Contact){ // Voglio selezionare un contatto che già esiste
					ClientMainContactEdit temp2 = new ClientMainContactEdit(temp, temp.getMainContact(), (Contact)value, "26/02/2010 13:17:00");
					edit = temp2;
					temp.setMainContact((Contact)value);
				} else{ // Voglio creare un nuovo contatto
					if(!value.toString().equals("")){
						Contact newContact = new Contact(data.getIdGenerator().getNewId());
						// A typed name that is not an existing Contact creates a new contact;
						// adding it, naming it and making it the main contact form one nested
						// compound edit, ended before it is added to complexEdit.
						edit = new ExtendedCompoundEdit();
						
						ClientAddContactEdit temp2 = new ClientAddContactEdit(temp, newContact, "26/02/2010 13:22:00");
						(((ExtendedCompoundEdit)edit)).addEdit(temp2);
						temp.addContact(newContact);
						
						ContactNameEdit temp3 = new ContactNameEdit(newContact, newContact.getName(), value.toString(), "01/03/2010 14:55:00");
						newContact.setName(value.toString());
						(((ExtendedCompoundEdit)edit)).addEdit(temp3);
						
						ClientMainContactEdit temp4 = new ClientMainContactEdit(temp, temp.getMainContact(), newContact, "26/02/2010 13:18:00");
						temp.setMainContact(newContact);
						(((ExtendedCompoundEdit)edit)).addEdit(temp4);
						
						((ExtendedCompoundEdit)edit).end();
					}
				}
			}
		} else if(column == 4){ // Sto editando la mail del main contact
			if(value != null){
				Contact c = temp.getMainContact();
				if(c != null){ // Significa che un contatto c'era già, quindi ne modifico solamente la mail
					ContactEmailEdit temp2 = new ContactEmailEdit(c, c.getEmail(), value.toString(), "01/03/2010 15:01:00");
					edit = temp2;
					c.setEmail(value.toString());
				} else{ // Se sono qui significa che non c'era proprio un contatto, quindi creo tutto (contatto, nome e mail)
					// With no main contact, typing an email creates one with a placeholder name
					// built from the localized contact label followed by "?", so the new contact
					// is never left without a name.
					Contact newContact = new Contact(data.getIdGenerator().getNewId());
					edit = new ExtendedCompoundEdit();
					
					ClientAddContactEdit temp2 = new ClientAddContactEdit(temp, newContact, "26/02/2010 13:23:00");
					(((ExtendedCompoundEdit)edit)).addEdit(temp2);
					temp.addContact(newContact);
					
					String defaultName = I18nTexts.I18N_RP.getString("client.contact")+"?";
					
					ContactNameEdit temp3 = new ContactNameEdit(newContact, newContact.getName(), defaultName, "01/03/2010 14:55:01");
					newContact.setName(defaultName);
					(((ExtendedCompoundEdit)edit)).addEdit(temp3);
					
					ContactEmailEdit temp4 = new ContactEmailEdit(newContact, newContact.getEmail(), value.toString(), "01/03/2010 15:02:00");
					newContact.setEmail(value.toString());
					(((ExtendedCompoundEdit)edit)).addEdit(temp4);
					
					ClientMainContactEdit temp5 = new ClientMainContactEdit(temp, temp.getMainContact(), newContact, "26/02/2010 13:19:00");
					temp.setMainContact(newContact);
					(((ExtendedCompoundEdit)edit)).addEdit(temp5);
					
					((ExtendedCompoundEdit)edit).end();
				}
			}
		} else if(column == 5){ // Sto editando il telefono del main contact
			if(value != null){
				Contact c = temp.getMainContact();
				if(c != null){ // Significa che un contatto c'era già, quindi ne modifico solamente il telefono
					ContactPhoneEdit temp2 = new ContactPhoneEdit(c, c.getPhone(), value.toString(), "01/03/2010 15:03:00");
					edit = temp2;
					c.setPhone(value.toString());
				} else{ // Se sono qui significa che non c'era proprio un contatto, quindi creo tutto (contatto, nome e telefono)
					// Same as the email case: creates a contact with the placeholder name, sets
					// its phone and makes it the main contact, all in one nested edit.
					Contact newContact = new Contact(data.getIdGenerator().getNewId());
					edit = new ExtendedCompoundEdit();
					
					ClientAddContactEdit temp2 = new ClientAddContactEdit(temp, newContact, "26/02/2010 13:24:00");
					(((ExtendedCompoundEdit)edit)).addEdit(temp2);
					temp.addContact(newContact);
					
					String defaultName = I18nTexts.I18N_RP.getString("client.contact")+"?";
					
					ContactNameEdit temp3 = new ContactNameEdit(newContact, newContact.getName(), defaultName, "01/03/2010 14:55:02");
					newContact.setName(defaultName);
					(((ExtendedCompoundEdit)edit)).addEdit(temp3);
					
					ContactPhoneEdit temp4 = new ContactPhoneEdit(newContact, newContact.getPhone(), value.toString(), "01/03/2010 15:04:00");
					newContact.setPhone(value.toString());
					(((ExtendedCompoundEdit)edit)).addEdit(temp4);
					
					ClientMainContactEdit temp5 = new ClientMainContactEdit(temp, temp.getMainContact(), newContact, "26/02/2010 13:20:00");
					temp.setMainContact(newContact);
					(((ExtendedCompoundEdit)edit)).addEdit(temp5);
					
					((ExtendedCompoundEdit)edit).end();
				}
			}
		}
		
		// An empty client is marked non-empty even when no field edit was produced, for example
		// when an empty name was typed.
		if(empty){
			ClientNonEmptyEdit sre = new ClientNonEmptyEdit(temp, "02/03/2010 14:55:08");
			complexEdit.addEdit(sre);
		}
		
		// The serializable edit is added only together with a real change, and before that change
		// so undo reverts the change first.
		if(edit != null){
			if(serializableEdit != null)
				complexEdit.addEdit(serializableEdit);
			
			complexEdit.addEdit(edit);
		}
		
		complexEdit.end();
		
		// Listeners always get an event, even when complexEdit holds no edits.
		fireUndoableEditHappened(new UndoableEditEvent(this, complexEdit));
		
		// A client that just stopped being empty changes what the toolbar offers, so it is
		// refreshed.
		if(empty){
			table.getProjectView().updateToolbar();
		}
	}
	
	
	public Class getColumnClass(int column){
		return (Class)columnsType.get(column);
	}
	
	
	public String getColumnName(int column){
		return titles.get(column);
	}
	
	
	/**
	 * Renames only the header title; the column's position and its data mapping stay the same.
	 */
	public void setColumnName(int column, String name){
		titles.set(column, name);
	}
	
	
	public int getColumnCount(){
		return titles.size();
	}
	
	
	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l);
	}
	
	
	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l);
	}
	
	
	/**
	 * Called once per cell edit with the whole compound edit, so each listener sees it as one
	 * step.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent e) {
		EventListener[] l = listeners.getListeners(UndoableEditListener.class);
		for (int i=0; i < l.length; i++)
			((UndoableEditListener)l[i]).undoableEditHappened(e);
	}
	
	
	private class ClientHandler extends ClientAdapter{
		public ClientHandler(){
			super();
		}

		
		/**
		 * The event source is the changed client; its current index in the company gives the row
		 * to repaint.
		 */
		public void dataChanged(ClientEvent e) {
			Client temp = (Client)e.getSource();
			int index = data.getClientIndex(temp);
			fireTableRowsUpdated(index, index);
		}
	}
}
