/*
 * Placeholder view that shows a blank panel, does no toolbar work, and whose one-argument
 * setProject only stores the project.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.component.JProjectView;

import javax.swing.JPanel;

public class JProjectViewEmpty extends JProjectView
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public JProjectViewEmpty()
    {

    }

    /**
     * Only assigns the inherited field, with no listeners, undo manager or refresh, since the
     * blank panel displays nothing.
     */
    public void setProject(final Task p)
    {
        project = p;

    }

    @Override
    protected void updateDetailsAndToolbar()
    {
        // do nothing
    }

    @Override
    protected JPanel createContents()
    {
        return new JPanel();
    }

}
