/*
 * Builds a table cell that shows the cell value as text, plus a drop-down arrow button on the
 * right when the cell is selected. One panel and one label are reused for every cell. Each call to
 * getTableCellRendererComponent therefore resets colors, border, text and font, and adds or
 * removes the button. The button is picked once, in the constructor, by createGetButtonInstance.
 * It is either the arrow taken from a real JComboBox or a plain JButton with an image.
 */
package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a table cell as a label followed by a combo box button. Colors and
 * border come from the cell color and border model.
 */
public class ComboBoxRenderer implements TableCellRenderer
{

    /**
     * Takes the whole width left over by the button, because its grid constraints give it weightx
     * 1.0.
     */
    private JLabel label;

    /**
     * Shared by every cell this renderer paints, so no per-cell state may be left on it between
     * calls.
     */
    private JPanel panel = new JPanel();

    /**
     * Supplies background, foreground and border for each cell from the table and its selected and
     * focus flags.
     */
    private CellDefaultColorAndBorderModel cellColorAndBorderModel;

    /**
     * Zero insets, so the button touches the cell border.
     */
    private Insets insets = new Insets(0, 0, 0, 0);

    /**
     * Chosen once in the constructor; a look-and-feel change after construction does not replace
     * it.
     */
    private GetComboButton comboButton;

    /**
     * when true the button is shown only on the selected cell with focus,
     * otherwise on every selected cell
     */
    private boolean comboShowOnlyAtFocus = true;

    /**
     * Constructor.
     */
    public ComboBoxRenderer(final Object[] items,
            final CellDefaultColorAndBorderModel cellColorAndBorderModel, final boolean isOpaque,
            final boolean editable, final boolean defComboShowOnlyAtFocus)
    {
        this.label = new JLabel();
        this.label.setOpaque(isOpaque);
        this.label.setHorizontalTextPosition(SwingConstants.LEFT);
        this.panel.setOpaque(isOpaque);
        this.cellColorAndBorderModel = cellColorAndBorderModel;
        this.comboShowOnlyAtFocus = defComboShowOnlyAtFocus;

        // Built after the flags are stored; the button component is later added to and removed
        // from the panel on demand.
        this.comboButton = createGetButtonInstance(editable);

        final Insets labelInsets = new Insets(0, 0, 0, 0);
        this.panel.setLayout(new GridBagLayout());
        // Column 0 holds the label; column 1 is kept free for the button added during rendering.
        this.panel.add(this.label, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.BOTH, labelInsets, 0, 0));
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column)
    {
        // The panel and the label get the same background, so no seam shows when the label is not
        // opaque.
        this.panel.setBackground(this.cellColorAndBorderModel.getCellBackgroundColor(table, isSelected, hasFocus));
        this.label.setBackground(this.cellColorAndBorderModel.getCellBackgroundColor(table, isSelected, hasFocus));
        this.label.setForeground(this.cellColorAndBorderModel.getCellForegroundColor(table, isSelected, hasFocus));
        this.panel.setBorder(this.cellColorAndBorderModel.getCellBorder(table, isSelected, hasFocus));
        // A null value shows as empty text rather than "null".
        this.label.setText((value == null) ? "" : value.toString());
        this.label.setFont(table.getFont());
        if (this.comboShowOnlyAtFocus)
        {
            if (isSelected && hasFocus)
            {
                // Column 1 with weightx 0 and fill VERTICAL keeps the button at its preferred
                // width and stretches it to the cell height. Adding a component the panel already
                // holds first removes it, so it is never added twice.
                this.panel.add(this.comboButton.getComboButton(), new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
                        GridBagConstraints.LINE_END, GridBagConstraints.VERTICAL, this.insets, 0, 0));
            }
            else
            {
                // Removing a component that is not in the panel does nothing, so unselected cells
                // can call this every time.
                this.panel.remove(this.comboButton.getComboButton());
            }
        }
        else
        {
            if (isSelected)
            {
                this.panel.add(this.comboButton.getComboButton(), new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
                        GridBagConstraints.LINE_END, GridBagConstraints.VERTICAL, this.insets, 0, 0));
            }
            else
            {
                this.panel.remove(this.comboButton.getComboButton());
            }

        }

        // The same panel instance is returned for every cell, so the table paints it and then it
        // is reused for the next cell.
        return this.panel;
    }

    /**
     * Chooses the combo button implementation for the current look and feel.
     */
    public GetComboButton createGetButtonInstance(final boolean editable)
    {
        // Uses the look-and-feel ID string, not the class name, to choose the button.
        final String lfName = UIManager.getLookAndFeel().getID();

        if (lfName.equals("Metal"))
        {
            return new DefaultComboBoxButton(editable);
        }
        else if (lfName.equals("Metal"))
        {
            return new DefaultComboBoxButton(editable);
        }
        else if (lfName.equals("Aqua"))
        {
            return new DefaultComboBoxButton(editable);
        }
        else if (lfName.equals("JGoodies Plastic 3D"))
        {
            return new DefaultComboBoxButton(editable);
        }
        else if (lfName.equals("JGoodies Plastic XP"))
        {
            return new DefaultComboBoxButton(editable);
        }
        else if (lfName.equals("JGoodies Plastic"))
        {
            return new DefaultComboBoxButton(editable);
        }
        else if (lfName.equals("Windows"))
        {
            // The Windows case splits again on the operating system and the Java version. Any
            // other Windows setup falls through to the image button.
            final String javaVersion = System.getProperty("java.version");

            if (SystemUtilities.isOSWindowsXP())
            {
                // The versions are compared as plain strings. Only a version string that sorts
                // before "1.6" gets the image button here.
                if (javaVersion.compareTo("1.6") < 0)
                {
                    return new SafeComboBoxButton();
                }
                return new DefaultComboBoxButton(editable);
            }

        }

        // The fallback for every look and feel not matched above.
        return new SafeComboBoxButton();
    }

    /**
     * Supplies the component painted as the combo box button.
     */
    interface GetComboButton
    {
        Component getComboButton();
    }

    /**
     * Takes the arrow button out of a real combo box of the current look and
     * feel.
     */
    class DefaultComboBoxButton implements GetComboButton
    {

        /**
         * Remains null when no child of the combo box matches the name test below.
         */
        private Component button;

        /**
         * Constructor.
         */
        public DefaultComboBoxButton(final boolean editable)
        {
            // A throwaway combo box, created only so its arrow child can be borrowed. The editable
            // flag is set first because it can change which children the box holds.
            final JComboBox box = new JComboBox();
            box.setEditable(editable);

            for (int i = 0; i < box.getComponentCount(); i++)
            {
                final Component c = box.getComponent(i);
                // Takes the first child whose class name contains the substring; later matches are
                // ignored because of the break.
                if (box.getComponent(i).getClass().getName().contains("utton"))
                {
                    this.button = c;
                    // Forces a width of 20 so the GridBag layout reserves a fixed column for the
                    // button.
                    this.button.setMinimumSize(new Dimension(20, 0));
                    this.button.setPreferredSize(this.button.getMinimumSize());

                    break;
                }
            }

        }

        public Component getComboButton()
        {
            return this.button;
        }
    }

    /**
     * Uses a plain button with an image as the combo box button.
     */
    class SafeComboBoxButton implements GetComboButton
    {

        private Component button;

        /**
         * Constructor.
         */
        public SafeComboBoxButton()
        {
            // Loaded from the classpath, so the image must sit at this absolute resource path.
            final ImageIcon icon = new ImageIcon(this.getClass().getResource(
                    "/com/raltalin/jpm/ui/images/comboButtonVista.png"));
            this.button = new JButton(icon);

            // 18 by 18, and preferred size equals minimum, so the layout keeps the width at 18.
            this.button.setMinimumSize(new Dimension(18, 18));
            this.button.setPreferredSize(this.button.getMinimumSize());
        }

        public Component getComboButton()
        {
            return this.button;
        }
    }
}
