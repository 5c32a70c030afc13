/*
 * Swing chooser filter that passes directories and files whose lowercased name ends with the
 * multi-project extension, and describes itself with localized text.
 */
package com.raltalin.jpm.fileFilter;

import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.io.FileExtension;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.filechooser.FileFilter;

/**
 * @see RecognizedOpenFileFilter
 */
public class MRPFileFilter extends FileFilter {
    public static final String EXTENSION = FileExtension.MULTI_EXT.toString();

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION);
    }

    @Override
    public String getDescription() {
        final Object[] arguments = {Constants.getApplicationName(), Constants.getMulti()};
        // The pattern gets the application name as {0} and the multi label as {1}; the wildcard
        // suffix is added after formatting, so the text ends in (*EXTENSION).
        return MessageFormat.format(I18nTexts.I18N_RP.getString("file.type.MRPFiles"), arguments) + " (*" + EXTENSION
                + ")";
    }
}
