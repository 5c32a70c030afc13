/*
 * Swing file-chooser filter that shows directories and .pdf files, described by a localized label
 * plus the pattern.
 */
package com.raltalin.jpm.fileFilter;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filefilter for PDF files
 */
public class PDFFileFilter extends FileFilter {

    public static final String EXTENSION = ".pdf";

    @Override
    public boolean accept(File f) {
        // Matching is case-insensitive on the file name only, so "Report.PDF" is accepted, and
        // directories are accepted for browsing.
        if (f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION)) {
            return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        // Produces the localized label for this type followed by " (*.pdf)".
        return I18nTexts.I18N_RP.getString("file.type.adobeFiles") + " (*" + EXTENSION + ")";
    }

}
