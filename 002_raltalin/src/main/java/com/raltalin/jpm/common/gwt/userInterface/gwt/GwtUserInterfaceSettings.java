/*
 * Settings for the GWT interface, which fix the kind to GWT_INTERFACE and carry a replaceable date
 * format string.
 */
package com.raltalin.jpm.common.gwt.userInterface.gwt;

import com.raltalin.jpm.common.gwt.userInterface.UserInterfaceSettings;
import com.raltalin.jpm.common.gwt.userInterface.UserInterfaceType;

import java.io.Serializable;

public class GwtUserInterfaceSettings extends UserInterfaceSettings implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Default pattern is day-first with 24-hour time, kept until setDateFormat replaces it.
	 */
	private String dateFormat = "dd/MM/yyyy HH:mm:ss";
	
	public GwtUserInterfaceSettings(){
		super(UserInterfaceType.GWT_INTERFACE);
	}
	
	public String getDateFormat(){
		return dateFormat;
	}
	
	/**
	 * Stores any string, null included, without checking it.
	 */
	public void setDateFormat(String dateFormat){
		this.dateFormat = dateFormat;
	}

}
