/*
 * Subclasses supply filter, a boolean test applied to any single Object item.
 */
package com.raltalin.jpm.filter;

public abstract class TaskFilter extends AbstractFilter
{

	public abstract boolean filter(Object item);
}
