/*
 * Cell contract: an emptiness flag plus the raw value that sorting compares.
 */
package com.raltalin.jpm.ui.component.model.comparator;

import com.raltalin.jpm.core.IsEmpty;

public interface Value extends IsEmpty
{
	public Object getObjectValue();
}
