package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.ui.UIManager;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renders date cells formatted with the application date format, right
 * aligned. A selected cell with the focus is shown with the cell editor
 * component instead.
 */
public class DateTableCellRenderer extends DefaultTableCellRenderer
{
    /**
     * Class version identifier
     */
    private static final long serialVersionUID = 1L;

    /**
     * shared date renderer with ui
     */
    protected TableCellRenderer delegate;

    /**
     * shared date editor with ui
     */
    protected TableCellEditor cellEditor;

    /**
     * Constructor
     *
     * @param delegate   the table cell renderer
     * @param cellEditor the table cell editor
     */
    public DateTableCellRenderer(TableCellRenderer delegate, TableCellEditor cellEditor)
    {
        this.delegate = delegate;
        this.cellEditor = cellEditor;
    }

    /**
     * Generates a table cell renderer, but the cell renderer will be
     * replaced by an editor if the cell has the focus.
     *
     * @param table      the table which holds the cell at the location
     *                   [row, column]
     * @param value      the cell value which shall be edited inside the concrete
     *                   CellEditor
     * @param isSelected determines if the cell is selected or not.
     * @param hasFocus   indicating if the cell has the focus or not.
     * @param row        the row index
     * @param column     the column index
     *
     * @return Returns the table cell renderer component.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        JLabel renderer;
        if (value != null)
        {
            // The format is read on each call, so a changed application date format shows up on
            // the next repaint.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
            // A non-null value must be a Date, otherwise this cast throws.
            String strValue = simpleDateFormat.format((Date) value);

            // The delegate gets the formatted string, not the Date, so it shows the text
            // unchanged.
            renderer = (JLabel) this.delegate.getTableCellRendererComponent(table, strValue, isSelected, hasFocus, row,
                    column);
            if (hasFocus && isSelected)
            {
                // The editor component is returned in place of the renderer, so the focused cell
                // looks editable; the right alignment below is not applied to it.
                return this.cellEditor.getTableCellEditorComponent(table, value, false, row, column);
            }
        }
        else
        {
            // A null value is passed on unchanged, so the delegate decides how an empty cell
            // looks.
            renderer = (JLabel) this.delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        // The delegate must return a JLabel or the casts above fail.
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        return renderer;
    }
}
