/*
 * Swing chooser filter that passes directories and .png files and labels them with a localized
 * description.
 */
package com.raltalin.jpm.fileFilter;

import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.filechooser.FileFilter;

public class PNGFileFilter extends FileFilter {
    public static final String EXTENSION = ".png";

    @Override
    public boolean accept(File f) {
        // Lowercasing the name first lets Logo.PNG match the lowercase constant.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION);
    }

    @Override
    public String getDescription() {
        final Object[] arguments = {Constants.getApplicationName()};
        // The application name fills {0}, and the result ends with (*.png).
        return MessageFormat.format(I18nTexts.I18N_RP.getString("file.type.PNGFiles"), arguments) + " (*" + EXTENSION
                + ")";
    }
}
