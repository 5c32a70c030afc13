package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.undo.ClientFieldNameEdit;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;

import org.jdesktop.swingx.JXTable;

/**
 * Renames one of the client fields shown as columns in a task column header.
 */
public class JEditClientColumnDialog extends JEditTaskColumnDialog {

   private static final long serialVersionUID = 1L;

   /**
    * 
    * @param table the parent table in which the column has been located in the header.
    * @param c the column clicked on.
    * @param listeners the table's listeners
    */
   public JEditClientColumnDialog(final JXTable table, final int c, final EventListenerList listeners, final Company company) {
      super(table, c, listeners, company);
   }

   /**
    * Applies the new column name and records an undoable edit.
    */
   protected void okAction() {
      int modelColumn = table.convertColumnIndexToModel(popupColumn);
      String value = textField.getText();
      FieldManager fieldManager = company.getFieldManager();
      // Client fields are assumed to be the last ten model columns, so the index is taken from the
      // end. With 25 columns, model column 17 maps to client field 2.
      final int clientFieldColumn = modelColumn
            - (table.getModel().getColumnCount() - 10);
      ClientFieldNameEdit cfne = new ClientFieldNameEdit(company, clientFieldColumn, fieldManager
            .getClientFieldNameAt(clientFieldColumn), value, "14/04/10 16:13:00");
      // The old name is read into the undo edit before it is overwritten.
      fieldManager.setClientFieldNameAt(clientFieldColumn, value);
      this.fireUndoableEditHappened(new UndoableEditEvent(this, cfne));
      setVisible(false);
   }

}
