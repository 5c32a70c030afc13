/*
 * Adds a user comment to a task in a form that can be stored and replayed. The edit keeps the
 * comment id, text and target id. deserialize finds the target and, when the user may change that
 * task's notes, builds or reuses the comment and registers it as a new object. execute then checks
 * permission again and attaches the comment. A Task target and permission are both needed for
 * anything to change.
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

public class SerialCommentInsertEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;
	
	private long uniqueId;
	private UniqueId target;
	private Long targetUniqueId;
	private UserComment comment;
	private String text;
	private String id;
	
	  /**
	   * The Long id is unboxed when passed to init, so a null id throws NullPointerException
	   * before the zero check.
	   */
	  public SerialCommentInsertEdit(Long commentUniqueId, String text, Long targetUniqueId, String id) {
	  	init(commentUniqueId, text, targetUniqueId, id);
	  }

	  private void init(long commentUniqueId, String text, Long targetUniqueId, String id) {
	  	// Zero is refused as a comment id; for example, new SerialCommentInsertEdit(0L, "x", 5L,
	  	// "a") throws at construction.
	  	if(commentUniqueId == 0) {
	  		throw new RuntimeException("Invalid Id ... ");
	  	}
	  	
	    this.uniqueId = commentUniqueId;
	  	this.targetUniqueId = targetUniqueId;
	  	this.text = text;
	  	this.id = id;
	  }
	  
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize() {
		// The target reference is dropped. A comment built earlier is replaced by the result of
		// clone(null, false), and the next deserialize reuses it instead of creating a new one.
		target = null;
		if (comment != null) {
			comment = (UserComment) comment.clone(null, false);
		}
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserializeExecute(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> helperIdsToObjects, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, helperIdsToObjects, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> helperIdsToObjects, UniqueIdContainer newObjectsContainer, User user) {

 		// The helper map is checked first; the company is queried only when the target id is
 		// absent there.
 		target = helperIdsToObjects.get(targetUniqueId);
 		if(target == null) {
	 		target = company.getTaskForUniqueId(targetUniqueId); //if the target is not in the helper list get it from company 
 		}
 		if(target != null) {
	 		helperIdsToObjects.put(targetUniqueId, target);//insert into helper list
	 	 	// The comment is built and registered only for a Task target the user may annotate.
	 	 	// Otherwise comment stays as it was and execute decides the outcome.
	 	 	if(target instanceof Task && Permission.canChangeTaskNotes(user, (Task)target)) {
	 	 		if(comment == null) {
	 	 			// The comment takes the stored id and text, the replaying user's id and name,
	 	 			// and System.currentTimeMillis(). Author and time therefore reflect the
	 	 			// replay, not the original action.
	 	 			comment = new UserComment(uniqueId, user.getUniqueId(), user.getCompleteName(), text, System.currentTimeMillis());
	 				newObjectsContainer.addClientIdElement(comment, helperIdsToObjects);//create a new comment and add it in to helper list. new objects set
	 	 		} else {
 	 		  	// An existing comment is registered again rather than rebuilt, so it keeps its
 	 		  	// earlier author and time.
 	 		  	newObjectsContainer.addClientIdElement(comment, helperIdsToObjects);//comment was created previously
			}
	 		  			
	 		}
	 	}
	}
	
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (target == null) {
			result.setSuccess(false);
			return result;
		}

 		if (target instanceof Task) {
 			Task task = (Task) target;
 			// Permission is checked again here because execute can be called on its own after
 			// deserialize.
 			if (!Permission.canChangeTaskNotes(user, task)) {
 				result.setSuccess(false);
 				return result;
 			}
 			// A non-Task target falls through to success without adding anything.
 			task.addComment(comment, true);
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
