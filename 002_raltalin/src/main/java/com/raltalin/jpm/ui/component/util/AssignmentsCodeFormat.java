/*
 * Shows an assignment as its resource's code, and parses text back by looking it up as a resource
 * code in the task's company. A match is wrapped in a new assignment with a fresh id.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.Resource;

import java.text.ParsePosition;

import javax.swing.JOptionPane;

public class AssignmentsCodeFormat extends AssignmentsFormat {

	private static final long	serialVersionUID	= 1L;

	protected String getValue(Assignment assignment) {
		return assignment.getResource().getCode();
	}

	protected Assignment parseAssignment(String source, int beginIndex, ParsePosition pos) {
		Resource resource = task.getCompany().getResourceForCode(source);
		if (resource == null) {
			// An unknown code flags beginIndex, the piece's offset in the whole input, as the
			// error position and yields null.
			pos.setErrorIndex(beginIndex);
			return null;
		}
		Assignment assignment = createAssignment(resource);
		return assignment;
	}

	protected Assignment createAssignment(Resource resource) {
		try {
			Assignment assignment = new Assignment(task.getCompany().getIdGenerator().getNewId(), task, resource);
			return assignment;
		} catch (InvalidOperationException e) {
			LOGGER.logException(e.getMessage(), e);
			JOptionPane.showMessageDialog(SwingCommon.getApplication(), e.getMessage(), e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

}
