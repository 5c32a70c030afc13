package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.component.model.RowHeaderTreeModel;

import javax.swing.JTable;

/**
 * Tree like row header extension.
 * 
 * @see <code>JRowHeader</code>
 */
public class JTreeRowHeader extends JRowHeader
{

    /**
     * <code>serialVersionUID</code> Serialization UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param table
     *            table this header will refer to.
     */
    public JTreeRowHeader(JTable table)
    {
        super(table);
    }

    /**
     * Creates model for this row header.
     * 
     * @param table
     *            table this header will refer to.
     */
    @Override
    public void setModel(JTable table)
    {
        // Replaces the row header's model with a tree-style model built from the same table.
        setModel(new RowHeaderTreeModel(table));
    }
}
