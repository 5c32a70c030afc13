/*
 * Modal dialog that renames a custom task column chosen from a table. The constructor converts the
 * popup's view column to a model index, prefills the text field with that column's current name
 * and selects it for retyping. okAction maps the model index to a slot among the company's task
 * field names, records the old and new names as a TaskFieldNameEdit, applies the new name and
 * passes the edit to every UndoableEditListener in the list supplied by the caller.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.TaskFieldNameEdit;
import com.raltalin.jpm.util.Utils;
import javax.swing.event.EventListenerList;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.jdesktop.swingx.JXTable;

public class JEditTaskColumnDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Listener list owned by the caller; the dialog only reads it when firing edits.
     */
    protected EventListenerList listeners;
    protected JXTable table;
    /**
     * View column index under the popup, converted to a model index wherever it is used.
     */
    protected int popupColumn;
    protected JTextField textField;
    protected Company company;

    public JEditTaskColumnDialog(JXTable table, int popupColumn, EventListenerList listeners, Company company) {
        super(SwingCommon.getApplication(), I18nTexts.I18N_ACTIONS.getString("column.edit"), true);
        this.table = table;
        this.popupColumn = popupColumn;
        this.listeners = listeners;
        this.company = company;
        Utils.addEscapeListener(this);
        setResizable(false);
        setLayout(new GridBagLayout());
        textField = new JTextField(20);
        int modelIndex = this.table.convertColumnIndexToModel(this.popupColumn);
        String columnName = this.table.getModel().getColumnName(modelIndex);
        textField.setText(columnName);
        textField.selectAll();
        JButton ok = new JButton(I18nTexts.I18N_RP.getString("other.ok")); //$NON-NLS-1$
        ok.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                okAction();
            }
        });
        JButton cancel = new JButton(I18nTexts.I18N_RP.getString("other.cancel")); //$NON-NLS-1$
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                setVisible(false);
            }
        });
        // As the default button, OK also runs when Enter is pressed in the dialog.
        getRootPane().setDefaultButton(ok);
        Insets insets = new Insets(5, 5, 5, 5);
        add(new JLabel(I18nTexts.I18N_RP.getString("other.enterNameForCustomColumn")), //$NON-NLS-1$
                new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        add(textField, new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        add(ok, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        add(cancel, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, insets, 0, 0));
    }

    protected void okAction() {
        int modelIndex = table.convertColumnIndexToModel(popupColumn);
        String newName = textField.getText();
        FieldManager fm = company.getFieldManager();
        // Custom fields are taken to be the last ten model columns, e.g. with 25 columns model
        // index 17 gives slot 17 - (25 - 10) = 2.
        int index = modelIndex - (table.getModel().getColumnCount() - 10);
        // The old name is read before setTaskFieldNameAt overwrites it, so the edit can restore it
        // on undo.
        TaskFieldNameEdit edit = new TaskFieldNameEdit(company, index, fm.getTaskFieldNameAt(index), newName, "14/04/10 16:00:00");
        fm.setTaskFieldNameAt(index, newName);
        UndoableEditEvent event = new UndoableEditEvent(this, edit);
        fireUndoableEditHappened(event);
        setVisible(false);
    }

    protected void fireUndoableEditHappened(UndoableEditEvent event) {
        // Each registered UndoableEditListener receives the same event, in the order the list
        // returns them.
        EventListener[] list = listeners.getListeners(UndoableEditListener.class);
        int length = list.length;
        for (int i = 0; i < length; i++) {
            ((UndoableEditListener) list[i]).undoableEditHappened(event);
        }
    }
}
