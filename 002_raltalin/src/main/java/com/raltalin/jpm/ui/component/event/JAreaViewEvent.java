package com.raltalin.jpm.ui.component.event;

import com.raltalin.jpm.ui.component.JProjectView;

import java.util.EventObject;

/**
 * Event for a view to refresh the objects into a project.
 * 
 */
public class JAreaViewEvent extends EventObject {
    /**
     * The JProjectView reference carried by this event may be null; the event does not check it.
     */
    private static final long serialVersionUID = 1L;
    private JProjectView projectView;

    public JAreaViewEvent(Object source, JProjectView projectView) {
        super(source);
        this.projectView = projectView;
    }

    /**
     * @return Returns the projectView.
     */
    public JProjectView getProjectView() {
        return this.projectView;
    }
}
