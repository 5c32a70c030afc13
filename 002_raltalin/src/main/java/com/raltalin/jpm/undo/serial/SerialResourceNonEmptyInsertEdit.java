/*
 * Runs the inherited resource insert and, only if it succeeds, sets the resource's name from
 * resourceName when one is given; a failed result is returned untouched.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.undo.EditResult;

public class SerialResourceNonEmptyInsertEdit extends SerialResourceInsertEdit
{
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;

	public SerialResourceNonEmptyInsertEdit(Resource resource, int index, boolean fromPaste, String id)
	{
		super(resource, index, fromPaste, id);
	}

	public SerialResourceNonEmptyInsertEdit(long resourceUniqueId, String resourceName, boolean isHuman,
			boolean isMaterial, boolean isCost, boolean isFromPaste, int index, String id)
	{
		super(resourceUniqueId, resourceName, isHuman, isMaterial, isCost, isFromPaste, index, id);
	}

	@Override
	public EditResult execute(User user)
	{
		EditResult result = super.execute(user);
		// On failure, return before any rename so the resource is left as the failed insert left
		// it.
		if (!result.isSuccess())
		{
			return result;
		}

		// A null name keeps whatever name the resource already has.
		if (resourceName != null)
		{
			resource.setName(resourceName);
		}
		return result;
	}
}
