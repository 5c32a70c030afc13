/*
 * Shows a modal dialog that lets the user choose one of the supplied table columns and puts it
 * back into the JXTable at the view position `popupColumn`. The combo box holds the `TableColumn`
 * objects themselves but displays each by its identifier. The OK handler looks the chosen column
 * up in the table again by that identifier, makes it visible and moves it. Both buttons only hide
 * the dialog, so the caller shows it and decides when to dispose of it.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class JInsertColumnDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private JXTable table;
    private int popupColumn;

    public JInsertColumnDialog(JXTable table, List<TableColumn> list, int popupColumn) {
        super(SwingCommon.getApplication(), I18nTexts.I18N_ACTIONS
                .getString("insertColumn"), true);

        this.table = table;
        this.popupColumn = popupColumn;

        setResizable(false);
        setLayout(new GridBagLayout());

        // The combo holds the raw `TableColumn` entries from the list, in list order, so the OK
        // handler can cast the selection straight back to `TableColumn`.
        final JComboBox combo = new JComboBox(list.toArray());
        combo.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // Passes the identifier to the default renderer instead of the column object, so
                // the row shows the identifier's text rather than the column's `toString`.
                return super.getListCellRendererComponent(list, ((TableColumn) value)
                        .getIdentifier(), index, isSelected, cellHasFocus);
            }
        });
        JButton button;
        button = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Resolves the table's own `TableColumnExt` by identifier, so the list may hold
                // any `TableColumn` whose identifier the table knows.
                TableColumnExt column = JInsertColumnDialog.this.table
                        .getColumnExt(((TableColumn) combo.getSelectedItem())
                                .getIdentifier());
                column.setVisible(true);
                // Runs after `setVisible(true)`, because a hidden column has no view index; the
                // model index is mapped to its current view slot. For example, model column 4 that
                // lands at view index 6 is moved from 6 to `popupColumn`.
                JInsertColumnDialog.this.table.moveColumn(
                        JInsertColumnDialog.this.table
                                .convertColumnIndexToView(column
                                        .getModelIndex()),
                        JInsertColumnDialog.this.popupColumn);
                JInsertColumnDialog.this.setVisible(false);
            }
        });

        JButton cancelButton = new JButton(I18nTexts.I18N_RP
                .getString("other.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JInsertColumnDialog.this.setVisible(false);
            }
        });
        // Pressing Enter fires OK.
        getRootPane().setDefaultButton(button);
        Insets in = new Insets(5, 5, 5, 5);
        // The combo spans both grid columns of row 0 and takes any extra width.
        add(combo, new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, 23, 2, in,
                0, 0));

        // OK sits at the left of row 1 and takes the row's extra width, so Cancel stays at its
        // preferred size in column 1.
        add(button, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, 24, 0, in, 0,
                0));
        add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 24, 0,
                in, 0, 0));
    }
}
