/*
 * Chooser filter that accepts every directory, so the user can navigate, and any file whose name
 * ends in .mpp in any letter case.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MSMPPFileFilter extends FileFilter
{
	final public static String EXTENSION = ".mpp";

	@Override
	public boolean accept(File file)
	{
		return file.isDirectory() ? true : file.getName().toLowerCase().endsWith(EXTENSION);
	}

	@Override
	public String getDescription()
	{
		return I18nTexts.I18N_RP.getString("file.type.MSFiles") + " (*" + EXTENSION + ")";
	}
}
