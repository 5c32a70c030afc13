package com.raltalin.jpm.userInterface.swing;

import com.raltalin.jpm.common.gwt.userInterface.UserInterfaceSettings;
import com.raltalin.jpm.common.gwt.userInterface.UserInterfaceType;

import java.io.Serializable;

/**
 * Swing user interface settings
 */
public class SwingUserInterfaceSettings extends UserInterfaceSettings implements Serializable{

	private static final long	serialVersionUID	= 1L;
	private String dateFormat;

	/**
	 *Constructor 
	 */
	public SwingUserInterfaceSettings(){
		super(UserInterfaceType.SWING_INTERFACE);
		// This pattern is the default until a loaded file or the setter replaces it.
		dateFormat = "dd/MM/yyyy HH:mm:ss";
	}
	
	/**
	 * returns the date format used to parse the date in the plan
	 * @return the dateFormat
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	
	/**
	 * sets the date format used to parse the date in the plan
	 * @param dateFormat the dateFormat to set
	 */
	public void setDateFormat(String dateFormat) {
		// Null is accepted here; the loader then writes no date-format element for these settings.
		this.dateFormat = dateFormat;
	}
}
