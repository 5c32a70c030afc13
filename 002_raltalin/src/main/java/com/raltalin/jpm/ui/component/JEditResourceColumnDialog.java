package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.undo.ResourceFieldNameEdit;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;

import org.jdesktop.swingx.JXTable;

/**
 * Renames one of the resource fields shown as columns in a resource column header.
 */
public class JEditResourceColumnDialog extends JEditTaskColumnDialog {

    private static final long serialVersionUID = 1L;

    /**
     * 
     * @param table the parent table in which the column has been located in the header.
     * @param c the column clicked on.
     * @param listeners the table's listeners
     */
    public JEditResourceColumnDialog(final JXTable table, final int c, final EventListenerList listeners, final Company company) {
        super(table, c, listeners, company);
    }

    /**
     * Applies the new column name and records an undoable edit.
     */
    protected void okAction() {
        int modelColumn = table.convertColumnIndexToModel(popupColumn);
        String value = textField.getText();
        FieldManager fieldManager = company.getFieldManager();
        // Resource fields are assumed to be the last ten model columns. With 20 columns, model
        // column 12 maps to resource field 2.
        final int resourceFieldColumn = modelColumn - (table.getModel().getColumnCount() - 10);
        ResourceFieldNameEdit rfne = new ResourceFieldNameEdit(company, resourceFieldColumn, fieldManager
                .getResourceFieldNameAt(resourceFieldColumn), value, "14/04/10 16:12:00");
        // The old name is read into the undo edit before it is overwritten.
        fieldManager.setResourceFieldNameAt(resourceFieldColumn, value);
        this.fireUndoableEditHappened(new UndoableEditEvent(this, rfne));
        setVisible(false);
    }

}
