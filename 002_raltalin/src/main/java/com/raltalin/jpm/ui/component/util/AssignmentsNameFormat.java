/*
 * Shows an assignment as its resource's name. Parsing tries the text as a resource name in the
 * task's company and falls back to a resource code. The match is wrapped in a new assignment
 * carrying a fresh id from the company's generator.
 */
package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.Resource;

import java.text.ParsePosition;

import javax.swing.JOptionPane;

public class AssignmentsNameFormat extends AssignmentsFormat {

	private static final long	serialVersionUID	= 1L;

	protected String getValue(Assignment assignment) {
		return assignment.getResource().getName();
	}

	protected Assignment parseAssignment(String source, int beginIndex, ParsePosition pos) {
		// Name lookup comes first, so text that is one resource's name and another resource's code
		// picks the named resource.
		Resource resource = task.getCompany().getResourceForName(source);
		if (resource == null) {
			resource = task.getCompany().getResourceForCode(source);
			if (resource == null) {
				// Neither lookup matched, so the piece's start offset is flagged as the error
				// position.
				pos.setErrorIndex(beginIndex);
				return null;
			} else {
				Assignment assignment = createAssignment(resource);
				return assignment;
			}
		} else {
			Assignment assignment = createAssignment(resource);
			return assignment;
		}
	}

	protected Assignment createAssignment(Resource resource) {
		try {
			Assignment assignment = new Assignment(task.getCompany().getIdGenerator().getNewId(), task, resource);
			return assignment;
		} catch (InvalidOperationException e) {
			// On rejection the error is logged and shown in a dialog, and null is returned.
			LOGGER.logException(e.getMessage(), e);
			JOptionPane.showMessageDialog(SwingCommon.getApplication(), e.getMessage(), e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}

}
