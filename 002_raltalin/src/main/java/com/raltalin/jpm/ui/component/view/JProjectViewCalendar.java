/*
 * Hosts a calendar component in a scrollable panel and passes it the current project and undo
 * manager. The calendar view is created in createContents, so setProject and getCalendarView rely
 * on that method having run first.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.component.JCalendarView;
import com.raltalin.jpm.ui.component.JProjectView;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.undo.UndoManager;

/**
 * Project view showing a calendar.
 */
public class JProjectViewCalendar extends JProjectView
{

    private static final long serialVersionUID = 1L;
    private JCalendarView     calendarView;

    public JProjectViewCalendar()
    {
        super();

        // do nothing
    }

    @Override
    protected void updateDetailsAndToolbar()
    {
        // do nothing
    }

    private JPanel createContentsCalendar()
    {
        final JPanel calendarViewPanel = new JPanel();
        calendarViewPanel.setOpaque(true);
        calendarViewPanel.setLayout(new GridBagLayout());

        // Weights of 1.0 with BOTH fill let the calendar take all the panel's space; ipadx of 9
        // adds 9 pixels to the calendar's minimum width.
        final GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                                             GridBagConstraints.CENTER,
                                                                             GridBagConstraints.BOTH,
                                                                             new Insets(0, 0, 0, 0),
                                                                             9,
                                                                             0);
        calendarView = new JCalendarView();
        calendarViewPanel.add(calendarView, gridBagConstraints);

        return calendarViewPanel;
    }

    @Override
    protected JPanel createContents()
    {
        final JPanel contents = new JPanel(new BorderLayout());
        contents.setBorder(new EmptyBorder(0, 0, 0, 0));

        // Scroll bars appear only when the calendar's preferred size is larger than the visible
        // area.
        contents.add(new JScrollPane(createContentsCalendar(),
                                     ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

        return contents;
    }

    @Override
    public void setProject(final Task p, final boolean withProgress, final UndoManager cm)
    {
        // The superclass is updated first, then the same project and undo manager go to the
        // calendar view; withProgress is used only by the superclass.
        super.setProject(p, withProgress, cm);

        // set the project in the components
        calendarView.setProject(p, cm);
    }

    /**
     * Returns null until createContents has built the calendar.
     */
    public JCalendarView getCalendarView()
    {
        return calendarView;
    }

}
