package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.filechooser.FileFilter;

/**
 * A <code>FileFilter</code> for XRP (RationalPlan XML) files
 * 
 */
public class XMLFileFilter extends FileFilter 
{
	public static final String EXTENSION = ".xrp";
	
	/**
	 * Tells whether or not the File passed in parameter should be shown in the dialog box
	 */
	public boolean accept(File f) 
	{		
		// The constant is ".xrp", not ".xml"; directories always pass and the match ignores case.
		return (f.isDirectory() || (f.getName().toLowerCase().endsWith(EXTENSION)));		
	}

	/**
	 * Returns the description of the File type that is selectable.
	 */
	public String getDescription() 
	{
		// The {0} placeholder in the resource text is filled with this name before the extension
		// is appended.
		Object args[]= {"RationalPlan"};
		String message = MessageFormat.format(I18nTexts.I18N_RP.getString("file.type.RPFiles"), args);
		return message + " (*"+EXTENSION+")";
	}

}
