package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A <code>FileFilter</code> for PDF files
 * 
 */
public class PDFFileFilter extends FileFilter 
{
	public static final String EXTENSION = ".pdf";
	
	/**
	 * Tells whether or not the File passed in parameter should be shown in the dialog box
	 */
	public boolean accept(File f) 
	{		
		// Directories always pass so the user can descend into folders; lowercasing makes
		// "REPORT.PDF" match.
		return (f.isDirectory() || (f.getName().toLowerCase().endsWith(EXTENSION)));		
	}

	/**
	 * Returns the description of the File type that is selectable.
	 */
	public String getDescription() 
	{
		// The result is the localized text followed by the pattern, for example "<text> (*.pdf)".
		return I18nTexts.I18N_RP.getString("file.type.adobeFiles")+" (*"+EXTENSION+")"; 
	}

}
