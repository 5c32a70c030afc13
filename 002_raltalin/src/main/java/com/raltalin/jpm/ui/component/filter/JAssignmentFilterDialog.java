package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.model.AssignmentFilterTableModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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
import javax.swing.KeyStroke;

/**
 * Resource filter dialog.
 */
public class JAssignmentFilterDialog extends JDialog
{
    /** Generated serial Version UID. */
    private static final long serialVersionUID = 1L;

    /**
     * Selection dialog over a resource list; callers check isCanceled before reading
     * getSelectedResources.
     */
    private JAssignmentFilterTable resourcesTable;
    private List<Resource> resources;
    private List<Resource> selectedResources;
    private boolean canceled;

    /**
     * Create a filter dialog for specifying resource criteria.
     *
     * @param owner If this dialog is to be dependent on a Frame, you can pass the graphical parent in via owner. Passing
     *      in null is an acceptable option.
     * @param title title of the new dialog. Can be null.
     * @param resources resources available for assignment.
     * @param setectedResources selected resources.
     */
    public JAssignmentFilterDialog(Frame owner, String title, List<Resource> resources, List<Resource> setectedResources)
    {
        // Modal, so setVisible(true) blocks until OK, Cancel or Escape hides the dialog.
        super(owner, title, true);
        // Until OK is pressed this holds the caller's list, so a cancelled dialog returns the
        // original selection.
        selectedResources = setectedResources;
        setIconImage(SwingCommon.getApplication().getIconImage());
        
        this.resources = resources;

        // Prepare the dialog and its content.
        getContentPane().setLayout(new BorderLayout());
        // Content is built before pack so the dialog is sized to the table and buttons.
        getContentPane().add(createContent(), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
        
        // Make dialog got away if user press escape.
        JRootPane rootPane = getRootPane();
        ActionMap actionMap = rootPane.getActionMap();

        // Escape behaves like Cancel: it marks the dialog cancelled and hides it.
        actionMap.put("escape", new AbstractAction() {
            /**
             * {@inheritDoc}
             */
            public void actionPerformed(ActionEvent e)
            {
                canceled = true;
                setVisible(false);
            }
        });

        // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever component has focus.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

        // Closing from the title bar also behaves like Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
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
        return canceled;
    }

    /**
     * Returns the selected resources.
     *
     * @return the selected resources.
     */
    public List<Resource> getSelectedResources()
    {
        return selectedResources;
    }

    /**
     * Create the dialog content.
     *
     * @return content panel of this dialog.
     */
    private JPanel createContent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);
        // The table is built from the same lists held by the dialog, so its model starts with the
        // caller's selection.
        resourcesTable = new JAssignmentFilterTable(resources, selectedResources);

        panel.add(new JLabel(I18nTexts.I18N_RP.getString("filter.task.forResource") + ":"),
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
                0));
        // Only the table row has non-zero weights, so it alone grows when the dialog is resized.
        panel.add(new JScrollPane(resourcesTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        panel.add(createButtonsPanel(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
            GridBagConstraints.NONE, insets, 0, 0));

        return panel;
    }

    /**
     * Create the button panel.
     *
     * @return the button panel.
     */
    private JPanel createButtonsPanel()
    {
        JPanel panel = new JPanel(new GridLayout());
        JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));

        cancelButton.addActionListener(new ActionListener() {
            /**
             * {@inheritDoc}
             */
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
            public void actionPerformed(ActionEvent e)
            {
                okAction();
            }
        });
        // Enter triggers OK through the default button.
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
        canceled = false;
        // Replaces the caller's list with the model's current selection.
        selectedResources = ((AssignmentFilterTableModel) resourcesTable.getModel()).getSelectedResources();
        setVisible(false);
    }
}
