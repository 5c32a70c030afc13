/*
 * Lists the two user-interface kinds, each paired with a fixed lowercase hyphenated name.
 */
package com.raltalin.jpm.common.gwt.userInterface;

import java.io.Serializable;

public enum UserInterfaceType implements Serializable {

	GWT_INTERFACE("gwt-interface"), SWING_INTERFACE("swing-interface");
	
	private String name;
	
	private UserInterfaceType(String name){
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
	
	
}
