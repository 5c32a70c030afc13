/*
 * Decides whether the task under the mouse may become a successor of the task given to
 * setPredecessor. Anything that is not a Task is rejected. A task equal to the predecessor is
 * accepted; otherwise it is refused if the link would form a cycle, already exists, joins an
 * ancestor with its descendant, or if the session user may not change the task's schedule.
 */
package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.MouseHoover;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;

final class ValidSuccessorChecker implements ValidMouseLandDestination {

	/**
	 * Must be set before validMouseLandDestination is called, since the checks dereference it.
	 */
	private Task predecessor;

	@Override
	public boolean validMouseLandDestination(MouseHoover mouseHoover) {
		if (mouseHoover instanceof Task) {
			Task succesor = (Task) mouseHoover;
			User user = SessionManager.getInstance().getUser();
			boolean result = true;
			// Dropping back onto the predecessor itself counts as valid and skips every other
			// check.
			if(succesor.equals(predecessor)){
				result=true;
			}else if (TaskPlanner.circularCheckLinkBeforeAddingLink(predecessor, succesor) != null){
				result=false;
			} else if (TaskPlanner.areLinked(predecessor, succesor) != null){
				result=false;
			} else if ((predecessor.isAncestor(succesor) || succesor.isAncestor(predecessor))) {
				result=false;
			}else if(!Permission.canChangeTaskSchedule(user, succesor)){
				result=false;
			}
			return result;
		}
		return false;
	}

	public void setPredecessor(Task predecessor) {
		this.predecessor = predecessor;
	}

}
