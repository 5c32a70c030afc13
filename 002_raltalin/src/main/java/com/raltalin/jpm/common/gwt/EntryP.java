package com.raltalin.jpm.common.gwt;

/**
 * Module entry point with nothing to do at load.
 */
public class EntryP {
	
	public EntryP(){
	
	}
	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
	}
}
