/*
 * Shows and edits a project's assumptions and constraints in two wrapped text areas. While the
 * user types, each area's document listener copies the text into the project whenever it differs
 * from the stored value. Focus handlers remember the text when an area gains focus and, when it
 * loses focus, fire one undoable edit covering the whole change. When the project reports that
 * either value changed, the task listener reloads both areas; the reload detaches all listeners
 * first so that its own setText calls are not written back. The page-count methods size printed
 * pages from the shared print settings.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.util.JTextComponentUndoHandler;
import com.raltalin.jpm.undo.ProjectAssumptionsEdit;
import com.raltalin.jpm.undo.ProjectConstraintsEdit;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.print.PageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

/**
 * setProject and the page-count methods read the areas and labels that createContents builds, so
 * createContents must run before them.
 */
public class JProjectViewAssumptions extends JProjectView

{
    private static final long    serialVersionUID   = 1L;

    private JPanel               bodyPanel;

    /**
     * These four are scratch results of computeValues, recomputed on every page-count query and
     * not valid between calls.
     */
    private int                  totalVerticalNumPages;
    private int                  totalHorizontalNumPages;
    private double               pageHeight;
    private double               pageWidth;

    private JLabel               constrainsLabel;
    private JLabel               assumptionsLabel;

    private JTextArea            projectConstraintsArea;
    private JTextArea            projectAssumptionsArea;

    /**
     * Document listeners copy text into the project on every insert or removal; updateValues
     * detaches them while it loads text.
     */
    private DocumentListener     assumptionsListener;
    private DocumentListener     constraintsListener;
    
    /**
     * Focus listeners that turn one focus session's changes into a single undoable edit.
     */
    private AssumptionsHandler   assumptionHandler;
    private ConstraintsHandler   constraintsHandler;

    /**
     * Registered only on the current project so that changes to the project's text refresh this
     * view.
     */
    private TaskListener taskHandler = new TaskHandler();

    public JProjectViewAssumptions()
    {
        super();

        assumptionHandler = new AssumptionsHandler();
        constraintsHandler = new ConstraintsHandler();
        
        // Comparing with the project's value first means the project is not set again when the
        // text already matches, for instance after a reload. changedUpdate is left empty because
        // it reports attribute changes, not changes to the text.
        assumptionsListener = new DocumentListener()
        {
            public void insertUpdate(final DocumentEvent event)
            {
                final String assumptions = JProjectViewAssumptions.this.projectAssumptionsArea
                        .getText();
                final String ass = JProjectViewAssumptions.this.project.getAssumptions();
                if (!assumptions.equals(ass))
                {
                    JProjectViewAssumptions.this.project
                            .setAssumptions(JProjectViewAssumptions.this.projectAssumptionsArea
                                    .getText());
                }
            }

            public void removeUpdate(final DocumentEvent event)
            {
                final String assumptions = JProjectViewAssumptions.this.projectAssumptionsArea
                        .getText();
                final String ass = JProjectViewAssumptions.this.project.getAssumptions();
                if (!assumptions.equals(ass))
                {
                    JProjectViewAssumptions.this.project
                            .setAssumptions(JProjectViewAssumptions.this.projectAssumptionsArea
                                    .getText());
                }
            }

            public void changedUpdate(final DocumentEvent event)
            {
            }
        };
        constraintsListener = new DocumentListener()
        {
            public void insertUpdate(final DocumentEvent event)
            {
                final String constraints = JProjectViewAssumptions.this.projectConstraintsArea
                        .getText();
                final String consts = JProjectViewAssumptions.this.project.getConstraints();
                if (!constraints.equals(consts))
                {
                    JProjectViewAssumptions.this.project
                            .setConstraints(JProjectViewAssumptions.this.projectConstraintsArea
                                    .getText());
                }
            }

            public void removeUpdate(final DocumentEvent event)
            {
                final String constraints = JProjectViewAssumptions.this.projectConstraintsArea
                        .getText();
                final String consts = JProjectViewAssumptions.this.project.getConstraints();
                if (!constraints.equals(consts))
                {
                    JProjectViewAssumptions.this.project
                            .setConstraints(JProjectViewAssumptions.this.projectConstraintsArea
                                    .getText());
                }
            }

            public void changedUpdate(final DocumentEvent event)
            {
            }
        };

    }

    @Override
    protected void updateDetailsAndToolbar()
    {
        // nothing to do

    }

    @Override
    public void setProject(final Task task, final boolean progress, final UndoManager undoManager)
    {
        // The old project is detached before the superclass replaces the field, so a project that
        // is no longer shown cannot trigger refreshes here.
        if (project != null)
        {
            project.removeTaskListener(taskHandler);
        }

        super.setProject(task, progress, undoManager);

        final User user = SessionManager.getInstance().getUser();

        if (project != null)
        {
            // Labels and areas are editable only outside the viewer build and only when the
            // session user may change this project's info. With no project, both areas are
            // disabled and the labels are left as they were.
            constrainsLabel
                    .setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, task));
            assumptionsLabel
                    .setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, task));
            projectAssumptionsArea
                    .setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, task));
            projectConstraintsArea
                    .setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, task));

            // The text is loaded before the task listener is added, so this initial load raises no
            // refresh of its own.
            updateValues();
            
            new JTextComponentUndoHandler(projectAssumptionsArea);
            new JTextComponentUndoHandler(projectConstraintsArea);

            project.addTaskListener(taskHandler);
        }
        else
        {
            projectAssumptionsArea.setEnabled(false);
            projectConstraintsArea.setEnabled(false);

            updateValues();
        }

    }

    @Override
    protected JPanel createContents()
    {
        // Rows from top to bottom are assumptions label, assumptions area, separator, constraints
        // label and constraints area. Both scroll panes have weight 1 in each direction, so they
        // split the extra height equally and fill the width.
        final Insets insets = new Insets(5, 5, 5, 5);

        bodyPanel = new JPanel();
        bodyPanel.setLayout(new GridBagLayout());

        projectAssumptionsArea = new JTextArea();
        projectAssumptionsArea.setLineWrap(true);
        projectAssumptionsArea.setWrapStyleWord(true);

        projectConstraintsArea = new JTextArea();
        projectConstraintsArea.setLineWrap(true);
        projectConstraintsArea.setWrapStyleWord(true);

        // In the viewer build the areas start disabled; setProject applies the same rule again
        // once a project is known.
        if (BuildFlags.VIEWER)
        {
            projectAssumptionsArea.setEnabled(false);
            projectConstraintsArea.setEnabled(false);
        }

        assumptionsLabel = new JLabel(I18nTexts.I18N_RP.getString("project.assumptions") + ":");
        assumptionsLabel.setFont(assumptionsLabel.getFont().deriveFont(Font.BOLD));
        bodyPanel.add(assumptionsLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 5));
        bodyPanel.add(new JScrollPane(projectAssumptionsArea), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        final JPanel separator = new JPanel();
        separator.setBorder(BorderFactory.createEtchedBorder());
        // Fixing all three sizes at 2x2 keeps the etched panel a thin line; HORIZONTAL fill then
        // stretches it across the width.
        final Dimension separatorDimension = new Dimension(2, 2);
        separator.setMinimumSize(separatorDimension);
        separator.setMaximumSize(separatorDimension);
        separator.setPreferredSize(separatorDimension);
        bodyPanel.add(separator, new GridBagConstraints(0, 2, 4, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        
        constrainsLabel = new JLabel(I18nTexts.I18N_RP.getString("project.constraints") + ":");
        constrainsLabel.setFont(constrainsLabel.getFont().deriveFont(Font.BOLD));
        bodyPanel.add(constrainsLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        bodyPanel.add(new JScrollPane(projectConstraintsArea), new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        return bodyPanel;
    }

    private void updateValues()
    {
        // Detaching first keeps the setText calls below from reaching the document listeners and
        // writing the same text back into the project. The listeners are then added again exactly
        // once, so repeated reloads do not stack them.
        removeListeners();
        
        if (project != null)
        {
            try
            {
                // A Swing document throws IllegalStateException if its text is replaced while it
                // is still notifying listeners, which would happen if the project fired its change
                // event from inside this area's own listener. The exception is ignored and the
                // area keeps the text it already has.
                projectAssumptionsArea.setText(project.getAssumptions());
            }
            catch (final IllegalStateException ise)
            {
                // nothing
            }
            
            try
            {
                projectConstraintsArea.setText(project.getConstraints());
            }
            catch (final IllegalStateException ise)
            {
                // nothing
            }
        }
        else
        {
            projectAssumptionsArea.setText("");
            projectConstraintsArea.setText("");
        }
        addListeners();
    }
    
    private void addListeners()
    {
        projectAssumptionsArea.addFocusListener(assumptionHandler);
        projectConstraintsArea.addFocusListener(constraintsHandler);

        projectAssumptionsArea.getDocument().addDocumentListener(assumptionsListener);
        projectConstraintsArea.getDocument().addDocumentListener(constraintsListener);
    }
    
    private void removeListeners()
    {
        projectAssumptionsArea.getDocument().removeDocumentListener(assumptionsListener);
        projectConstraintsArea.getDocument().removeDocumentListener(constraintsListener);

        projectAssumptionsArea.removeFocusListener(assumptionHandler);
        projectConstraintsArea.removeFocusListener(constraintsHandler);
    }

    private void computeValues()
    {
        final PrintManager pm = PrintManager.getInstance();
        final PageFormat pf = getPageFormat(0);

        // The imageable size is enlarged by 30%, divided by the zoom, and the margins are taken
        // off. Example: height 648, zoom 1 and margins of 36 each give 648*1.3-72 = 770.4. A
        // component 1600 high then needs ceil(1600/770.4) = 3 pages.
        pageHeight = (pf.getImageableHeight() * (1 + 0.3)) / pm.getZoom() - pm.getTop()
                - pm.getBottom();
        pageWidth = (pf.getImageableWidth() * (1 + 0.3)) / pm.getZoom() - pm.getLeft() - pm.getRight();

        totalVerticalNumPages = (int) Math.ceil(getHeight() / pageHeight);
        totalHorizontalNumPages = (int) Math.ceil(getWidth() / pageWidth);
    }

    public int getHorizontalNumberOfPages()
    {
        // The page size is recomputed on each call, so a change to zoom, margins or component size
        // shows up in the next count.
        computeValues();

        return totalHorizontalNumPages;
    }

    public int getVerticalNumberOfPages()
    {
        computeValues();

        return totalVerticalNumPages;
    }

    public Dimension getPrintSize()
    {
        // Reports the component's current on-screen size.
        final Dimension size = new Dimension();
        size.setSize(getWidth(), getHeight());
        return size;
    }

    /**
     * For example, 2 pages across and 3 down give 6 pages.
     */
    public int getNumberOfPages()
    {
        computeValues();

        return (totalHorizontalNumPages * totalVerticalNumPages);
    }

    /**
     * Every page index gets the application's single page format; the index is ignored.
     */
    public PageFormat getPageFormat(final int pageIndex) throws IndexOutOfBoundsException
    {
        return SwingCommon.getApplication().getPageFormat();
    }
    
    /**
     * On focus loss, if the text differs from what it was on focus gain, the handler records an
     * edit from the old text to the new one, stores the new text in the project and fires the edit
     * to the view's undo listeners. Example: focus is gained with "A" and the user types up to
     * "ABC". The document listener has already written each step, and here a single edit from "A"
     * to "ABC" is produced.
     */
    private class ConstraintsHandler implements FocusListener
    {
        /**
         * Starts empty, so a focus loss with no earlier focus gain compares against the empty
         * string.
         */
        private String oldConstraints = "";
        
        private void doIt()
        {
            final String consts = projectConstraintsArea.getText();
            if (!consts.equals(oldConstraints))
            {
                final String now = "02/10/2009 17:57:00";
                final ProjectConstraintsEdit edit = new ProjectConstraintsEdit(project, oldConstraints, consts, now);
                project.setConstraints(consts);

                final UndoableEditEvent evt = new UndoableEditEvent(this, edit);
                fireUndoableEditHappened(evt);
            }
        }
        
        public void focusGained(FocusEvent e)
        {
            oldConstraints = projectConstraintsArea.getText();
        }

        public void focusLost(FocusEvent e)
        {
            doIt();
        }
        
    }

    /**
     * Works the same way as the constraints handler, for the assumptions area and its edit type.
     */
    private class AssumptionsHandler implements FocusListener
    {
        private String oldAssumptions = "";
        
        private void doIt()
        {
            final String assum = projectAssumptionsArea.getText();
            if (!assum.equals(oldAssumptions))
            {
                final String now = "02/10/2009 17:50:00";
                final ProjectAssumptionsEdit edit = new ProjectAssumptionsEdit(project, oldAssumptions, assum, now);
                project.setAssumptions(assum);

                final UndoableEditEvent evt = new UndoableEditEvent(this, edit);
                fireUndoableEditHappened(evt);
            }
        }
        
        public void focusGained(FocusEvent e)
        {
            oldAssumptions = projectAssumptionsArea.getText();
        }

        public void focusLost(FocusEvent e)
        {
            doIt();
        }
        
    }

    /**
     * Either change reloads both areas, since updateValues always refreshes the two together.
     */
    private class TaskHandler extends TaskAdapter
    {
        @Override
        public void projectAssumptionsChanged(final TaskEvent e)
        {
            updateValues();
        }

        @Override
        public void projectConstraintsChanged(final TaskEvent e)
        {
            updateValues();
        }
    }

}
