/*
 * Shows one client in three tabs (details, contacts, notes), writes user edits back to that Client
 * and reports each change as an undoable edit. setClient is the entry point: it rebinds the client
 * listener, fills or clears the widgets, enables editing by user rights and attaches the field
 * handlers. Field handlers write to the client and then fire edits to the current UndoHandler.
 * ClientHandler reloads the fields when the model changes elsewhere. Widget handlers are detached
 * around every programmatic text update so loading values does not write them back.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.event.ClientAdapter;
import com.raltalin.jpm.core.event.ClientEvent;
import com.raltalin.jpm.core.event.ClientListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.model.ContactsTableModel;
import com.raltalin.jpm.undo.ClientAddressEdit;
import com.raltalin.jpm.undo.ClientNameEdit;
import com.raltalin.jpm.undo.ClientNonEmptyEdit;
import com.raltalin.jpm.undo.ClientNotesEdit;
import com.raltalin.jpm.undo.ClientSiteEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

public class JClientDetailView extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaced on every setClient with a non-null, non-empty client, bound to the undo manager of
	 * the document selected at that moment.
	 */
	private UndoHandler undoHandler;
	/**
	 * Holds the UndoableEditListeners that fireUndoableEditHappened notifies.
	 */
	private EventListenerList listeners = new EventListenerList(); 

	/**
	 * Null while nothing is shown, including when an empty client was passed to setClient; the
	 * handlers then stay detached.
	 */
	private Client client;

	private JLabel nameLabel;
	private JLabel addressLabel;
	private JLabel siteLabel;
	private JLabel notesLabel;
	private JTabbedPane tabbedPane;
	private JContactsTable contactsTable;
	private JTextField nameField;
	private JTextField addressField;
	private JTextField siteField;
	private HTMLEditorPane editor;
	
	private NameHandler nameListener;
	private NotesHandler notesHandler; 
	/**
	 * Copies the notes editor's text into the client on every document change without making an
	 * undo edit; NotesHandler adds the single undoable edit when focus leaves.
	 */
	private DocumentListener notesListener;
	private AddressHandler addressListener;
	private SiteHandler siteListener;
	/**
	 * Kept in a field so setClient can unregister it from the previous client before registering
	 * it on the next.
	 */
	private ClientListener clientHandler;

	public JClientDetailView() {
		super();
		setLayout(new BorderLayout());
		clientHandler = new ClientHandler();
		// Builds every widget before the handlers exist; no handler is attached until setClient
		// receives a usable client.
		add(createContents(), BorderLayout.CENTER);

		nameListener = new NameHandler();
		notesHandler = new NotesHandler();
		addressListener = new AddressHandler();
		siteListener = new SiteHandler();
		notesListener = new DocumentListener() {

			private void doIt() {
				// The equality check skips the setter when the text already matches, for example
				// while updateValues reloads the notes.
				if (!editor.getText().equals(client.getNotes())) {
					client.setNotes(editor.getText());
				}
			}

			public void insertUpdate(DocumentEvent e) {
				doIt();
			}

			public void removeUpdate(DocumentEvent e) {
				doIt();
			}

			public void changedUpdate(DocumentEvent e) {
				doIt();
			}
		};
	}

	/**
	 * An empty client is treated like null. For example, setClient(emptyClient) clears and
	 * disables every field and leaves no client listener registered.
	 */
	public void setClient(Client client) {
		if (this.client != null)
			this.client.removeClientListener(clientHandler);
		if (client != null && client.isEmpty()) {
			this.client = null;
		} else {
			this.client = client;
		}
		if (this.client != null)
			this.client.addClientListener(clientHandler);
		// Resets the contacts table to a fresh empty model so rows from the previous client do not
		// stay visible.
		if (this.client == null) {
			removeListeners();
			nameField.setText("");
			addressField.setText("");
			siteField.setText("");
			editor.setText("");
			ContactsTableModel model = new ContactsTableModel();
			contactsTable.setModel(model);
			nameLabel.setEnabled(false);
			addressLabel.setEnabled(false);
			siteLabel.setEnabled(false);
			notesLabel.setEnabled(false);
			tabbedPane.setEnabled(false);
			nameField.setEnabled(false);
			addressField.setEnabled(false);
			siteField.setEnabled(false);
			contactsTable.setEnabled(false);
			editor.setEnabled(false);
		} else {
			// Handlers are detached before the setText calls below, so loading the new client's
			// values cannot fire edits against it.
			removeListeners();
			// The tabs stay enabled even when editing is not allowed, so a read-only user can
			// still browse all three tabs.
			tabbedPane.setEnabled(true);

			User user = SessionManager.getInstance().getUser();
			
			// Every editable widget uses one rule: enabled only when the build is not a viewer
			// build and the session user may change clients.
			nameLabel.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));
			addressLabel.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));
			siteLabel.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));
			notesLabel.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));

			nameField.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));
			addressField.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));
			siteField.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));
			editor.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));
			contactsTable.setEnabled(!BuildFlags.VIEWER && Right.canChangeClients(user));

			nameField.setText(client.getName());
			addressField.setText(client.getAddress());
			siteField.setText(client.getSite());
			contactsTable.setClient(client);
			editor.setText(client.getNotes());

			// The old handler is removed from the panel, the table and the current model before a
			// new one is created, so edits do not reach a stale undo manager.
			removeUndoableEditListener(undoHandler);
			contactsTable.removeUndoableEditListener(undoHandler);
			((ContactsTableModel) contactsTable.getModel()).removeUndoableEditListener(undoHandler);
			undoHandler = new UndoHandler(((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getUndoManager());
			addUndoableEditListener(undoHandler);
			contactsTable.addUndoableEditListener(undoHandler);
			((ContactsTableModel) contactsTable.getModel()).addUndoableEditListener(undoHandler);
			// Handlers are attached last, after all values are loaded.
			addListeners();
		}
	}

	/**
	 * Must stay in step with removeListeners: every listener attached here is removed there, so
	 * repeated setClient calls do not stack duplicates.
	 */
	private void addListeners() {
		nameField.addActionListener(nameListener);
		nameField.addFocusListener(nameListener);

		editor.addFocusListener(notesHandler);

		addressField.addActionListener(addressListener);
		addressField.addFocusListener(addressListener);

		siteField.addActionListener(siteListener);
		siteField.addFocusListener(siteListener);

		editor.addDocumentListener(notesListener);
	}

	private void removeListeners() {
		nameField.removeActionListener(nameListener);
		nameField.removeFocusListener(nameListener);

		editor.removeFocusListener(notesHandler);

		addressField.removeActionListener(addressListener);
		addressField.removeFocusListener(addressListener);

		siteField.removeActionListener(siteListener);
		siteField.removeFocusListener(siteListener);

		editor.removeDocumentListener(notesListener);
	}

	/**
	 * Lays out name and site on row 0 and address on row 1; each field column has weight 1 so the
	 * text fields take the extra width.
	 */
	private JPanel createDetailsTab() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		Insets insets = new Insets(1, 1, 1, 1);
		nameLabel = new JLabel(I18nTexts.I18N_RP.getString("client.name") + ":");
		addressLabel = new JLabel(I18nTexts.I18N_RP.getString("client.address") + ":");
		siteLabel = new JLabel(I18nTexts.I18N_RP.getString("client.site") + ":");

		nameField = new JTextField(30);
		addressField = new JTextField(30);
		siteField = new JTextField(30);

		panel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(siteLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(siteField, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		panel.add(addressLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(addressField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

		// An empty filler panel with weight 1 in both directions spans all four columns and
		// absorbs spare height, which keeps the fields at the top.
		panel.add(new JPanel(), new GridBagConstraints(0, 4, 4, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

		return panel;
	}

	/**
	 * The table sits in a scroll pane that fills the whole tab.
	 */
	private JPanel createContactsTab() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		contactsTable = new JContactsTable();
		panel.add(new JScrollPane(contactsTable), new GridBagConstraints(0, 0, 1, 1, 1f, 1f, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		return panel;
	}

	/**
	 * The label sits above the HTML editor, and the editor takes all remaining space.
	 */
	private JPanel createNotesTab() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		Insets insets = new Insets(1, 1, 1, 1);
		notesLabel = new JLabel(I18nTexts.I18N_RP.getString("client.notes") + ":");
		editor = new HTMLEditorPane();
		panel.add(notesLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(editor, new GridBagConstraints(0, 1, 1, 1, 1f, 1f, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

		return panel;
	}

	/**
	 * Tab order is details, contacts, notes. Each create method also assigns the label, field and
	 * editor fields that the rest of the class uses.
	 */
	private JComponent createContents() {
		tabbedPane = new JTabbedPane();
		tabbedPane.add(I18nTexts.I18N_RP.getString("client.details"), createDetailsTab());
		tabbedPane.add(I18nTexts.I18N_RP.getString("client.contacts"), createContactsTab());
		tabbedPane.add(I18nTexts.I18N_RP.getString("client.notes"), createNotesTab());
		return tabbedPane;
	}

	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l); 
	}

	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l); 
	}

	/**
	 * Dispatches to every registered listener in the order returned by the listener list. The
	 * handlers call it after they have already changed the client.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent l) {
		UndoableEditListener[] array = listeners.getListeners(UndoableEditListener.class);
		for (UndoableEditListener list : array) {
			list.undoableEditHappened(l);
		}
	}

	/**
	 * Runs when the client reports a change. Detaching first stops the reload, above all the notes
	 * editor's setText, from triggering notesListener or making undo edits.
	 */
	private void updateValues() {
		removeListeners();
		nameField.setText(client.getName());
		addressField.setText(client.getAddress());
		siteField.setText(client.getSite());
		// An IllegalStateException from the editor is swallowed, so the handlers below are still
		// reattached.
		try {
			editor.setText(client.getNotes());
		} catch (IllegalStateException e) {
			// ignored
		}
		addListeners();
	}

	/**
	 * Commits the name when Enter is pressed or when focus leaves the field.
	 */
	private class NameHandler implements FocusListener, ActionListener {

		private void doIt() {

			// An empty name is rejected and the current name restored
			if (!nameField.getText().equals("")) {

				// An unchanged name makes no edit. Typing "Acme" over "Acme" fires nothing, while
				// "Acme" to "Acme Ltd" fires one ClientNameEdit holding both values.
				if (!nameField.getText().equals(client.getName())) {
					String newValue = nameField.getText();
					ClientNameEdit editor = new ClientNameEdit(client, client.getName(), newValue, "06/10/2009 13:28:00");
					boolean isEmpty = client.isEmpty();
					client.setName(newValue); // update after retrieving
					// isEmpty!
					UndoableEditEvent l;
					// When the client was empty before this change, the non-empty edit and the
					// name edit are fired as one compound edit, so a single undo reverts both.
					if (isEmpty) {
						CompoundEdit cedit = new ExtendedCompoundEdit();
						cedit.addEdit(new ClientNonEmptyEdit(client, "02/03/2010 15:14:00"));
						cedit.addEdit(editor);
						cedit.end();
						l = new UndoableEditEvent(this, cedit);
					} else
						l = new UndoableEditEvent(this, editor);
					fireUndoableEditHappened(l);
				}

			} else {
				nameField.setText(client.getName());
			}
		}

		public void actionPerformed(ActionEvent e) {
			doIt();
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			doIt();
		}
	}

	/**
	 * Turns a whole stretch of focus in the notes editor into one undoable edit. Gaining focus
	 * with "a" and typing "bc" updates the client live through notesListener, then losing focus
	 * fires one edit from "a" to "abc".
	 */
	private class NotesHandler implements FocusListener {

		/**
		 * The editor text when focus was last gained; it is the "before" value of the edit.
		 */
		private String oldNotes = "";

		private void doIt() {

			String text = editor.getText();

			// Focus passing through without typing leaves the text equal to oldNotes, so no edit
			// is fired.
			if (!text.equals(oldNotes)) {
				ClientNotesEdit editor = new ClientNotesEdit(client, oldNotes, text, "05/10/2009 19:04:00");
				client.setNotes(text);
				UndoableEditEvent l = new UndoableEditEvent(this, editor);
				fireUndoableEditHappened(l);
			}

		}

		public void focusGained(FocusEvent e) {
			oldNotes = editor.getText();
		}

		public void focusLost(FocusEvent e) {
			doIt();
		}
	}

	/**
	 * Same commit pattern as NameHandler but an empty address is accepted, since there is no
	 * empty-text check.
	 */
	private class AddressHandler implements FocusListener, ActionListener {

		private void doIt() {
			if (!addressField.getText().equals(client.getAddress())) {
				String newValue = addressField.getText();
				ClientAddressEdit edit = new ClientAddressEdit(client, client.getAddress(), newValue, "06/10/2009 13:27:00");
				boolean isEmpty = client.isEmpty();
				client.setAddress(newValue); // update after retrieving
				// isEmpty!
				UndoableEditEvent l;
				// The first change to an empty client is wrapped with a ClientNonEmptyEdit, just
				// as for the name.
				if (isEmpty) {
					CompoundEdit cedit = new ExtendedCompoundEdit();
					cedit.addEdit(new ClientNonEmptyEdit(client, "02/03/2010 15:14:02"));
					cedit.addEdit(edit);
					cedit.end();
					l = new UndoableEditEvent(this, cedit);
				} else
					l = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(l);
			}
		}

		public void actionPerformed(ActionEvent e) {
			doIt();
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			doIt();
		}

	}

	/**
	 * Same commit pattern as AddressHandler, applied to the site field and the client's site.
	 */
	private class SiteHandler implements FocusListener, ActionListener {

		private void doIt() {
			// Compared with the client's current site so that Enter followed by focus loss fires
			// only one edit; the second call sees equal values.
			if (!siteField.getText().equals(client.getSite())) {
				String newValue = siteField.getText();
				ClientSiteEdit edit = new ClientSiteEdit(client, client.getSite(), newValue, "06/10/2009 15:02:00");
				boolean isEmpty = client.isEmpty();
				client.setSite(newValue); // update after retrieving isEmpty!
				UndoableEditEvent l;
				if (isEmpty) {
					CompoundEdit cedit = new ExtendedCompoundEdit();
					cedit.addEdit(new ClientNonEmptyEdit(client, "02/03/2010 15:14:01"));
					cedit.addEdit(edit);
					cedit.end();
					l = new UndoableEditEvent(this, cedit);
				} else
					l = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(l);
			}
		}

		public void actionPerformed(ActionEvent e) {
			doIt();
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			doIt();
		}
	}
	/**
	 * Contact additions and removals are left to the contacts table. Only data and notes changes
	 * reload the text widgets.
	 */
	private class ClientHandler extends ClientAdapter {

		public void contactAdded(ClientEvent e) {

		}

		public void contactRemoved(ClientEvent e) {

		}

		/**
		 * Reached also after this view's own setters change the client. updateValues then writes
		 * back the same text the user typed.
		 */
		public void dataChanged(ClientEvent e) {
			updateValues();
		}

		public void notesChanged(ClientEvent e) {
			updateValues();
		}
	}
}
