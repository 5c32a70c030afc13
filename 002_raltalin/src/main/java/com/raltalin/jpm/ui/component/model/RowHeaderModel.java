package com.raltalin.jpm.ui.component.model;

import javax.swing.AbstractListModel;
import javax.swing.JTable;

/**
 * <b>Row header model</b>.
 */
public class RowHeaderModel extends AbstractListModel {

	private static final long serialVersionUID = 1L;
	
	protected JTable table;

    /**
     * Creates a new instance of RowHeaderModel.
	 * @param table the table.
     */
    public RowHeaderModel(JTable table) {
		this.table = table;
	}
    
    public Object getElementAt(int index) {
        // Row numbers are shown one-based: index 0 displays 1.
        return index+1;
    }

    public int getSize() {
        // The header always has as many entries as the table has rows.
        return table.getRowCount();
    }
    
}
