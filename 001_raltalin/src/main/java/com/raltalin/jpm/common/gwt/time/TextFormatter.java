package com.raltalin.jpm.common.gwt.time;

import java.util.Date;

/**
 * Aid to format date.
 * 
 */
public interface TextFormatter {

    /**
     * Returns formated date.
     *
     * @param date
     * @return
     */
    String getText(Date date);

    /**
     * Returns minimal width of format in charachts.
     *
     * @return
     */
    int getMinWidth();

    /**
     * Returns preffered width of format for gui.
     *
     * @return
     */
    int getPrefferedWidth();
}
