package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * serializable edit for moving tasks
 */
public class SerialTaskMoveSerializableEdit implements SerializableEdit{

	private static final long serialVersionUID = 1L;
	
	protected int minorVersionId = 1;
	
	private Task oldParent;
	private long oldParentId;
	
	private Task newParent;
	private long newParentId;

	private Task child;
	private long childId;
	
	private int index;
	
	private String id;
	
	private final String actionId = "TaskMoveSerializableEdit";
	
	private boolean canAdd = false;
	
	/**
	 * constructor for the edit object
	 * 
	 * @param child the child to be moved
	 * @param oldParent the parent
	 * @param newParent the new parent for <code>child</code>
	 * @param index the new index in <code>newParent</code>
	 * @param id the id of the action
	 */
	public SerialTaskMoveSerializableEdit(Task child,
								Task oldParent,
								Task newParent,
								int index,
								String id){
		this.oldParent = oldParent;
		this.oldParentId = oldParent.getUniqueId();
		this.newParent = newParent;
		this.newParentId = newParent.getUniqueId();
		this.child = child;
		this.childId = child.getUniqueId();
		this.index = index;
		this.id = id;
	}

	/**
	 * constructor from unique ids; the objects are resolved in <code>deserialize</code>
	 * 
	 * @param childUniqueId unique id of the child to be moved
	 * @param oldParentUniqueId unique id of the parent
	 * @param newParentUniqueId unique id of the new parent for the child
	 * @param index the new index in the new parent
	 * @param id the id of the action
	 */
	public SerialTaskMoveSerializableEdit(Long childUniqueId,
								Long oldParentUniqueId,
								Long newParentUniqueId,
								Long index,
								String id){
		this.index = index.intValue();
		this.oldParentId = oldParentUniqueId;
		this.newParentId = newParentUniqueId;
		this.childId = childUniqueId;
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize() {
		// Drops the object references so only the unique ids remain; deserialize must run before
		// execute to resolve them again.
		this.oldParent = null;
		this.newParent = null;
		this.child = null;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserializeExecute(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> equivalenceMap, UniqueIdContainer newObjectsContainer, User user) {
		// Resolution must come first: execute reads the Task fields and the canAdd flag that
		// deserialize sets.
		deserialize(company, equivalenceMap, newObjectsContainer, user);
		return execute(user);
	}
	
	/**
	 * puts back the object tree of the edit
	 * 
	 * @param company the destination company to which the data are restored
	 * @param equivalenceMap the table which contains the already resurected objects 
	 * matching from their old unique id to the new objects created for the 
	 * destination company  
	 * @param newObjectsContainer container for newly created objects from this edit 
	 * @param user credentials of the composing the action 
	 */
	public void deserialize
						(Company company,
						 HashMap<Long, UniqueId> equivalenceMap,
						 UniqueIdContainer newObjectsContainer,
						 User user){
		// process old parent
		this.oldParent = (Task)
								equivalenceMap.get(this.oldParentId);
		// Objects restored earlier in the same replay take precedence; only ids not in the map are
		// looked up in the destination company.
		if(this.oldParent == null){
			this.oldParent = company.getTaskForUniqueId(
									this.oldParentId);
		}
		// process new parent
		this.newParent = (Task)
								equivalenceMap.get(this.newParentId);
		if(this.newParent == null){
			this.newParent = company.getTaskForUniqueId(
									this.newParentId);
		}
		// process child
		this.child = (Task)
								equivalenceMap.get(this.childId);
		if(this.child == null){
			this.child = company.getTaskForUniqueId(
									this.childId);
		}
		// The map is updated and permission checked only when all three tasks resolved; otherwise
		// canAdd keeps its earlier value and execute reports InvalidObject.
		if(this.oldParent != null &&
			this.newParent != null &&
			this.child != null) {
			// add objects into the equivalence map
			equivalenceMap.put(this.oldParentId, this.oldParent);
			equivalenceMap.put(this.newParentId, this.newParent);
			equivalenceMap.put(this.childId, this.child);			
			// check privileges
			canAdd = Permission.canChangeProjectStruct(user, newParent);
		}
	}

	
	/**
	 * executes the action and returns the result
	 * 
	 * @param user credentials of the composing the action
	 * @return the result of the execution
	 */
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		// A null failed-edit list marks success; the finally block relies on this to choose
		// between the success and failure log text.
		result.setFailedEdits(null);
		result.setSuccess(true);
		try{
			Object[] actionDetailsParams = new Object[]{
					this.oldParentId,
					this.newParentId,
					this.childId
			};
			// Unresolved objects are reported before permissions, so a missing task always yields
			// InvalidObject even when the user also lacks rights.
			if(this.oldParent == null ||
				this.newParent == null ||
				this.child == null) {
				result.setSuccess(false);
				result.addFailedEdit(
						new FailedSerializableEdit(
								this.getClass().getName(),
								this.actionId,
								"InvalidObject",
								actionDetailsParams));
				return result;
			}
			if(! canAdd) {
				result.setSuccess(false);
				result.addFailedEdit(
						new FailedSerializableEdit(
								this.getClass().getName(),
								this.actionId,
								"PermisionDenied",
								actionDetailsParams));
				return result;
			}
			try {
				// The old parent is not passed here; the move takes only the destination, the
				// child and the index within the destination's children.
				TaskPlanner.moveTask(this.newParent, this.child, this.index);
			} catch (CircularRelationshipException ioe) {
				result.addFailedEdit(
						new FailedSerializableEdit(
								this.getClass().getName(),
								this.actionId,
								"NotAllowed",
								new Object[]{ioe.getMessage()}));
				result.setSuccess(false);
				LOGGER.logException("Error:", ioe);
			}
			return result;
		} finally{
			// Runs on every return path, so each attempt is logged once; only the first failure
			// reason is reported.
			String failureReason = null;
			if(result.getFailedEdits() != null) {
				failureReason = ((FailedSerializableEdit)result
												.getFailedEdits().get(0))
													.getFailureReasonId();
			}
			String logMessage = "Action: " + this.id + "; " +
								this.getClass().getName() + "; " +
								"old parent: " + this.oldParentId + "; " +
								"new parent: " + this.newParentId + "; " +
								"child: " + this.childId +
								(failureReason == null ?
										"; success " : 
										"; failure code: " + failureReason);
			LOGGER.log(logMessage);
		}
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#getEditId()
	 */
	public String getEditId() {
		return this.id;
	}
	
}
