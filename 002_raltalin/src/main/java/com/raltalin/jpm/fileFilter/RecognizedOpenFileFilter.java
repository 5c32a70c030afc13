/*
 * Swing chooser filter, also usable as a java.io FilenameFilter, that passes directories and each
 * file type the open dialog handles: the single and old extensions, .mpp, .mpt, .xml and .mpx,
 * plus the multi-project extension when BuildFlags.MULTIPROJECT is set. The constructor builds the
 * comma-separated extension text that getDescription shows.
 */
package com.raltalin.jpm.fileFilter;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and all file types the application can open.
 */
public class RecognizedOpenFileFilter extends FileFilter implements FilenameFilter {
    private HashSet extSet = new HashSet();
    private String extensions;

    /**
     * the constructor put together the file extensions
     */
    public RecognizedOpenFileFilter() {
        extSet.clear();
        // The multi-project extension comes first and only under the build flag, so the
        // description never lists a type that accept rejects.
        extensions =
                (BuildFlags.MULTIPROJECT ? MRPFileFilter.EXTENSION + "," : "") + SRPFileFilter.EXTENSION + "," +
                        XRPFileFilter.EXTENSION + ",";
        extensions += ".mpp" + ",";
        extensions += ".mpt" + ",";
        extensions += ".xml" + ",";
        extensions += ".mpx";

        final StringTokenizer tt = new StringTokenizer(extensions);

        while (tt.hasMoreTokens()) {
            this.extSet.add(tt.nextToken());
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        // Joins the directory and name into a File so both filter interfaces share one rule,
        // including the directory check.
        return this.accept(new File(dir, name));
    }

    @Override
    public boolean accept(File f) {
        if ((f.isDirectory()) || (f.getName().toLowerCase().endsWith(SRPFileFilter.EXTENSION)) ||
                (f.getName().toLowerCase().endsWith(XRPFileFilter.EXTENSION)) ||
                (f.getName().toLowerCase().endsWith(".mpp")) || (f.getName().toLowerCase().endsWith(".mpt")) ||
                (f.getName().toLowerCase().endsWith(".xml")) || (f.getName().toLowerCase().endsWith(".mpx"))) {
            return true;
        } else if (BuildFlags.MULTIPROJECT && f.getName().toLowerCase().endsWith(MRPFileFilter.EXTENSION)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getDescription() {
        return I18nTexts.I18N_RP.getString("file.type.allRecognizedFiles") + " (" + this.extensions + ")";
    }
}
