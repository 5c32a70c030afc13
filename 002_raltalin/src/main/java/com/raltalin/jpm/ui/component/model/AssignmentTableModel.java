/*
 * Shows the assignments of a set of tasks as a Swing table with one row per resource, grouping
 * that resource's assignments across all tasks, plus a trailing blank row for adding a resource.
 * The constructor flattens split tasks into their children, groups the assignments with
 * cumputeAssignments, and then subscribes a TaskHandler to each task and a ResourceHandler to each
 * grouped resource. Those handlers insert, update or delete rows as assignments and data change.
 * Cell edits in setValueAt change the Assignment objects and reschedule from the first task. Each
 * edit's changes are wrapped in one CompoundEdit, which is passed to the registered
 * UndoableEditListeners. discard removes the subscriptions.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.AssignmentAddEdit;
import com.raltalin.jpm.undo.AssignmentRemoveEdit;
import com.raltalin.jpm.undo.AssignmentUnitsEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;

import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.CompoundEdit;

public class AssignmentTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;		
	

	/**
	 * Header texts come from the resource bundle. Their order in columns fixes the column indices
	 * 0 to 3 that isCellEditable, getValueAt and setValueAt test by number.
	 */
	public static final String RESOURCE = 				I18nTexts.I18N_RP.getString("column.resource");
	public static final String 	UNITS = 				I18nTexts.I18N_RP.getString("column.units");
	public static final String 	ASSIGNMENT_WORK =		I18nTexts.I18N_RP.getString("column.assignmentWork");
	public static final String ASSIGNMENT_QUANTITY =	I18nTexts.I18N_RP.getString("column.assignmentQuantity");
	
		
	
	private static String[] columns = new String[] {	
													RESOURCE,
													UNITS,
													ASSIGNMENT_WORK,
													ASSIGNMENT_QUANTITY};

	/**
	 * JTable picks each column's renderer and editor from these classes, so they must stay in the
	 * same order as columns.
	 */
	private static Class[] columnsType = new Class[] {	Resource.class,   	//"Resource Name",
														Double.class, 		//"Units",
														Double.class, 		//"Work",	
														Double.class};		//"Quantity"	
	
			
	/**
	 * Holds the flattened tasks: the constructor stores a split task's children in place of the
	 * task itself.
	 */
	private List<Task> tasksList = new LinkedList<Task>();
	
	/**
	 * Holds one entry per distinct resource (compared with equals), in order of first appearance.
	 * An entry's list index is its table row index.
	 */
	private List<ResourceAssignments> resourcesAssignmentsLists = new LinkedList<ResourceAssignments>();
	
	/**
	 * Holds only UndoableEditListeners. Table listeners live in AbstractTableModel's own listener
	 * list.
	 */
	private EventListenerList listeners = new EventListenerList();
	
	private ResourceHandler resourceHandler;
	
	private TaskHandler taskHandler;
	
	final static DurationManager durationManager = new DurationManager();
		

	public AssignmentTableModel() {
		this(new LinkedList<Task>());
	}
	
	public AssignmentTableModel(List<Task> tasksList) {

		this.resourceHandler = new ResourceHandler();
		this.taskHandler = new TaskHandler();

		removeListeners();
		
		//flat
		List<Task> flattedTasksList = new LinkedList<Task>();
		// A null list gives a model with only the add row. Example: [A, S], where S is split into
		// S1 and S2, becomes [A, S1, S2].
		if(tasksList!=null) {
			for (Task task : tasksList) {
				if(task.isSplitted()) {
					for (Task splitTask : task.getChildList()) {
						flattedTasksList.add(splitTask);
					}
				}
				else {
					flattedTasksList.add(task);
				}
			}
		}
		
		this.tasksList = flattedTasksList;

		listeners = new EventListenerList();
		// cumputeAssignments also assigns the field; the assignment here just stores the same list
		// again.
		resourcesAssignmentsLists = cumputeAssignments();
		
		// This must follow the grouping, because it subscribes to the resources of the rows just
		// built.
		setListeners();		
		
		super.fireTableDataChanged();
	}

	//called on discard
	public void discard() {
		removeListeners();
	}

	/**
	 * removeListeners mirrors this method and unsubscribes exactly what the current lists hold. A
	 * row's resource must therefore not change between the two calls, or the old resource keeps
	 * the handler.
	 */
	private void setListeners() {

		for (ResourceAssignments   resourceAssignments: resourcesAssignmentsLists) {
			resourceAssignments.getResource().addResourceListener(resourceHandler);
		}

		for (Task task : tasksList) {
			task.addTaskListener(taskHandler);
		}
	}
	
	private void removeListeners() {
		
		for (Task task : tasksList) {
			task.removeTaskListener(taskHandler);
		}

		for (ResourceAssignments   resourceAssignments: resourcesAssignmentsLists) {
			resourceAssignments.getResource().removeResourceListener(resourceHandler);
		}
	}	
	
	
	/**
	 * Rebuilds the rows from scratch using the tasks' current assignments. Because tasksList is
	 * already flattened, the split branch applies only to a child that is itself split.
	 */
	private List<ResourceAssignments> cumputeAssignments() {
			
		resourcesAssignmentsLists = new LinkedList<ResourceAssignments>();
		
		for (Task task : tasksList) {
			
			if(task.isSplitted()) {
				for (Task splitTask : task.getChildList()) {
					addLocalAssigments(splitTask, resourcesAssignmentsLists);
				}
			}
			else {
				addLocalAssigments(task, resourcesAssignmentsLists);
			}
		}
		
		return resourcesAssignmentsLists;
	}

	/**
	 * Uses a linear search per assignment to find an existing row. Example: task1 has R1 and R2,
	 * and task2 has R2, giving rows [R1 {t1}, R2 {t1, t2}].
	 */
	private static void addLocalAssigments(Task task, List<ResourceAssignments> resourcesAssignmentsLists) {
		
		
		for (Assignment assignment : task.getAssignments()) {
			
			boolean founded = false;
			
			for (ResourceAssignments   resourceAssignments: resourcesAssignmentsLists) {
			
				if(assignment.getResource().equals(resourceAssignments.getResource())) {
					founded = true;
					resourceAssignments.addAssignment(assignment);
					break;
				}
			}
			
			if(!founded) {
				ResourceAssignments resourceAssignments = new ResourceAssignments(assignment.getResource());
				resourceAssignments.addAssignment(assignment);
				resourcesAssignmentsLists.add(resourceAssignments);
			}

		}	
	}	
	
	
	
	public List<Task> getTasks() {
		return this.tasksList;
	}
	
	
	
	/**
	 * The row at index size() is the add row, so an empty model still shows one row.
	 */
	public int getRowCount() {
		// one extra row for adding a new resource
		return resourcesAssignmentsLists.size()+1;
	}

	/**
	 * The add row allows only a resource pick. Material rows allow the resource and quantity
	 * columns. Every other resource allows all columns except quantity.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		
		//add row
		if(rowIndex==resourcesAssignmentsLists.size()) {
			if(columnIndex==0)
				return true;
			else
				return false;
				
			
		}
		
		if(resourcesAssignmentsLists.get(rowIndex).resource instanceof MaterialResource) {
			if(columnIndex==0 || columnIndex==3)
				return true;
			else
				return false;
		}
		else {
			if(columnIndex==3)
				return false;
			else
				return true;
		}
	}

	/**
	 * Columns 1 to 3 show a value only when every assignment in the row shares it, and null (a
	 * blank cell) when they differ. Example: units 1.0 and 0.5 give null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		
		if(rowIndex<this.resourcesAssignmentsLists.size()) {
						
			ResourceAssignments resourceAssignments = this.resourcesAssignmentsLists.get(rowIndex);
			
			
			Resource resource = resourceAssignments.getResource();
			
			if(columnIndex==0) {
				return resource;
			}
			
			
			if(columnIndex==1) {

				//units
				if (resource instanceof MaterialResource)
					return null;

				// if al lvalues are same return value
				double firstValue = resourceAssignments.getAssignments().get(0).getUnits();
				boolean allValuesAreSame = true;
		
				for (Assignment assignment : resourceAssignments.getAssignments()) {
					if (firstValue != assignment.getUnits()) {
						allValuesAreSame = false;
					}
				}
		
				if (allValuesAreSame)
					return firstValue;
		
				return null;
			}
			
			if(columnIndex==2) {
		
				//work
				if (resource instanceof MaterialResource)
					return null;
		
				// if al lvalues are same return value
				double firstValue = resourceAssignments.getAssignments().get(0).getWork();
				boolean allValuesAreSame = true;
		
				for (Assignment assignment : resourceAssignments.getAssignments()) {
					if (firstValue != assignment.getWork()) {
						allValuesAreSame = false;
					}
				}
				
				if (allValuesAreSame)
					return firstValue;
		
				return null;					
		
			}
			
			if(columnIndex==3) {
				
				//quantity
				if (resource instanceof HumanResource)
					return null;

				// if al lvalues are same return value
				double firstValue = resourceAssignments.getAssignments().get(0).getUnits();
				boolean allValuesAreSame = true;

				for (Assignment assignment : resourceAssignments.getAssignments()) {
					if (firstValue != assignment.getUnits()) {
						allValuesAreSame = false;
					}
				}

				if (allValuesAreSame)
					return firstValue;

				return null;					
			}
			
			return "";
			
		}
		else {
			// Each column of the add row is blank.
			return null;
		}
		
	}


	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		
		if(value ==null) {
			return;
		}
		else{
			// A Resource dropped on the add row is assigned to every task, unless it already has a
			// row. This branch never adds to resourcesAssignmentsLists itself.
			if(rowIndex ==resourcesAssignmentsLists.size()) {
				if(value==null || !(value instanceof Resource)) {
					return;
				}
				else {
					Resource resource = (Resource) value;

					for (ResourceAssignments   resourceAssignments: resourcesAssignmentsLists) {
						if(resource.equals(resourceAssignments.getResource()) ) {
							return;
						}
					}
					
					// Every edit branch builds its compound edit around tasksList.get(0), so at
					// least one task is required.
					CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasksList.get(0));

		    		// A task whose calendar never meets the resource's stops the loop; the
		    		// assignments made before it are kept and recorded.
		    		try {
		    		for (Task task : tasksList) {

		    			//prepare assignment
		    			Assignment assignment = new Assignment(task.getCompany().getIdGenerator().getNewId(), task, resource);						
		    			assignment.assignIt();
		    			
		    			//undoable
				    	AssignmentAddEdit assignmentAddEdit =  new AssignmentAddEdit(assignment, "15-09-09 15:16:00");
				    	compoundEdit.addEdit(assignmentAddEdit);
		    			
					}
		    		} catch (InvalidOperationException e) {
		    			LOGGER.logException(e.getMessage(), e);
		    			JOptionPane.showMessageDialog(SwingCommon.getApplication(), e.getMessage(), e.getMessage(), JOptionPane.ERROR_MESSAGE);
		    		}
		    		
		    		// Rescheduling and end() run even after a failure, so the assignments already
		    		// made are rescheduled and undone as one unit.
		    		TaskPlanner.rescheduleTree(tasksList.get(0));

		    		compoundEdit.end();	

			    	UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
			    	fireUndoableEditHappened(event);
				}
			}
			//function part for assignments resource column
			else if(columnIndex == 0) {

				if(value==null || !(value instanceof Resource)) 
					return;
				
				Resource resource = (Resource) value;
				ResourceAssignments resourceAssignments2 = resourcesAssignmentsLists.get(rowIndex);


				// Picking the row's current resource changes nothing. The duplicate check below
				// keeps each resource to one row.
				if(!resourceAssignments2.getResource().equals(resource)) {
					
					//check for exist
					boolean isExist = false;
					for (ResourceAssignments   resourceAssignments:    resourcesAssignmentsLists) {
									
						if (resource.equals(resourceAssignments.getResource())) 
							isExist = true;
					}
					
					if(isExist) 
						return;
					
					//data ok, we can commit
					
					ResourceAssignments resourceAssignments = resourcesAssignmentsLists.get(rowIndex);
					
					// Unsubscribing before the row's resource is replaced lets the old resource
					// lose resourceHandler. It also keeps taskHandler from handling task events
					// raised during the swap, which is why the row is rebuilt by hand below.
					removeListeners();
	
					CompoundEdit compoundEdit  = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasksList.get(0));
	
					List<Assignment> newAssignments = new LinkedList<Assignment>();
					boolean swapFailed = false;
					// As above, the swap stops at the first task whose calendar never meets the
					// new resource's.
					try {
					// For each old assignment, a remove edit is recorded with its indices in the
					// task and the resource, then the assignment is discarded. A new assignment is
					// then made and an add edit recorded, so undo replays add-undo before
					// remove-undo.
					for (Assignment assignment : resourceAssignments.getAssignments()) {
						
						//prepare it
						Assignment newAssignment = new Assignment(assignment.getTask().getCompany().getIdGenerator().getNewId(), assignment.getTask(), resource);
						
						//remove edit it
						AssignmentRemoveEdit assignmentRemoveEdit = new AssignmentRemoveEdit(assignment, assignment.getTask().getAssignmentIndex(assignment), assignment.getResource().getAssignmentIndex(assignment), "15-09-09 15:15:00");
						assignment.discard();
						compoundEdit.addEdit(assignmentRemoveEdit);
						
						//add it
						newAssignment.assignIt();						

						//add edit new
						AssignmentAddEdit assignmentAddEdit = new AssignmentAddEdit(newAssignment, "15-09-09 15:16:00");
						compoundEdit.addEdit(assignmentAddEdit);
	
						newAssignments.add(newAssignment);
					}	
					} catch (InvalidOperationException e) {
						LOGGER.logException(e.getMessage(), e);
						JOptionPane.showMessageDialog(SwingCommon.getApplication(), e.getMessage(), e.getMessage(), JOptionPane.ERROR_MESSAGE);
						swapFailed = true;
					}
	
						
					// On success the row is rebuilt in place, so its index and table position stay
					// the same; if the swap stopped, all rows are regrouped from the tasks.
					resourceAssignments.setResource(resource);
					// The rebuilt row holds only the replacements actually created, in the same
					// order as the old assignments.
					resourceAssignments.getAssignments().clear();
					
					for (Assignment assignment : newAssignments) {
						resourceAssignments.addAssignment(assignment);
					}
					
					if(swapFailed) {
						// After a partial swap some tasks may still hold the old resource, so rows
						// are regrouped from the tasks. The table is redrawn fully because the row
						// count may change.
						cumputeAssignments();
						fireTableDataChanged();
					}
					
					// Resubscribing now covers the new resource, and the old one if regrouping
					// brought it back.
					setListeners();
					
					TaskPlanner.rescheduleTree(tasksList.get(0));
	
					compoundEdit.end();
	
					UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
					fireUndoableEditHappened(event);
				}
				
			}
			//function part for assignments units column
			else if(columnIndex == 1) {
					// Sets the same units on every assignment in the row. The old units are read
					// before setUnits so that the edit can restore them.
					Double doubleUnits = (Double)value;
					ResourceAssignments resourceAssignments = resourcesAssignmentsLists.get(rowIndex);
					
					CompoundEdit compoundEdit  = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasksList.get(0));
					for (Assignment assignment : resourceAssignments.getAssignments()) {
						
						//undoable
				    	AssignmentUnitsEdit assignmentUnitsEdit =  new AssignmentUnitsEdit(assignment, assignment.getUnits(), doubleUnits, "15-09-09 15:14:00");
						assignment.setUnits(doubleUnits);
				    	compoundEdit.addEdit(assignmentUnitsEdit);
					}
		    		
		    		TaskPlanner.rescheduleTree(tasksList.get(0));

		    		compoundEdit.end();	
		    		
			    	UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
			    	fireUndoableEditHappened(event);
		    	}
			//function part for assignments work column
			else if(columnIndex == 2) {

					// The typed value is the new work per assignment, read once on the first pass.
					// Each assignment's units are scaled by newWork / oldWork. Example: 8 work at
					// 1.0 units with 16 typed gives 2.0 units.
					ResourceAssignments resourceAssignments = resourcesAssignmentsLists.get(rowIndex);						

					CompoundEdit compoundEdit  = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasksList.get(0));
					boolean firstPass = true;

					double newSumWork=0;
					for (Assignment assignment : resourceAssignments.getAssignments()) {
						if(firstPass == true)
						{
							firstPass = false;
							newSumWork = (Long)value;					
						}	
						
						double oldWork = assignment.getWork();
						double oldUnits = assignment.getUnits(); 
						// scale units so the assignment reaches the new work
						if(oldWork!=0)
						{
							double newSumUnits = (newSumWork * oldUnits) / oldWork;  
							assignment.setUnits(newSumUnits);

					    	AssignmentUnitsEdit assignmentUnitsEdit =  new AssignmentUnitsEdit(assignment, oldUnits, newSumUnits, "15-09-09 15:14:00");
					    	compoundEdit.addEdit(assignmentUnitsEdit);
							
						}	
					}						
		    		
		    		TaskPlanner.rescheduleTree(tasksList.get(0));

		    		compoundEdit.end();		    		
		    		
			    	UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
			    	fireUndoableEditHappened(event);
		    	}
					
			else if(columnIndex == 3) {
				//function part for assignments quantity column
				Double doubleUnits = (Double)value;
				ResourceAssignments resourceAssignments = resourcesAssignmentsLists.get(rowIndex);

				CompoundEdit compoundEdit  = ExtendedCompoundEdit.createRescheduleMultipleEdit(tasksList.get(0));
				for (Assignment assignment : resourceAssignments.getAssignments()) {

			    	AssignmentUnitsEdit assignmentUnitsEdit =  new AssignmentUnitsEdit(assignment, assignment.getUnits(), doubleUnits, "15-09-09 15:14:00");
					assignment.setUnits(doubleUnits);
					compoundEdit.addEdit(assignmentUnitsEdit);
					
				}
				
				TaskPlanner.rescheduleTree(tasksList.get(0));

	    		compoundEdit.end();	
		    		
		    	UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
		    	fireUndoableEditHappened(event);
			}  
				
				
		}
	}

	public Class getColumnClass(int aColumn) {
		
		return columnsType[aColumn];
	}
	

	public String getColumnName(int column) {
		return columns[column];
	}

	public int getColumnCount() {
		return columns.length;
	}
	
	
	/**
	 * Each completed compound edit from setValueAt is delivered to these listeners.
	 */
	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}
	
	private void fireUndoableEditHappened(UndoableEditEvent event) {
		// Listeners are called synchronously on the caller's thread, in the order getListeners
		// returns them.
		EventListener[] listenerList = listeners.getListeners(UndoableEditListener.class);
		for (EventListener eventListener : listenerList) {
			((UndoableEditListener)eventListener).undoableEditHappened(event);
		}		
	}
	
	/**
	 * @return the resourcesAssignmentsLists
	 */
	public List<ResourceAssignments> getAssignments() {
		// Returns the field itself, so a caller's changes to it alter the rows without firing
		// table events.
		return resourcesAssignmentsLists;
	}

	
	/**
	 * Represents one row: a resource and its assignments across the model's tasks. The resource
	 * can be changed so that a resource-column edit can rebuild the row in place.
	 */
	public static class ResourceAssignments{
		private Resource resource;
		private List<Assignment> assignments;
		
		public ResourceAssignments(Resource resource) {
			this.resource = resource;
			this.assignments = new LinkedList<Assignment>();
		}
		
		public void addAssignment(Assignment assignment) {
			this.assignments.add(assignment);
		}
		
		public void removeAssignment(Assignment assignment) {
			this.assignments.remove(assignment);
		}

		/**
		 * @return the resource
		 */
		public Resource getResource() {
			return resource;
		}

		/**
		 * @param resource the resource to set
		 */
		public void setResource(Resource resource) {
			this.resource = resource;
		}
	
		/**
		 * @return the assignments
		 */
		public List<Assignment> getAssignments() {
			return assignments;
		}
	}
	
	private class TaskHandler extends TaskAdapter {
		/**
		 * Adds the assignment to its resource's row and refreshes that row. If the resource has no
		 * row yet, a row is appended, the model subscribes to the resource, and an insert is
		 * fired.
		 */
		public void assignmentAdded(TaskEvent event) {
						
			Assignment assignment = event.getAssignment();
			boolean founded = false;
			for (ResourceAssignments   resourceAssignments:    resourcesAssignmentsLists) {
				if(assignment.getResource().equals(resourceAssignments.getResource())) {
					founded = true;
					
					
					resourceAssignments.addAssignment(assignment);
					
					int index = resourcesAssignmentsLists.indexOf(resourceAssignments);
					
					fireTableRowsUpdated(index, index);
					
					break;
				}
			}
			
			if(!founded) {
				ResourceAssignments resourceAssignments = new ResourceAssignments(assignment.getResource());
				resourceAssignments.addAssignment(assignment);
				resourcesAssignmentsLists.add(resourceAssignments);	
				assignment.getResource().addResourceListener(resourceHandler);
				
				int index = resourcesAssignmentsLists.size()-1;
				
				fireTableRowsInserted(index, index);
			}
		}
		/**
		 * Removes the assignment from its row. The row index is taken before any removal, so the
		 * delete event names the row's old position. An emptied row is unsubscribed from its
		 * resource and deleted; otherwise it is refreshed.
		 */
		public void assignmentRemoved(TaskEvent event) {

			Assignment assignmentForRemove = event.getAssignment();
			
			for (ResourceAssignments   resourceAssignments:    resourcesAssignmentsLists) {
				if(assignmentForRemove.getResource().equals(resourceAssignments.getResource())) {
					resourceAssignments.removeAssignment(assignmentForRemove);
					
					int index = resourcesAssignmentsLists.indexOf(resourceAssignments);
					if(resourceAssignments.getAssignments().isEmpty()) {
						//remve resource assignements
						resourceAssignments.getResource().removeResourceListener(resourceHandler);
						resourcesAssignmentsLists.remove(resourceAssignments);
						fireTableRowsDeleted(index, index);
					}
					else {//leave rows and update
						fireTableRowsUpdated(index, index);
					}
					break;
				}
			}		
		}
		
		@Override
		public void dataChanged(TaskEvent event) {
			// Refreshes every resource row but not the add row.
			fireTableRowsUpdated(0, resourcesAssignmentsLists.size()-1);
		}
	}

	private class ResourceHandler extends ResourceAdapter {

		@Override
		public void dataChanged(ResourceEvent event) {
					
			// Refreshes the row whose resource equals the event source. If several rows match, the
			// last one wins; if none matches, row 0 is refreshed.
			Resource resource = (Resource) event.getSource();
			int cell = 0;
			for (ResourceAssignments   resourceAssignments:    resourcesAssignmentsLists) {
				if(resource.equals(resourceAssignments.getResource())) {
					cell = resourcesAssignmentsLists.indexOf(resourceAssignments);
				}
			}
				
			fireTableRowsUpdated(cell, cell);
		}
	}	
}
