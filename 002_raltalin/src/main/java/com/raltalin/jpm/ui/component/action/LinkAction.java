package com.raltalin.jpm.ui.component.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskDependencyAddEdit;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

/**
 * Action to link tasks.
 */
// Each selected task becomes the predecessor of the next selected task.
public class LinkAction extends AbstractAction
{
    /**
     * Generated serial version UID.
     */
	
    private static final long serialVersionUID = 1L;

    private JProjectViewGantt view;
    // update type (currently not used!)
    private int type;
	
	/**
	 * Create a new instance.
	 *
	 * @param view the associated view.
	 * @param type the update type (currently not used)
	 */
    public LinkAction(JProjectViewGantt view, int type)
    {
        // The label is taken from the "update.completion" key.
        super(I18nTexts.I18N_ACTIONS.getString("update.completion"));
        this.view = view;
        // Stored but never read in this class.
        this.type = type;
    }

	
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Suppresses view updates while dependencies are added; the finally block always clears
        // the flag and refreshes the toolbar, including on the early return after a circular
        // dependency.
        JProjectView.BLOCK_UPDATE = true;
        // Save user for check for resource permission.
        User user = SessionManager.getInstance().getUser();
        try
        {
            int[] selectedRows = view.getGantt().getTreeTable().getSelectedRows();
            List<Task> tasks = new LinkedList<Task>();
        	for (int i = 0; i < selectedRows.length; ++i)
        	{
                // Rows come in selection order, so the link chain follows that order; empty tasks
                // are skipped and do not break the chain.
                Task task = (Task) view.getGantt().getTreeTable().getPathForRow(selectedRows[i]).getLastPathComponent();
                // add only if not empty
                if(!task.isEmpty()) tasks.add(task);
        	}
            boolean isWorkDurationEditable = true;
            // only if the size is >1 do link the first tasks down 
            if(tasks.size()>1)
            {
                // One compound edit collects every dependency added here, so a single undo removes
                // the whole chain.
                CompoundEdit compoundEdit  = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasks.get(0));
                List<Dependency> addedDep=new LinkedList<Dependency>();
                for(int i=0;i<(tasks.size()-1);i++){
                	Task task1 =tasks.get(i);
                	Task task2 =tasks.get(i+1);
                	 // Check that user can edit required resources.
                    if (user != null && !Permission.canChangeTaskSchedule(user, task2))
                    {
                        // Once a successor fails the permission check the flag stays false, so no
                        // later pair in the chain is linked either.
                        isWorkDurationEditable = false;
                    }
                    if (isWorkDurationEditable){
		                // Create new task dependencies.
                    	Company company = task1.getCompany();
		                // Each dependency takes a fresh id from the predecessor's company
		                // generator.
		                Dependency dependency = new Dependency(company.getIdGenerator().getNewId());
		                dependency.setPredecessor(task1);
		                dependency.setSuccessor(task2);
		                dependency.adjustDependencyForSplit();
                        try
                        {
        	                // Only dependencies that addDependency reports as added are recorded
        	                // for undo and rollback.
        	                if (Task.addDependency(dependency, true))
        	                {
        	                    // The edit is created with a fixed string argument.
        	                    TaskDependencyAddEdit edit = new TaskDependencyAddEdit(dependency, "09/11/09 13:02:02");
        	                    addedDep.add(dependency);
        	                    compoundEdit.addEdit(edit);
        	                }
                        }
                        catch (CircularRelationshipException ioe)
                        {
                            LOGGER.logException("Error:", ioe);
                            JOptionPane.showMessageDialog(SwingCommon.getApplication(), ioe.getLocalizedMessage(),
                                I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"), JOptionPane.ERROR_MESSAGE);
                            //remove all already added dependencies
                            for (Dependency dep:addedDep){
                            	// A cycle anywhere rolls back every link made so far in this run,
                            	// so the chain is all or nothing; no undo event is fired.
                            	Task.removeDependency(dep);
                            }
                            // reschedule tree for proper calendar display
                            TaskPlanner.rescheduleTree(tasks.get(0));
                            // The compound edit is left unended and discarded on this path.
                            return;
                        }
                    }
                }
                // When no link was added, nothing is rescheduled and no undo event is fired.
                if (addedDep.size() > 0){
                	// The edit must be ended before it is published, or undo would treat it as
                	// still in progress.
                	compoundEdit.end();
                    // reschedule tree for proper calendar display
                	//take the first item as reference
                    TaskPlanner.rescheduleTree(tasks.get(0));
                    UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
                    view.fireUndoableEditHappened(event); 
                }                
            }
        }
        finally
        {
        	// unblock updates
        	JProjectView.BLOCK_UPDATE = false;
        	view.updateToolbar();
        }
    }
}
