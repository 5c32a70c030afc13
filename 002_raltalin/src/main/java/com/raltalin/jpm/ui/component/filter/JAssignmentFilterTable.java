/*
 * Shows the available resources in a sortable SwingX table backed by an AssignmentFilterTableModel
 * built from the available and selected lists, and caps the width of its first column each time a
 * model is set.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.ui.component.model.AssignmentFilterTableModel;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Dimension;
import java.util.List;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Table for getting assignment resource criteria.
 */
public class JAssignmentFilterTable extends JXTable
{
    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create a new instance.
     *
     * @param resources resources available.
     * @param selectedResources selected resources.
     */
    public JAssignmentFilterTable(List<Resource> resources, List<Resource> selectedResources)
    {
        // JTable's constructor calls setModel, so the override below already runs here and caps
        // column 0 before the rest of this body executes.
        super(new AssignmentFilterTableModel(resources, selectedResources));
        setSortable(true);
        
        if (SystemUtilities.isOSMac())
        {
            // On macOS the Quaqua property asks for striped rows, and only vertical grid lines are
            // drawn.
            this.putClientProperty("Quaqua.Table.style", "striped");
            setShowHorizontalLines(false);
            setShowVerticalLines(true);
        }
        // 350 by 250 pixels becomes the scroll pane's preferred size when the dialog packs.
        this.setPreferredScrollableViewportSize(new Dimension(350,250));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setModel(TableModel dataModel)
    {
        super.setModel(dataModel);

        TableColumnModel tcm = this.getColumnModel();
        // Expects the model to have at least one column; column 0 is held to at most 30 pixels
        // after every model change.
        tcm.getColumn(0).setMaxWidth(30);
    }
}
