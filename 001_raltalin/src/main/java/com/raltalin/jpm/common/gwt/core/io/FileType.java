package com.raltalin.jpm.common.gwt.core.io;

/**
 * Enumeration of file types.
 */

public enum FileType {


    /**
     * Settings
     */
    SETTINGS(".settings"),
    /**
     * XRP
     */
    XRP(".xrp"),
    /**
     * SRP
     */
    SRP(".srp"),
    /**
     * MRP
     */
    MRP(".mrp"), 
    /**
     * RRP
     */
    RRP(".rrp"),    
    
    /**
     * MS Project XML
     */
    MSPROJECT_XML(".xml"),
    /**
     * MS Project binary file
     */
    MSPROJECT_MPP(".mpp"),
    /**
     * MS Project template file
     */
    MSPROJECT_MPT(".mpt"),
    /**
     * MS Project MPX file
     */
    MSPROJECT_MPX(".mpx"),
    /**
     * Excel file
     */
    XLS(".xls"),

    /**
     * UNKNOWN has an empty extension, so fromString("") returns UNKNOWN rather than null.
     */
    UNKNOWN(""), 
    /**
     * Portable Document Format
     */
    PDF(".pdf"),
    /**
     * PNG image format
     */
    PNG(".png");

    private String extension;

    private FileType(String extension) {
        this.extension = extension;
    }

    /**
     * Returns the extension with its leading dot, not the constant name, so toString() output for
     * PDF is ".pdf".
     */
    public String toString() {
        return extension;
    }

    /**
     * Returns the file type with the given extension, ignoring case, or null.
     */
    public static FileType fromString(String text) {
        // A null text returns null; an unmatched extension also returns null, never UNKNOWN unless
        // the text is empty.
        if (text != null) {
            for (FileType fileType : FileType.values()) {
                // The comparison ignores case and expects the leading dot, so ".PDF" matches PDF
                // but "pdf" matches nothing.
                if (text.equalsIgnoreCase(fileType.extension)) {
                    return fileType;
                }
            }
        }
        return null;
    }
}
