/*
 * Pairs a cell value with the item that decides whether the cell counts as empty, letting sorting
 * treat emptiness apart from the value.
 */
package com.raltalin.jpm.ui.component.model.comparator;

import com.raltalin.jpm.core.IsEmpty;

public class ItemWhichCanBeEmpty implements Value
{
	private IsEmpty item;
	private Object value;

	public ItemWhichCanBeEmpty(IsEmpty item, Object value)
	{
		this.item = item;
		this.value = value;
	}

	public boolean isEmpty()
	{
		return item.isEmpty();
	}

	public Object getObjectValue()
	{
		return value;
	}

	public String toString()
	{
		// An empty item shows no text even when it holds a value.
		if (item.isEmpty())
			return null;
		else if (value == null)
			return null;
		else
			return value.toString();
	}
}
