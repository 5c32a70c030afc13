/*
 * Modal dialog that lists filters in a CustomFilterTableModel whose first column holds a tick per
 * filter. Callers construct it, call setVisible(true), which blocks, then read isCanceled and
 * getSelectedFilters. OK copies the model's ticked filters into selectedFilters. Cancel, Escape
 * and the title-bar close only set canceled, so selectedFilters keeps the list that was passed in.
 * Subclasses override createContent, createButtonsPanel and okAction, and createContent runs
 * inside this constructor, so any field a subclass sets in those overrides must not have an
 * initializer, or it would be reset once super returns.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.filter.model.CustomFilterTableModel;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.swingx.JXTable;

/**
 * Dialog for selecting filters.
 */
public class JCompoundFilterDialog extends JDialog
{
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** List of selected filters */
    protected List<Filter> selectedFilters;
    
    /** Company */
    protected Company company;

    /** Table model of filter table */
    protected CustomFilterTableModel customFilterTableModel;
    
    /** List of filters */
    protected List<Filter> filters;

    /** Dialog was canceled? */
    protected boolean canceled;

    /**
     * Create a filter dialog for selecting filters.
     * 
     * @param company the company.
     * @param owner the owner frame.
     * @param title title of the dialog.
     * @param filters filters available.
     * @param selectedFilters selected filters.
     */
    public JCompoundFilterDialog(Company company, final Frame owner, String title, List<Filter> filters,
        List<Filter> selectedFilters)
    {
        // The true flag makes the dialog modal, which is why setVisible(true) does not return
        // until one of the handlers hides it.
        super(owner, title, true);
        // These three fields must be set before createContent, because createFiltersContent builds
        // the table model from them.
        this.company = company;
        this.filters = filters;
        this.selectedFilters = selectedFilters;
        getContentPane().setLayout(new BorderLayout());
        // createContent is overridable, so a subclass version runs here before the subclass
        // constructor body.
        getContentPane().add(createContent(), BorderLayout.CENTER);
        // pack sizes the window from its content's preferred sizes; it is then centred on the
        // owner, or on the screen when owner is null.
        pack();
        setLocationRelativeTo(owner);
        setResizable(true);
        
        // Make dialog got away if user press escape.
        JRootPane rootPane = getRootPane();
        ActionMap actionMap = rootPane.getActionMap();

        // The key is bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever
        // child has focus.
        actionMap.put("escape", new AbstractAction() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                canceled = true;
                setVisible(false);
            }
        });

        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

        // Closing from the title bar also behaves like Cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // Only the flag is set here; JDialog's default close operation hides the window,
                // which releases the blocked setVisible call.
                canceled = true;
            }
        });
    }

    /**
     * Returns true if the user cancelled the dialog.
     * 
     * @return true if user canceled the dialog.
     */
    public boolean isCanceled()
    {
        // The flag starts false, so it reads false before any button is pressed and after OK.
        return canceled;
    }

    /**
     * Get content panel.
     *
     * @return content panel.
     */
    protected JPanel createContent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);
        
        // The filter panel takes all extra space (weights 1.0, fill BOTH); the button row sits
        // below it at the bottom-right corner.
        panel.add(createFiltersContent(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        panel.add(createButtonsPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, insets, 0, 0));
       
        return panel;
    }

    /**
     * Create the filters panel.
     *
     * @return filters panel.
     */
    protected JPanel createFiltersContent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);

        panel.add(new JLabel(I18nTexts.I18N_RP.getString("filter.compound.filters") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        
        // okAction reads its result from this model, so this method must have run before OK can be
        // pressed.
        customFilterTableModel = new CustomFilterTableModel(company, filters, selectedFilters);
        final JXTable filtersTable = new JXTable(customFilterTableModel);
        // With sorting off, view rows stay in model order.
        filtersTable.setSortable(false);
        // Widths follow the font scale and are truncated to int; with a scale of 1.5, column 0
        // gets a minimum of 22, a maximum of 45 and a preferred width of 30.
        float scale = UIManager.getInstance().getFontScale();
        filtersTable.getColumn(filtersTable.getColumnName(0)).setMinWidth((int)(15.0f * scale));
        filtersTable.getColumn(filtersTable.getColumnName(0)).setMaxWidth((int)(30.0f * scale));
        filtersTable.getColumn(filtersTable.getColumnName(0)).setPreferredWidth((int)(20.0f * scale));
        filtersTable.getColumn(filtersTable.getColumnName(2)).setPreferredWidth((int)(300.0f * scale));
        JButton editButton = new JButton(I18nTexts.I18N_RP.getString("filter.edit"));
        // Column 3 is sized from a sample Edit button, and the row height equals that button's
        // height so the button drawn by the renderer below fits the row.
        filtersTable.getColumn(filtersTable.getColumnName(3)).setPreferredWidth((int)(editButton.getPreferredSize().width * scale));
        filtersTable.setRowHeight(editButton.getPreferredSize().height);
        // Sizes column 1 to its content plus a 10-pixel margin.
        filtersTable.packColumn(1, 10);
        
        filtersTable.addMouseListener(new MouseAdapter()
            {

				@Override
				public void mouseClicked(MouseEvent e)
				{
					Point point = e.getPoint();
					int row = filtersTable.rowAtPoint(point);
					// The clicked column is converted to a model index so the checks against 2 and
					// 3 still hold after the user drags columns; viewColumn is where model column
					// 0 currently sits.
					int column = filtersTable.convertColumnIndexToModel(filtersTable.columnAtPoint(point));
					int viewColumn = filtersTable.convertColumnIndexToView(0);
					
					// Reacts only to rows whose tick is set; rowAtPoint gives -1 when the click is
					// below the last row.
					if (row != -1 && filtersTable.getValueAt(row, viewColumn).equals(true))
					{
						// Toggle the selection to trigger editing of the filter.
						if ((e.getClickCount() == 2 && column == 2) || (e.getClickCount() == 1 && column == 3))
						{
							// Editing opens on a double click in column 2 or a single click in
							// column 3; after these two calls the row is still ticked.
							filtersTable.setValueAt(false, row, viewColumn);
							filtersTable.setValueAt(true, row, viewColumn);
						}
					}					
				}
        	
            });

        // A renderer component is only painted, not live, so the button drawn here cannot be
        // pressed; the mouse listener above handles clicks in this column.
        filtersTable.getColumnExt(3).setCellRenderer(new DefaultTableCellRenderer()
            {
	            
                @Override
                public Component getTableCellRendererComponent(JTable table,
                                                                   Object value,
                                                                   boolean isSelected,
                                                                   boolean hasFocus,
                                                                   int row,
                                                                   int column)
                {
			        int viewColumn = filtersTable.convertColumnIndexToView(0);
					// Draws a button only for ticked rows whose value text is not empty, such as
					// the Edit label; other cells fall back to plain text.
					if (row != -1 && filtersTable.getValueAt(row, viewColumn).equals(true) && !value.toString().equals(""))
					{
						JPanel panel = new JPanel(new GridBagLayout());
						JButton valueButton = new JButton(value.toString());
						panel.add(valueButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

						return panel;
					}
	                else
	                {
	                    return super.getTableCellRendererComponent(
	                        table, value, isSelected, hasFocus, row, viewColumn);
	                }
	                
                }

            });

        // On macOS the Quaqua property asks for striped rows, and only vertical grid lines are
        // drawn.
        if (SystemUtilities.isOSMac())
        {
            filtersTable.putClientProperty("Quaqua.Table.style", "striped");
            filtersTable.setShowHorizontalLines(false);
            filtersTable.setShowVerticalLines(true);
        }

        panel.add(new JScrollPane(filtersTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        return panel;
    }
    
    /**
     * Create the button panel.
     * 
     * @return the button panel.
     */
    protected JPanel createButtonsPanel()
    {
        // GridLayout with no arguments lays the buttons in one row of equal-width cells, OK first
        // and Cancel second.
        JPanel panel = new JPanel(new GridLayout());
        JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));

        cancelButton.addActionListener(new ActionListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                canceled = true;
                setVisible(false);
            }
        });

        JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));

        okButton.addActionListener(new ActionListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                okAction();
            }
        });
        // Making OK the default button lets Enter trigger okAction.
        getRootPane().setDefaultButton(okButton);
        panel.add(okButton);
        panel.add(cancelButton);

        return panel;
    }

    /**
     * Actions to be performed when clicking the OK button.
     */
    protected void okAction()
    {
        // Replaces the constructor's list with the model's current selection; canceled is reset so
        // a dialog shown again reports the last choice.
        canceled = false;
        selectedFilters = customFilterTableModel.getSelectedFilters();
        setVisible(false);
    }

    /**
     * Get the selected filters.
     * 
     * @return the selected filters
     */
    public List<Filter> getSelectedFilters()
    {
        // Returns the list passed to the constructor unless OK has been pressed.
        return selectedFilters;
    }
}
