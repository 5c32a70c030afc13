package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.filechooser.FileFilter;

/**
 * A <code>FileFilter</code> for PNG (Portable Network Graphics) files
 * 
 */
public class PNGFileFilter extends FileFilter 
{

	public static final String EXTENSION = ".png";
	
	/**
	 * Tells whether or not the File passed in parameter should be shown in the dialog box
	 */
	public boolean accept(File f) 
	{		
		// Directories always pass for navigation; the lowercase comparison makes "Chart.PNG" match
		// as well.
		return (f.isDirectory() || (f.getName().toLowerCase().endsWith(EXTENSION)));		
	}

	/**
	 * Returns the description of the File type that is selectable.
	 */
	public String getDescription() 
	{
		// The resource text is a MessageFormat pattern, and this name fills its {0} placeholder.
		Object args[]= {"RationalPlan"};
		String message = MessageFormat.format(I18nTexts.I18N_RP.getString("file.type.PNGFiles"), args); 
		return  message + " (*"+EXTENSION+")";
	}

}
