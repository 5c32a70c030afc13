/*
 * Swing chooser filter that passes directories and files whose lowercased name ends with a dot
 * plus the old extension from Constants.
 */
package com.raltalin.jpm.fileFilter;

import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.filechooser.FileFilter;

/**
 * @see RecognizedOpenFileFilter
 */
public class XRPFileFilter extends FileFilter {
    public static final String EXTENSION = "." + Constants.getOldExt();

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION);
    }

    @Override
    public String getDescription() {
        final Object[] arguments = {Constants.getApplicationName()};
        // Only the application name is passed, as {0}; the suffix (*EXTENSION) follows the
        // formatted text.
        return MessageFormat.format(I18nTexts.I18N_RP.getString("file.type.XRPFiles"), arguments) + " (*" + EXTENSION
                + ")";
    }
}
