package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A <code>FileFilter</code> that provides the accepted files extension name for import
 * 
 */
public class RecognizedOpenFileFilter extends FileFilter 
{
	/**
	 * Tells whether or not the File passed in parameter should be shown in the dialog box
	 */
	public boolean accept(File f) 
	{		
		// Keep this list in step with getDescription so the label names every accepted extension.
		// ".mpp" is a literal here, with no constant of its own.
		return (	f.isDirectory() || 
					(f.getName().toLowerCase().endsWith(XMLFileFilter.EXTENSION)) || 
					(f.getName().toLowerCase().endsWith(".mpp")) ||
					(f.getName().toLowerCase().endsWith(MSMPTFileFilter.EXTENSION)) ||
					(f.getName().toLowerCase().endsWith(MSXMLFileFilter.EXTENSION)) ||
					(f.getName().toLowerCase().endsWith(MSMPXFileFilter.EXTENSION))
				);
	}

	/**
	 * Returns the description of the File type that is selectable.
	 */
	public String getDescription() 
	{
		// The label lists every extension accepted above, in the same order, for example "<text>
		// (*.xrp, .mpp, .mpt, .xml, .mpx)".
		return I18nTexts.I18N_RP.getString("file.type.allRecognizedFiles") + " (*"+
		XMLFileFilter.EXTENSION+", "+
		".mpp"+", "+
		MSMPTFileFilter.EXTENSION+", "+
		MSXMLFileFilter.EXTENSION+", "+
		MSMPXFileFilter.EXTENSION+")"; 
	}

}
