package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A <code>FileFilter</code> for MPT (Microsoft Project template) files
 * 
 */
public class MSMPTFileFilter extends FileFilter 
{

	public static final String EXTENSION = ".mpt";
	
	/**
	 * Tells whether or not the File passed in parameter should be shown in the dialog box
	 */
	public boolean accept(File f) 
	{		
		// Directories always pass so the user can navigate into them; the name is lowercased
		// first, so "PLAN.MPT" matches too.
		return (f.isDirectory() || (f.getName().toLowerCase().endsWith(EXTENSION)));		
	}

	/**
	 * Returns the description of the File type that is selectable.
	 */
	public String getDescription() 
	{
		// The description shares the "file.type.MSFiles" key with the other Microsoft filters and
		// differs only in the appended extension.
		return I18nTexts.I18N_RP.getString("file.type.MSFiles")+" (*"+EXTENSION+")"; 
	}

}
