/*
 * Swing file-chooser filter that shows directories and .mpt files, with a localized description
 * naming the pattern.
 */
package com.raltalin.jpm.fileFilter;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MSMPTFileFilter extends FileFilter {

    public static final String EXTENSION = ".mpt";

    @Override
    public boolean accept(File f) {
        // Case-insensitive suffix check: "Template.MPT" is accepted, and every directory is kept
        // visible for navigation.
        if (f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION)) {
            return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        // Shares its label key with the other MS filters, so only the appended " (*.mpt)" tells
        // them apart.
        return I18nTexts.I18N_RP.getString("file.type.MSFiles") + " (*" + EXTENSION + ")";
    }

}
