/*
 * Read-only view that renders an HTML guide page from the classpath in a scroll pane filling the
 * whole view.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.ui.component.JProjectView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JProjectViewGeneral extends JProjectView
{

    private static final long serialVersionUID = 1L;
    private JEditorPane       editorPane;

    public JProjectViewGeneral()
    {
        super();
    }

    @Override
    protected void updateDetailsAndToolbar()
    {
        // do nothing
    }

    @Override
    protected JPanel createContents()
    {
        final JPanel panel = new JPanel(new GridBagLayout());

        // Weights of 1.0 with BOTH fill make the scroll pane take all of the panel's space.
        final GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

        // Starting with an empty HTML document sets the pane up for HTML before the page loads;
        // editing is turned off so the guide cannot be changed.
        editorPane = new JEditorPane("text/html", "<html></html>");
        editorPane.setEditable(false);

        try
        {
            // The page is found through the class loader, so it has to be packaged at this path.
            // If loading fails with an IOException, the failure is logged and the pane keeps its
            // empty document, leaving the view blank rather than stopping construction.
            editorPane.setPage(getClass().getResource("/com/raltalin/jpm/ui/guide/project.html"));
        }
        catch (final IOException ioe)
        {
            LOGGER.logException("Error:", ioe);
        }

        panel.add(new JScrollPane(editorPane), gridBagConstraints);

        return panel;
    }

}
