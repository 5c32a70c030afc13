package com.raltalin.jpm.common.gwt;

/**
 * Marker interface used to show that transferred serial edits are core edit of some type
 * 
 *
 */
public interface CoreEdit
{

}
