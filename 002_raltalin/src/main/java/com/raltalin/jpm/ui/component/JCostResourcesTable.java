/*
 * Table of cost resources built on the generic resources table: the constructor seeds it with a
 * cost model and three column names, and the overridden hooks size the name column, install cell
 * editors and renderers, and build a filtered cost model tied to the project's company. The column
 * names set here are the keys the other hooks use to find columns.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.ui.component.model.CostResourcesTableModel;
import com.raltalin.jpm.ui.component.model.ResourcesTableModel;
import com.raltalin.jpm.ui.component.model.comparator.CustomCellEditor;
import com.raltalin.jpm.ui.component.renderer.ResourceAccrualRenderer;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.jdesktop.swingx.table.TableColumnExt;

public class JCostResourcesTable extends JResourcesTable {
    private static final long serialVersionUID = 1L;

    public JCostResourcesTable() {
        super(new CostResourcesTableModel());
        // These names must match the getColumn and getColumnExt lookups below, or those lookups
        // will not find their column.
        identifiers = new String[] {"Resource Name", "Code", "Accrual"};
    }

    @Override
    public void setHeaderWidths() {
        getColumn("Resource Name").setPreferredWidth(400);
    }

    @Override
    protected void setRenderersAndEditors() {
        // One text field backs the CustomCellEditor of every column.
        JTextField text = new JTextField();
        // put editor for every column
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumnExt tce = getColumnExt(i);
            tce.setCellEditor(new CustomCellEditor(text));
        }
        // change renderer and editor for the accrual column
        getColumnExt("Accrual").setCellRenderer(new ResourceAccrualRenderer());
        getColumnExt("Accrual").setCellEditor(new AccrualEditor(new JComboBox<>()));
    }

    @Override
    protected ResourcesTableModel createModel(Filter filter) {
        // Reads the inherited project, so project must already be set when this is called.
        return new CostResourcesTableModel(this, project.getCompany(), filter);
    }
}
