package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A <code>FileFilter</code> for Microsoft Project XML files
 * 
 */
public class MSXMLFileFilter extends FileFilter 
{
	public static final String EXTENSION = ".xml";
	
	/**
	 * Tells whether or not the File passed in parameter should be shown in the dialog box
	 */
	public boolean accept(File f) 
	{		
		// Any name ending in ".xml" passes, case-insensitively, whatever its content; directories
		// always pass for navigation.
		return (f.isDirectory() || (f.getName().toLowerCase().endsWith(EXTENSION)));		
	}

	/**
	 * Returns the description of the File type that is selectable.
	 */
	public String getDescription() 
	{
		// The label reuses the "file.type.MSFiles" key, so only the appended extension
		// distinguishes it from the other Microsoft filters.
		return I18nTexts.I18N_RP.getString("file.type.MSFiles")+" (*"+EXTENSION+")"; 
	}

}
