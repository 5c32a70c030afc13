/*
 * Deletes a user comment from its task in a form that can be stored and replayed. Only the
 * comment's unique id and the edit id are kept across serialize. deserialize resolves the live
 * comment and its target, and execute then removes it. deserializeExecute runs the two in that
 * order. Without deserialize, execute sees no target and fails.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.UserComment;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialCommentDeleteEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;
	
	private long commentUniqueId;
	private UserComment comment;
	private Object target;
	private long taskUniqueId;
	private String id;
	
	  public SerialCommentDeleteEdit(long commentUniqueId, String id) {
	  	init(commentUniqueId, id);
	  }

	  private void init(long commentUniqueId, String id) {
	    this.commentUniqueId = commentUniqueId;
	  	this.id = id;
	  }
	  
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize() {
		// Dropping both live references leaves just the ids, so deserialize must run again before
		// execute can do anything.
		comment = null;
		target = null;
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserializeExecute(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> helperIdsToObjects, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, helperIdsToObjects, newObjectsContainer, user);
		return execute(user);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> helperIdsToObjects, UniqueIdContainer newObjectsContainer, User user) {
		// An object already in the shared helper map wins over the company lookup, which is only
		// consulted on a miss.
		comment = (UserComment)helperIdsToObjects.get(commentUniqueId);
 		if(comment == null) {
 			comment = company.getCommentForUniqueId(commentUniqueId);
 		}
		if(comment != null) {
	 		// The resolved comment is stored under its id so later lookups through the same map
	 		// find it without asking the company. When the comment is not found, target is left
	 		// unchanged.
	 		helperIdsToObjects.put(commentUniqueId, comment);
			target = comment.getTarget();
	 	}
	}
	
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		// With no target there is nothing to remove from, so the edit reports failure and changes
		// nothing.
		if (target == null) {
			result.setSuccess(false);
			return result;
		}

 		// A target that is not a Task is skipped, and the result still reports success.
 		if (target instanceof Task) {
 			Task task = (Task) target;
 			if (comment != null) {
 				if (!Permission.canChangeTaskNotes(user, task)) {
 					result.setSuccess(false);
 					return result;
 				}
				// Removal is by position: the comment's current index in the task is looked up and
				// that slot removed.
				task.removeCommentAt(task.getCommentIndex(comment));
 			}
 		} 		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#getEditId()
	 */
	public String getEditId() {
		return id;
	}

}
