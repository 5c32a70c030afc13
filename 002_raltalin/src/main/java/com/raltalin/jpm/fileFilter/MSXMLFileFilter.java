/*
 * Swing file-chooser filter that accepts directories and any file ending in .xml, regardless of
 * content.
 */
package com.raltalin.jpm.fileFilter;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MSXMLFileFilter extends FileFilter {

    public static final String EXTENSION = ".xml";

    @Override
    public boolean accept(File f) {
        // Only the name is checked, so any .xml file passes, whatever its content, as does "A.XML"
        // because of the lowercasing.
        if (f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION)) {
            return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        // Uses the same localized label as the other MS filters, followed by " (*.xml)".
        return I18nTexts.I18N_RP.getString("file.type.MSFiles") + " (*" + EXTENSION + ")";
    }

}
