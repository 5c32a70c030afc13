package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A <code>FileFilter</code> for XLS (Microsoft Excel) files
 * 
 */
public class XLSFileFilter extends FileFilter 
{
	public static final String EXTENSION = ".xls";
	
	/**
	 * Tells whether or not the File passed in parameter should be shown in the dialog box
	 */
	public boolean accept(File f) 
	{		
		// Directories always pass so the user can browse; the lowercase comparison makes
		// "Data.XLS" match.
		return (f.isDirectory() || (f.getName().toLowerCase().endsWith(EXTENSION)));		
	}

	/**
	 * Returns the description of the File type that is selectable.
	 */
	public String getDescription() 
	{
		return I18nTexts.I18N_RP.getString("file.type.excelFiles")+" (*"+EXTENSION+")"; 
	}

}
