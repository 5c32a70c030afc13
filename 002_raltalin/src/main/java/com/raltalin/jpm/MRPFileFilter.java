/*
 * Lets a Swing file chooser show directories and files whose names end in .mrp in any letter case,
 * and labels the filter with a localized text followed by (*.mrp).
 */
package com.raltalin.jpm;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.filechooser.FileFilter;

public class MRPFileFilter extends FileFilter {

	public static final String EXTENSION = ".mrp";

	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			return true;
		}

		// Lowercasing the name first means PLAN.MRP matches as well.
		if (!file.getName().toLowerCase().endsWith(EXTENSION)) {
			return false;
		}

		return true;
	}

	// The description of this filter
	@Override
	public String getDescription() {
		final Object[] params = {"RationalPlan" , "Multi"};
		return MessageFormat.format(I18nTexts.I18N_RP.getString("file.type.MRPFiles"), //$NON-NLS-1$
				params) + " (*"+ EXTENSION +")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
