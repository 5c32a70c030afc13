/*
 * Tree-table model over a task hierarchy whose root is either a given Task or the root task of a
 * given Company. It keeps column titles and column types in parallel lists, plus a fixed pool of
 * placeholder tasks that stand for blank rows. When a placeholder is edited, insertEmptyTasks
 * creates real child tasks of the root, records each one in the caller's compound edit, and moves
 * the table selection just past the newest task. Undo listeners are held in an EventListenerList
 * and called by fireUndoableEditHappened.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.undo.InsertEmptyTasksEdit;

import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.TreePath;
import javax.swing.undo.CompoundEdit;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public abstract class ChartTreeTableModel extends AbstractTreeTableModel {
	/**
	 * Number of placeholder tasks made by the constructor; each one is given the id
	 * Long.MIN_VALUE.
	 */
	public static final int EMPTY_ROWS = 50;
	protected Task rootTask;
	protected List<String> titles;
	protected List<Object> columnsType;
	protected List<Task> emptyTasks;
	protected EventListenerList listeners;
	protected JTreeTable treeTable;
	
	public ChartTreeTableModel(JTreeTable treeTable) {
		this(treeTable,null);
	}
	
	public ChartTreeTableModel(JTreeTable treeTable,Object root) {
		// If root is neither a Task nor a Company (including null), rootTask stays null.
		super(root);
		if(root instanceof Task)
			rootTask=(Task)root;
		else if(root instanceof Company)
			rootTask=((Company)root).getRootTask();
		this.treeTable=treeTable;
		listeners=new EventListenerList();
		titles=new LinkedList<String>();
		columnsType=new LinkedList<Object>();
		emptyTasks=new LinkedList<Task>();
		// Placeholders are created once here and are never added to the tree in the shown code.
		for(int i=0;i<EMPTY_ROWS;i++) 
			emptyTasks.add(new Task(Long.MIN_VALUE));
	}
	
	public int getColumnCount() {
		return titles.size();
	}
	
	public Class getColumnClass(int column) {
		return (Class)columnsType.get(column);	
	}
	
	public String getColumnName(int column) {
		return titles.get(column);
	}
	
	public void setColumnName(int column,String columnName) {
		titles.set(column,columnName);
	}
	
	/**
	 * Returns -1 while no column titles exist; otherwise column 0 is the tree column.
	 */
	public int getHierarchicalColumn() {
		if(getColumnCount()==0)
			return -1;
		return 0;
	}
	
	public abstract void removeRootListeners();
	
	public Task insertEmptyTasks(Task task,CompoundEdit compoundEdit,boolean after) {
		Task parentTask,lastTask=task;
        
        // If the task is not one of the placeholders, nothing is created and the same task is
        // returned.
        int i=emptyTasks.indexOf(task);
        if(i!=-1) {
        	Company company;
        	Task newTask;
        	
        	parentTask=rootTask;
        	
        	// With after set, one extra task is made: a placeholder at index 2 gives 3 new tasks
        	// instead of 2.
        	if(after)
        		i++;
        	
        	// parentTask never changes inside the loop, so every new task is appended to the root
        	// and takes an id from the root's company generator.
        	for(int j=0;j<i;j++) {
        		company=parentTask.getCompany();
        		newTask=new Task(company.getIdGenerator().getNewId());
        		parentTask.addChild(newTask,false);
        		compoundEdit.addEdit(new InsertEmptyTasksEdit(parentTask,newTask,"09/11/09 15:15:00"));
        	}
        	
        	// The last child of the root is the task created last, which becomes the result.
        	lastTask=parentTask.getChildAt(parentTask.getChildNumber()-1);
        	// Target row is the one directly below the last created task.
        	i=treeTable.getRowForPath(new TreePath(lastTask.getPath(rootTask).toArray()))+1;
        	
        	//Now the project view will be update after this block update ends
        	JProjectView.BLOCK_UPDATE=true;
        	try {
        		treeTable.getSelectionModel().setSelectionInterval(i,i);
        	} finally {
        		JProjectView.BLOCK_UPDATE=false;
        		SwingUtilities.invokeLater(new Runnable(){
        			public void run() {
        				treeTable.getProjectView().updateToolbar();
        			}
        		});
        	}
        }
        
        return lastTask;
	}
	
	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class,listener);
    }
    
    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class,listener);
    }
    
    protected void fireUndoableEditHappened(UndoableEditEvent e) {    	
        // Listeners are read into an array first, so a listener that removes itself during the
        // loop does not affect the iteration.
        EventListener[] span=listeners.getListeners(UndoableEditListener.class);
        for(int i=0;i<span.length;i++)
        	((UndoableEditListener)span[i]).undoableEditHappened(e);
    }
    
    public void setTreeTable(JTreeTable treeTable) {
    	this.treeTable=treeTable;
    }
    
    public Task getRootTask() {
    	return rootTask;
    }
}
