/*
 * Paints one data-type name per 18-pixel row, with a grid line under each, on a light-yellow
 * label. The list is taken from the resource sheet data. The kind of tree-table manager in the
 * sheet's chart area picks either the work list or the cost list; any other kind gives an empty
 * list. The list callback only sets colors and font and never sets text. All the text comes from
 * paintComponent, which reads the current list on every repaint.
 */
package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.ui.treetablechart.time.CostTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.ResourceSheetData;
import com.raltalin.jpm.ui.treetablechart.time.TreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.WorkTreeTableManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Paints the data type names of the resource sheet data, one per row, with
 * grid lines between them.
 */
public class ResourceChartDataTypeTableCellRenderer extends JLabel implements ListCellRenderer
{
    /**
     * the serial version id
     */
    private static final long serialVersionUID = 1L;

    /**
     * this renderer is specific for resource data sheet
     */
    private ResourceSheetData resourceSheetData;

    /**
     * Creates a new ResourceChartDataTypeTableCellRenderer object.
     *
     * @param resourceSheetData the specific resource data sheet
     */
    public ResourceChartDataTypeTableCellRenderer(final ResourceSheetData resourceSheetData)
    {
        this.resourceSheetData = resourceSheetData;
        setOpaque(true);
        setHorizontalAlignment(LEFT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus)
    {
        // The value and index are not used; the same appearance is returned for every list entry.
        setForeground(list.getForeground());
        setBackground(new Color(255, 244, 203));
        setFont(list.getFont());

        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintComponent(final Graphics g)
    {
        // Painted first, so the opaque background lies under the names and lines drawn below.
        super.paintComponent(g);
        TreeTableManager tableManager = this.resourceSheetData.getResourceChart().getArea().getChartArea()
                .getTreeTableManager();
        List dataList;
        if (tableManager instanceof WorkTreeTableManager)
        {
            dataList = this.resourceSheetData.getWorkDataList();
        }
        else if (tableManager instanceof CostTreeTableManager)
        {
            dataList = this.resourceSheetData.getCostDataList();
        }
        else
        {
            dataList = new LinkedList();
        }
        for (int i = 1; i <= dataList.size(); i++)
        {
            // Each entry is an Integer type code turned into a name. Its baseline sits at i*18-3:
            // row 1 at y=15, row 2 at y=33.
            g.drawString(ResourceSheetData.typeAsString(((Integer) dataList.get(i - 1)).intValue()), 0, i * 18 - 3);
        }
        final Color old = g.getColor();
        // Grid lines use the look-and-feel's table grid color, and the previous color is restored
        // afterward.
        g.setColor(UIManager.getColor("Table.gridColor"));
        for (int i = 1; i <= dataList.size(); i++)
        {
            // Each line sits two pixels under its row's baseline: y=17 for row 1 and y=35 for row
            // 2, the last pixel row of each 18-pixel band.
            g.drawLine(0, i * 18 - 1, getWidth(), i * 18 - 1);
        }
        g.setColor(old);
    }
}
