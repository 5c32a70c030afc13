/*
 * Shows one client in three tabs (details, contacts, notes), writes the user's field changes back
 * into the client and publishes each change as an undoable edit. setClient is the entry point: it
 * moves a ClientHandler onto the client, fills or clears the fields, and attaches an UndoHandler
 * built on the client owner's undo manager to this view, the contacts table and the table's model.
 * Only after that does it register the field handlers. Each field handler compares its text with
 * the client, updates the client and fires an UndoableEditEvent. Client events come back through
 * updateValues, which refreshes the fields with the handlers detached so the refresh does not loop
 * back into the client.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.event.ClientAdapter;
import com.raltalin.jpm.core.event.ClientEvent;
import com.raltalin.jpm.core.event.ClientListener;
import com.raltalin.jpm.ui.component.model.ContactsTableModel;
import com.raltalin.jpm.ui.component.util.JTextComponentUndoHandler;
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
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;

/**
 * Displays the details view for a client. Allows the user to make and update
 * the edits.
 */
public class ClientDetailView
    extends JPanel {

    /**
     * Forwards this view's undoable edits to the current client owner's undo manager; setClient
     * replaces it for each non-null client after removing the previous one from all three sources.
     */
    private UndoHandler undoHandler;

    /**
     * The list of <code>UndoableEditListener</code> s
     */
    private EventListenerList listeners = new EventListenerList();
    /**
     * Client being shown, or null when there is none or setClient received an empty client; every
     * handler dereferences it, so handlers are registered only while it is non-null.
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
    private JTextArea notesArea;
    // event handlers
    private NameHandler nameListener;
    private NotesHandler notesHandler;
    private AddressHandler addressListener;
    private SiteHandler siteListener;
    private DocumentListener notesListener;
    /**
     * Listens to the shown client and refreshes the fields; setClient moves it from the old client
     * to the new one.
     */
    private ClientListener clientHandler;

    /**
     * createContents must run before anything touches the label, field and table members, because
     * the tab builders assign them; the handlers created afterwards stay unregistered until
     * setClient gets a usable client.
     */
    public ClientDetailView() {
        super();
        this.setLayout(new BorderLayout());
        this.clientHandler = new ClientHandler();

        // create the contents of the panel
        this.add(this.createContents(), BorderLayout.CENTER);

        // create the event listeners
        this.nameListener = new NameHandler();
        this.notesHandler = new NotesHandler();
        this.addressListener = new AddressHandler();
        this.siteListener = new SiteHandler();

        // Copies every keystroke in the notes area straight into the client, so the client's notes
        // track the text while typing; the undoable notes edit is produced separately by
        // NotesHandler on focus loss.
        this.notesListener = new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
            }

            public void insertUpdate(DocumentEvent e) {
                // Writing only when the text differs skips a redundant setNotes call when the area
                // already matches the client.
                if (!notesArea.getText().equals(client.getNotes())) {
                    client.setNotes(notesArea.getText());
                }
            }

            public void removeUpdate(DocumentEvent e) {
                if (!notesArea.getText().equals(client.getNotes())) {
                    client.setNotes(notesArea.getText());
                }
            }
        };
    }

    /**
     * Sets the current client. Loads the data for the client and populates the
     * appropriate fields and tables.
     * @param client the current client or <code>null</code> for none
     */
    public void setClient(Client client) {
        // Detach from the previous client first so its later events no longer refresh this view.
        if (this.client != null) {
            this.client.removeClientListener(clientHandler);
        }
        // An empty client is treated like null: the fields are cleared and disabled instead of
        // being bound to it.
        if (client != null && client.isEmpty()) {
            this.client = null;
        } else {
            this.client = client;
        }
        if (this.client != null) {
            this.client.addClientListener(clientHandler);
        }

        // update the fields
        if (this.client == null) {
            // remove listeners
            this.removeListeners();

            // Handlers were removed just above, so clearing the notes text cannot reach
            // notesListener, which would otherwise call getNotes on the now null client.
            this.nameField.setText("");
            this.addressField.setText("");
            this.siteField.setText("");
            this.notesArea.setText("");

            // A fresh model drops the rows of the previously shown client.
            ContactsTableModel model = new ContactsTableModel();
            this.contactsTable.setModel(model);

            this.nameLabel.setEnabled(false);
            this.addressLabel.setEnabled(false);
            this.siteLabel.setEnabled(false);
            this.notesLabel.setEnabled(false);

            this.tabbedPane.setEnabled(false);
            this.nameField.setEnabled(false);
            this.addressField.setEnabled(false);
            this.siteField.setEnabled(false);
            this.contactsTable.setEnabled(false);
            this.notesArea.setEnabled(false);
        } else {
            // remove listeners
            this.removeListeners();

            this.tabbedPane.setEnabled(true);
            this.nameLabel.setEnabled(true);
            this.addressLabel.setEnabled(true);
            this.siteLabel.setEnabled(true);
            this.notesLabel.setEnabled(true);
            this.nameField.setEnabled(true);
            this.addressField.setEnabled(true);
            this.siteField.setEnabled(true);
            this.notesArea.setEnabled(true);
            this.contactsTable.setEnabled(true);

            // Handlers are detached at this point, so filling the fields from the client writes
            // nothing back and fires no edits; the parameter here equals this.client.
            this.nameField.setText(client.getName());
            this.addressField.setText(client.getAddress());
            this.siteField.setText(client.getSite());

            this.contactsTable.setClient(client);

            this.notesArea.setText(client.getNotes());
            new JTextComponentUndoHandler(this.notesArea);
            // set up undo
            this.removeUndoableEditListener(this.undoHandler);
            this.contactsTable.removeUndoableEditListener(this.undoHandler);
            ((ContactsTableModel)this.contactsTable.getModel()).removeUndoableEditListener(this.undoHandler);
            // Edits for this client go to its owner's undo manager, so switching to a client of
            // another owner also switches the undo history.
            this.undoHandler = new UndoHandler(client.getOwner().getUndoManager());
            this.addUndoableEditListener(this.undoHandler);
            this.contactsTable.addUndoableEditListener(this.undoHandler);
            ((ContactsTableModel)this.contactsTable.getModel()).addUndoableEditListener(this.undoHandler);

            // add listeners
            this.addListeners();
        }
    }

    /**
     * Add event listeners to the various fields.
     */
    private void addListeners() {
        // Must mirror removeListeners entry for entry; Swing keeps duplicate registrations, so
        // this has to follow a removeListeners call or a handler would run twice per event.
        this.nameField.addActionListener(this.nameListener);
        this.nameField.addFocusListener(this.nameListener);
        this.notesArea.addFocusListener(this.notesHandler);
        this.addressField.addActionListener(this.addressListener);
        this.addressField.addFocusListener(this.addressListener);
        this.siteField.addActionListener(this.siteListener);
        this.siteField.addFocusListener(this.siteListener);
        this.notesArea.getDocument().addDocumentListener(this.notesListener);
    }

    /**
     * Remove event listeners from the various fields.
     */
    private void removeListeners() {
        // Removing a handler that is not registered has no effect, which lets setClient and
        // updateValues call this unconditionally.
        this.nameField.removeActionListener(this.nameListener);
        this.nameField.removeFocusListener(this.nameListener);
        this.notesArea.removeFocusListener(this.notesHandler);
        this.addressField.removeActionListener(this.addressListener);
        this.addressField.removeFocusListener(this.addressListener);
        this.siteField.removeActionListener(this.siteListener);
        this.siteField.removeFocusListener(this.siteListener);
        this.notesArea.getDocument().removeDocumentListener(this.notesListener);
    }

    /**
     * Create and initialize the details tab.
     * @return the details tab's contents
     */
    private JPanel createDetailsTab() {
        // create the details tab
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new GridBagLayout());
        Insets insets = new Insets(1, 1, 1, 1);
        this.nameLabel = new JLabel(Common.I18N_RP.getString("client.name") + ":");
        this.addressLabel = new JLabel(Common.I18N_RP.getString("client.address") + ":");
        this.siteLabel = new JLabel(Common.I18N_RP.getString("client.site") + ":");

        // The 30 columns set each field's preferred width.
        this.nameField = new JTextField(30);
        this.addressField = new JTextField(30);
        this.siteField = new JTextField(30);

        // Row 0 holds name and site side by side and row 1 the address; only the field columns
        // have weightx 1, so spare width is split between the text fields while labels keep their
        // preferred size.
        detailsPanel.add(this.nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        detailsPanel.add(this.nameField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        detailsPanel.add(this.siteLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        detailsPanel.add(this.siteField, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        detailsPanel.add(this.addressLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        detailsPanel.add(this.addressField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // An empty panel in row 4, spanning all four columns with both weights 1, takes the spare
        // height so the field rows stay at the top instead of being centred.
        detailsPanel.add(new JPanel(), new GridBagConstraints(0, 4, 4, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        return detailsPanel;
    }

    /**
     * Create and initialize the contacts tab.
     * @return the contacts tab's contents
     */
    private JPanel createContactsTab() {
        JPanel contactsPanel = new JPanel();
        contactsPanel.setLayout(new GridBagLayout());

        this.contactsTable = new JContactsTable();
        // Weights of 1 and zero insets let the scrolled table fill the whole tab.
        contactsPanel.add(new JScrollPane(this.contactsTable), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return contactsPanel;
    }

    /**
     * Create and initialize the notes tab.
     * @return the notes tab's contents
     */
    private JPanel createNotesTab() {
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new GridBagLayout());

        Insets insets = new Insets(1, 1, 1, 1);

        this.notesLabel = new JLabel(Common.I18N_RP.getString("client.notes") + ":");
        this.notesArea = new JTextArea();
        // Word-boundary wrapping, combined with a scroll pane that never shows a horizontal bar,
        // makes long notes grow only downward.
        this.notesArea.setLineWrap(true);
        this.notesArea.setWrapStyleWord(true);

        notesPanel.add(this.notesLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        notesPanel.add(new JScrollPane(this.notesArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        return notesPanel;
    }

    /**
     * Create and initialize the contents for the detail view.
     * @return the view's contents
     */
    private JComponent createContents() {
        // add the tabs to the tabbed pane
        this.tabbedPane = new JTabbedPane();
        // The tab builders assign the label, field and table members as a side effect, so these
        // calls are what make those members non-null.
        this.tabbedPane.add(Common.I18N_RP.getString("client.details"), this.createDetailsTab());
        this.tabbedPane.add(Common.I18N_RP.getString("client.contacts"), this.createContactsTab());
        this.tabbedPane.add(Common.I18N_RP.getString("client.notes"), this.createNotesTab());
        return this.tabbedPane;
    }

    /**
     * Add an <code>UndoableEditListener</code>. The listener will
     * receive <code>UndoableEdit</code> events.
     *
     * @param l the <code>UndoableEditListener</code>
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        this.listeners.add(UndoableEditListener.class, l);
    }

    /**
     * Removes an <code>UndoableEditListener</code>
     *
     * @param l the <code>UndoableEditListener</code>
     */
    public void removeUndoableEditListener(UndoableEditListener l) {
        this.listeners.remove(UndoableEditListener.class, l);
    }

    /**
     * Called to fire an <code>UndoableEditEvent</code> to any registered
     * <code>UndoableEditListeners</code>.
     *
     * @param e the <code>UndoableEditEvent</code>
     */
    private void fireUndoableEditHappened(UndoableEditEvent e) {
        // getListeners returns a new array, so a listener that removes itself while being notified
        // does not disturb this loop.
        EventListener[] listens = this.listeners.getListeners(UndoableEditListener.class);
        for (int i = 0; i < listens.length; i++) {
            ((UndoableEditListener)listens[i]).undoableEditHappened(e);
        }
    }

    /**
     * Update the values of various fields and controls based on changes in the client object.
     */
    private void updateValues() {
        // Detaching first keeps the refresh from triggering the field handlers or notesListener,
        // which would write back into the client and raise further client events.
        this.removeListeners();
        this.nameField.setText(this.client.getName());
        this.addressField.setText(this.client.getAddress());
        this.siteField.setText(this.client.getSite());
        try {
            // When the change started in notesListener (a keystroke calling setNotes), the notes
            // document is still sending its notification and rejects setText with
            // IllegalStateException; the area already holds that text, so ignoring the exception
            // leaves it correct.
            this.notesArea.setText(this.client.getNotes());
        } catch (IllegalStateException e) {
        }
        this.addListeners();
    }

    /**
     *  Event handler for changing the name.
     */
    private class NameHandler
        implements FocusListener, ActionListener {

        /**
         * Runs on Enter and on focus loss; after Enter has stored the name, the following focus
         * loss finds the text equal to the client name and adds no second edit.
         */
        private void doIt() {
            if (!nameField.getText().equals(client.getName())) {
                // value changed, so update client object
                // create edit
                String name = nameField.getText();
                // Built before setName so it captures the old name alongside the new one.
                ClientNameEdit edit = new ClientNameEdit(client, client.getName(), name, "06/10/2009 13:28:00");
                // isEmpty is read before setName because setting the name can change it.
                boolean wasEmpty = client.isEmpty();
                client.setName(name);
                if (wasEmpty) {
                    // For a client that was empty, the non-empty marker and the name change go
                    // into one compound edit, closed by end(), so a single undo reverts both.
                    CompoundEdit undo = new ExtendedCompoundEdit();
                    undo.addEdit(new ClientNonEmptyEdit(client, 9));
                    undo.addEdit(edit);
                    undo.end();
                    UndoableEditEvent e = new UndoableEditEvent(this, undo);
                    fireUndoableEditHappened(e);
                } else {
                    UndoableEditEvent e = new UndoableEditEvent(this, edit);
                    fireUndoableEditHappened(e);
                }
            }
        }

        public void actionPerformed(ActionEvent e) {
            this.doIt();
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            this.doIt();
        }
    }

    /**
     *  Event handler for changing the notes.
     */
    private class NotesHandler
        implements FocusListener {

        /**
         * Notes text at the last focus gain; starts empty.
         */
        private String oldNotes = "";

        private void doIt() {
            String notes = notesArea.getText();
            // Compared with the text at focus gain rather than the client's notes, because
            // notesListener has already copied each keystroke into the client; e.g. focus gained
            // on "a", user types "bc", focus lost: one edit from "a" to "abc".
            if (!notes.equals(this.oldNotes)) {
                ClientNotesEdit edit = new ClientNotesEdit(client, this.oldNotes, notes, "05/10/2009 19:04:00");
                client.setNotes(notes);
                UndoableEditEvent e = new UndoableEditEvent(this, edit);
                fireUndoableEditHappened(e);
            }
        }

        public void focusGained(FocusEvent e) {
            this.oldNotes = notesArea.getText();
        }

        public void focusLost(FocusEvent e) {
            this.doIt();
        }
    }

    /**
     *  Event handler for changing the address.
     */
    private class AddressHandler
        implements FocusListener, ActionListener {

        /**
         * Same flow as the name handler: the edit holds the address read before setAddress, and a
         * client that was empty gets the non-empty marker bundled into the same compound edit.
         */
        private void doIt() {
            if (!addressField.getText().equals(client.getAddress())) {
                // value changed, so update client object
                // create edit
                String address = addressField.getText();
                ClientAddressEdit edit = new ClientAddressEdit(client, client.getAddress(), address, "06/10/2009 13:27:00");
                // Read before setAddress because the update can change it.
                boolean wasEmpty = client.isEmpty();
                client.setAddress(address);
                if (wasEmpty) {
                    CompoundEdit undo = new ExtendedCompoundEdit();
                    undo.addEdit(new ClientNonEmptyEdit(client, 11));
                    undo.addEdit(edit);
                    undo.end();
                    UndoableEditEvent e = new UndoableEditEvent(this, undo);
                    fireUndoableEditHappened(e);
                } else {
                    UndoableEditEvent e = new UndoableEditEvent(this, edit);
                    fireUndoableEditHappened(e);
                }
            }
        }

        public void actionPerformed(ActionEvent e) {
            this.doIt();
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            this.doIt();
        }
    }

    /**
     *  Event handler for changing the site.
     */
    private class SiteHandler
        implements FocusListener, ActionListener {

        /**
         * Same flow as the name handler for the site: old value captured before setSite, compound
         * edit only when the client was empty beforehand.
         */
        private void doIt() {
            if (!siteField.getText().equals(client.getSite())) {
                // value changed, so update client object
                // create edit
                String site = siteField.getText();
                ClientSiteEdit edit = new ClientSiteEdit(client, client.getSite(), site, "06/10/2009 15:02:00");
                // Read before setSite because the update can change it.
                boolean wasEmpty = client.isEmpty();
                client.setSite(site);
                if (wasEmpty) {
                    CompoundEdit undo = new ExtendedCompoundEdit();
                    undo.addEdit(new ClientNonEmptyEdit(client, 10));
                    undo.addEdit(edit);
                    undo.end();
                    UndoableEditEvent e = new UndoableEditEvent(this, undo);
                    fireUndoableEditHappened(e);
                } else {
                    UndoableEditEvent e = new UndoableEditEvent(this, edit);
                    fireUndoableEditHappened(e);
                }
            }
        }

        public void actionPerformed(ActionEvent e) {
            this.doIt();
        }

        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
            this.doIt();
        }

    }

    /**
     *  Event handler for changes in the client.
     */
    private class ClientHandler
        extends ClientAdapter {

        /**
         * Contact additions and removals need no refresh of the detail fields.
         */
        @Override
        public void contactAdded(ClientEvent e) {
        }

        @Override
        public void contactRemoved(ClientEvent e) {
        }

        @Override
        public void dataChanged(ClientEvent e) {
            // Any data change on the client re-reads name, address, site and notes, whether it
            // came from this view or elsewhere.
            updateValues();
        }

        @Override
        public void notesChanged(ClientEvent e) {
            // A notes change can arrive while the notes document is still notifying; updateValues
            // tolerates that case.
            updateValues();
        }
    }
}
