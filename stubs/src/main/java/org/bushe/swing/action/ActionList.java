// Stand-in for org.bushe.swing.action.ActionList of the bushe swing action framework (not served by any registry).
package org.bushe.swing.action;

import java.util.ArrayList;

import javax.swing.Action;

/**
 * A list of actions; a null entry stands for a separator.
 */
public class ActionList extends ArrayList<Action> {
	private static final long serialVersionUID = 1L;

	/** Enables or disables every action of the list. */
	public void setEnabled(boolean enabled) {
		for (Action a : this)
			if (a != null)
				a.setEnabled(enabled);
	}
}
