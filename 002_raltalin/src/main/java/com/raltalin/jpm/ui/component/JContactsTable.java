/*
 * Shows a client's contacts in a table with sorting turned off, and lets the Delete key remove the
 * selected contact. Each removal is recorded as a ClientRemoveContactEdit and passed to registered
 * UndoableEditListeners, so an undo manager can reverse it. setClient swaps in a new model, and
 * the delete action reads the client from whatever model is current.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.ContactsTableModel;
import com.raltalin.jpm.undo.ClientRemoveContactEdit;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTable;

public class JContactsTable extends JXTable {

    private static final long serialVersionUID = 1L;
    private EventListenerList listeners = new EventListenerList();

    public JContactsTable() {
        super(new ContactsTableModel());
        setSortable(false);

        if (SystemUtilities.isOSMac()) {
            putClientProperty("Quaqua.Table.style", "striped");
            setShowHorizontalLines(false);
            setShowVerticalLines(true);
        }

        // Removes a contact only when exactly one row is selected and it is not the model's final
        // row. The undo edit is created before the contact is removed from the client. Inside this
        // action, "this" is the action itself, so the event's source is the action and not the
        // table.
        getActionMap().put("delete", new AbstractAction("delete contact") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent evt) {
                if (getSelectedRowCount() == 1) {
                    ContactsTableModel model = (ContactsTableModel) getModel();
                    Client client = model.getClient();
                    if (getSelectedRow() != model.getRowCount() - 1) {
                        Contact contact = client.getContactAt(getSelectedRow());
                        ClientRemoveContactEdit edit = new ClientRemoveContactEdit(
		                client, contact,
		                "26/02/2010 12:47:00");
                        client.removeContact(contact);
                        UndoableEditEvent event = new UndoableEditEvent(this,
		                edit);
                        fireUndoableEditHappened(event);
                    }
                }

            }

        });
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // The binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Delete also works while focus is
        // in a child of the table.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, "delete");
        ActionMapper.getInstance().mapActions(this);

        // When true, a keystroke that starts an edit hands focus to the cell editor. On macOS the
        // table keeps focus instead.
        if (SystemUtilities.isOSMac()) {
            this.setSurrendersFocusOnKeystroke(false);
        } else {
            this.setSurrendersFocusOnKeystroke(true);
        }

    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component component = super.prepareEditor(editor, row, column);
        if (component instanceof JTextComponent) {
            JTextField combo = (JTextField) component;
            combo.selectAll();
        }
        return component;
    }

    /**
     * A null client gets an empty model rather than a null one, so the table always has a model.
     */
    public void setClient(Client client) {
        if (client != null) {
            this.setModel(new ContactsTableModel(client));
        } else {
            this.setModel(new ContactsTableModel());
        }
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        this.listeners.add(UndoableEditListener.class, listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        this.listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * Reads the listeners at the moment of firing and calls them in the order returned.
     */
    private void fireUndoableEditHappened(UndoableEditEvent event) {
        EventListener[] listeners = this.listeners.getListeners(UndoableEditListener.class);
        for (EventListener listener : listeners) {
            UndoableEditListener ul = (UndoableEditListener) listener;
            ul.undoableEditHappened(event);
        }
    }

}
