/*
 * Single-selection, unsortable document table, styled on macOS with the Quaqua striped table look
 * and only vertical grid lines.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.component.model.DocumentsTableModel;
import com.raltalin.jpm.util.SystemUtilities;

import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.JXTable;

/**
 * Tabella usata per visualizzare la lista dei documenti della repository
 */
public class JDocumentsTable extends JXTable {

    private static final long serialVersionUID = 1L;

    /**
     * Costruttore
     */
    public JDocumentsTable() {
        // Starts with an empty DocumentsTableModel; callers may replace it with setModel.
        this(new DocumentsTableModel());
    }

    /**
     * Costruttore
     * @param tableModel Modello della tabella
     */
    public JDocumentsTable(DocumentsTableModel tableModel) {
        setModel(tableModel);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With sorting off, view rows stay equal to model rows, which callers rely on when mapping
        // a selected row to a document.
        setSortable(false);
        if (SystemUtilities.isOSMac()) {
            putClientProperty("Quaqua.Table.style", "striped");//$NON-NLS-1$//$NON-NLS-2$
            setShowHorizontalLines(false);
            setShowVerticalLines(true);
        }
    }
}
