/*
 * Serializable base for interface settings that records which user-interface kind they describe.
 */
package com.raltalin.jpm.common.gwt.userInterface;

import java.io.Serializable;

public class UserInterfaceSettings implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private UserInterfaceType interfaceType;
	
	/**
	 * Protected, so only subclasses pick the kind; with no setter, it stays fixed after
	 * construction.
	 */
	protected UserInterfaceSettings(UserInterfaceType interfaceType){
		this.interfaceType = interfaceType;
	}
	
	public UserInterfaceType getInterfaceType(){
		return interfaceType;
	}
	
}
