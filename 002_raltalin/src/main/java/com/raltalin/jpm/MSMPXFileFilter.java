package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 
 * A <code>FileFilter</code> for MPX (Microsoft Project Exchange) files
 * 
 */
public class MSMPXFileFilter extends FileFilter 
{
	public static final String EXTENSION = ".mpx";
	
	/**
	 * Tells whether or not the File passed in parameter should be shown in the dialog box
	 */
	public boolean accept(File f) 
	{		
		// Directories always pass so the chooser can browse folders; matching ignores case, so
		// "Plan.MPX" is accepted.
		return (f.isDirectory() || (f.getName().toLowerCase().endsWith(EXTENSION)));		
	}

	/**
	 * Returns the description of the File type that is selectable.
	 */
	public String getDescription() 
	{
		// The same "file.type.MSFiles" text is used for every Microsoft format, so the extension
		// suffix is what tells them apart.
		return I18nTexts.I18N_RP.getString("file.type.MSFiles")+" (*"+EXTENSION+")"; 
	}

}
