/*
 * Shows a drop-down button that lists the conflicts held by a ConflictManager and jumps the Gantt
 * view to the task of the conflict the user picks. setConflictManager moves the three listeners
 * from the old manager's conflicts to the new one's, then builds the popup and sets the icon and
 * enabled state. The listeners keep the popup in step: added or removed conflicts rebuild the
 * whole popup, while renamed tasks or changed conflicts update a single item in place. They find
 * that item through conflictToIndex, so each entry in that map must match the item's position in
 * the popup.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.conflict.Conflict;
import com.raltalin.jpm.core.conflict.ConflictAdapter;
import com.raltalin.jpm.core.conflict.ConflictEvent;
import com.raltalin.jpm.core.conflict.ConflictListener;
import com.raltalin.jpm.core.conflict.ConflictManager;
import com.raltalin.jpm.core.conflict.ConflictManagerAdapter;
import com.raltalin.jpm.core.conflict.ConflictManagerEvent;
import com.raltalin.jpm.core.conflict.ConflictManagerListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;

public class JConflictDropDownButton extends JAbstractDropDownButton {
    /**
     * Shown when at least one conflict belongs to the view's project, and also when there are no
     * conflicts.
     */
    public Icon conflictsIcon = new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/conflict.png"));
    public Icon allConflictsIcon = new ImageIcon(
	    getClass().getResource("/com/raltalin/jpm/ui/images/conflictAll.png"));
    private ConflictManager conflictManager;
    private JPopupMenu popup;
    private JProjectViewGantt view;
    private ConflictManagerListener conflictManagerHandler;
    private ConflictListener conflictHandler;
    private TaskListener taskHandler;
    /**
     * Maps each listed conflict to the position of its menu item among the popup's components,
     * which the handlers pass to getComponent.
     */
    private Map<Conflict, Integer> conflictToIndex;

    public JConflictDropDownButton(JButton parentButton, JProjectViewGantt view) {
	super(parentButton);
	this.view = view;
	this.conflictManagerHandler = new ConflictManagerHandler();
	this.conflictHandler = new ConflictHandler();
	this.taskHandler = new TaskHandler();
	setEnabled(false);
	this.popup = new JPopupMenu();
	this.conflictToIndex = new HashMap<Conflict, Integer>();
    }

    /**
     * Replaces the popup and the index map rather than clearing them. Conflicts of the view's
     * project come first, then one separator panel, then the other projects' conflicts. With two
     * local and two other conflicts the positions are 0 and 1, separator 2, then 3 and 4.
     * Conflicts with a null task get no item and no map entry.
     */
    private void initPopup() {
	this.popup = new JPopupMenu();
	this.conflictToIndex = new HashMap<Conflict, Integer>();
	List<Conflict> noRelatedConflicts = new LinkedList<Conflict>();
	int index = 0;
	for (Conflict c : conflictManager.getConflicts()) {
	    Task t = c.getTask();
	    if (t != null) {
		if (t.isDescendent(view.project)) {
		    JMenuItem menuItem = new JMenuItem(c.getTask().getName()
			    + " - " + c.getMessage());
		    menuItem.addActionListener(new ConflictAction(c));
		    this.popup.add(menuItem);
		    this.conflictToIndex.put(c, index);
		    index++;
		} else {
		    noRelatedConflicts.add(c);
		}
	    }
	}
	// The separator and second group are added only when some conflict belongs to another project.
	if (noRelatedConflicts.size() != 0) {
	    JPanel otherPanel = new JPanel();
	    TitledBorder border = BorderFactory
		    .createTitledBorder(BorderFactory
			    .createMatteBorder(0, 0, 1, 0, Color.GRAY), I18nTexts.I18N_RP.getString("conflict.otherProjects"));
	    border.setTitleColor(Color.GRAY);
	    if (border.getTitleFont() != null) {
		border.setTitleFont(border.getTitleFont().deriveFont(4));
	    }
	    border.setTitlePosition(TitledBorder.BOTTOM);
	    otherPanel.setBorder(border);
	    otherPanel.setEnabled(false);
	    popup.add(otherPanel);
	    // the separator panel occupies a slot in the popup
	    index++;
	    for (Conflict c : noRelatedConflicts) {
		if (c.getTask() != null) {
		    JMenuItem menuItem = new JMenuItem(c.getTask().getName()
			    + " - " + c.getMessage());
		    menuItem.addActionListener(new ConflictAction(c));
		    this.popup.add(menuItem);
		    this.conflictToIndex.put(c, index);
		    index++;
		}
	    }
	}
    }

    @Override
    protected JPopupMenu getPopupMenu() {
	return this.popup;
    }

    /**
     * Listeners are detached from the old manager and its conflicts before the new ones are
     * attached, so no conflict reports to this button twice. The popup must be built after the
     * field is set, because initPopup reads the current manager.
     */
    public void setConflictManager(ConflictManager cm) {
	if (this.conflictManager != null) {
	    this.conflictManager
		    .removeConflictManagerListener(this.conflictManagerHandler);
	    for (Conflict c : this.conflictManager.getConflicts()) {
		c.removeConflictListener(this.conflictHandler);
		c.getTask().removeTaskListener(this.taskHandler);
	    }
	}
	this.conflictManager = cm;
	for (Conflict c : this.conflictManager.getConflicts()) {
	    c.addConflictListener(this.conflictHandler);
	    c.getTask().addTaskListener(this.taskHandler);
	}
	this.conflictManager.addConflictManagerListener(this.conflictManagerHandler);
	initPopup();
	// With conflicts, the local icon wins as soon as one conflict's task descends from the view's
	// project; otherwise the all-projects icon is shown. With none, the button is disabled and
	// shows the local icon.
	if (this.conflictManager.getConflictNumber() != 0) {
	    boolean curProject = false;
	    for (Conflict c : cm.getConflicts()) {
		Task t = c.getTask();
		if (t != null) {
		    if (t.isDescendent(this.view.project)) {
			curProject = true;
			break;
		    }
		}
	    }
	    if (curProject) {
		setIcon(conflictsIcon);
	    } else {
		setIcon(allConflictsIcon);
	    }
	    setEnabled(true);
	} else {
	    setEnabled(false);
	    setIcon(conflictsIcon);
	}
    }

    /**
     * When a task is renamed, only the matching menu item's text changes, found through
     * conflictToIndex. This relies on the popup having been built after the conflict was listed.
     */
    class TaskHandler extends TaskAdapter {
	@Override
	public void nameChanged(TaskEvent evt) {
	    Task task = (Task) evt.getSource();
	    Conflict c = JConflictDropDownButton.this.conflictManager.getConflict(task);
	    JMenuItem menuItem = (JMenuItem) JConflictDropDownButton.this.popup
		    .getComponent(JConflictDropDownButton.this.conflictToIndex.get(c));
	    menuItem.setText(task.getName() + " - " + c.getMessage());
	}
    }

    /**
     * Refreshes one item's text when its conflict changes. The position comes from the map built
     * by initPopup.
     */
    class ConflictHandler extends ConflictAdapter {
	@Override
	public void conflictChanged(ConflictEvent evt) {
	    Conflict c = (Conflict) evt.getSource();
	    JMenuItem menuItem = (JMenuItem) JConflictDropDownButton.this.popup
		    .getComponent(JConflictDropDownButton.this.conflictToIndex.get(c));
	    menuItem.setText(c.getTask().getName() + " - " + c.getMessage());
	}
    }

    class ConflictManagerHandler extends ConflictManagerAdapter {
	@Override
	public void conflictAdded(ConflictManagerEvent evt) {
	    evt.getConflict().getTask().addTaskListener(taskHandler);
	    evt.getConflict().addConflictListener(conflictHandler);
	    initPopup();
	    setEnabled(true);
	    boolean curProject = false;
	    for (Conflict c : conflictManager.getConflicts()) {
		Task t = c.getTask();
		if (t != null) {
		    if (t.isDescendent(view.project)) {
			curProject = true;
			break;
		    }
		}
	    }
	    if (curProject) {
		setIcon(conflictsIcon);
	    } else {
		setIcon(allConflictsIcon);
	    }
	}

	@Override
	public void conflictRemoved(ConflictManagerEvent evt) {
	    ConflictManager cm = (ConflictManager) evt.getSource();
	    evt.getConflict().getTask().removeTaskListener(taskHandler);
	    evt.getConflict().removeConflictListener(conflictHandler);
	    if (cm.getConflictNumber() != 0) {
		boolean curProject = false;
		for (Conflict c : conflictManager.getConflicts()) {
		    Task t = c.getTask();
		    if (t != null) {
			if (t.isDescendent(view.project)) {
			    curProject = true;
			    break;
			}
		    }
		}
		if (curProject) {
		    setIcon(conflictsIcon);
		} else {
		    setIcon(allConflictsIcon);
		}
	    } else {
		setEnabled(false);
		setIcon(conflictsIcon);
	    }
	    initPopup();
	}
    }

    class ConflictAction implements ActionListener {
	private Conflict conflict;

	public ConflictAction(Conflict c) {
	    this.conflict = c;
	}
	
	/**
	 * JProjectView.BLOCK_UPDATE is raised while the view is moved and reset in finally, so the
	 * toolbar is updated even if navigation throws.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
            JProjectView.BLOCK_UPDATE = true;
            try {
        	Task curProject = view.getProject();
        	Task confTask = this.conflict.getTask();
        	// If the conflict's project is neither the current project nor inside it, the
        	// workspace switches to the company's root task so the task can be reached.
        	if (!confTask.getProjectTask().equals(curProject)
        		&& !confTask.getProjectTask().isDescendent(curProject)) {
        	    SwingCommon.getApplication().getWorkspace()
        		    .getJProject().setCurrentProject(curProject.getCompany().getRootTask());
        	    view.revalidate();
        	}
        	// A task for which isFilter is true has its view filter reset before the path is
        	// built, so the task can be reached.
        	if(confTask.isFilter()) {
        	    view.resetFilter();
        	}
        	// The path runs from the view's project down to the task. The row is scrolled into
        	// view and then selected.
        	TreePath tp = new TreePath(confTask.getPath(view.getProject()).toArray());
        	view.getGantt().getTreeTable().scrollPathToVisible(tp);
        	view.getGantt().getTreeTable().getTreeSelectionModel().setSelectionPath(tp);
            } finally {
        	JProjectView.BLOCK_UPDATE = false;
        	view.updateToolbar();
            }
        }
    }
}
