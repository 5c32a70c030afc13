/*
 * Draws row-header entries as centered, opaque labels that take the list's colors and font. Each
 * entry gets a raised bevel border built from the look-and-feel's table-header and grid colors.
 */
package com.raltalin.jpm.ui.component.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * Renders row header cells as centered labels with a raised bevel border.
 */
public class RowHeaderTableCellRenderer extends JLabel implements ListCellRenderer
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates a new RowHeaderTableCellRenderer object.
     *
     * @param table
     */
    public RowHeaderTableCellRenderer(final JTable table)
    {
        // Opaque, so the list background set for each cell is actually painted.
        setOpaque(true);
        setHorizontalAlignment(CENTER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
    {
        // Null values show as empty text.
        setText((value == null) ? "" : value.toString());
        setForeground(list.getForeground());
        setBackground(list.getBackground());
        setFont(list.getFont());
        
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUI()
    {
        // The JLabel constructor calls updateUI, so the border is set at creation. It is rebuilt
        // whenever the look and feel changes, which keeps its colors current.
        super.updateUI();
        final Color headerBackground = UIManager.getColor("TableHeader.background");
        final Color gridColor = UIManager.getColor("Table.gridColor");
        // White outer highlight, the header background as both inner highlight and inner shadow,
        // and the grid color as the outer shadow.
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.WHITE, headerBackground, gridColor,
                headerBackground));
    }
}
