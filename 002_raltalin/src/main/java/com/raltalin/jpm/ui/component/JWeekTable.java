/*
 * Week table built on a fixed model, with sorting turned off, striped rows on macOS and shared
 * action mappings; every model it receives gets a narrow first column.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.WeekTableModel;
import com.raltalin.jpm.util.SystemUtilities;

import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Week table.
 *
 */
public class JWeekTable extends JXTable {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public JWeekTable() {
        super(new WeekTableModel());
        this.setSortable(false);
        if (SystemUtilities.isOSMac()) {
            this.putClientProperty("Quaqua.Table.style", "striped");
            this.setShowHorizontalLines(false);
            this.setShowVerticalLines(true);
        }
        ActionMapper.getInstance().mapActions(this);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JTable#setModel(javax.swing.table.TableModel)
     */
    @Override
    public void setModel(final TableModel dataModel) {
        // JTable's constructor also calls setModel, so the 30-pixel cap on column 0 applies to the
        // initial model as well; every model set later needs at least one column.
        super.setModel(dataModel);
        this.getColumnModel().getColumn(0).setMaxWidth(30);
    }
}
