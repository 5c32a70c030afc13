package com.raltalin.jpm.filter;

/**
 * Base type for filters that take a Task and set its filter flags.
 */
public abstract class TaskFilter implements Filter
{

	public abstract boolean filter(Object item);
}
