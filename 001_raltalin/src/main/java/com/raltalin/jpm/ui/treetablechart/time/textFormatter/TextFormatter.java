package com.raltalin.jpm.ui.treetablechart.time.textFormatter;

import com.raltalin.jpm.core.Task;

import java.util.Date;
import java.util.TimeZone;

/**
 * The interface for text formatter.
 */
public interface TextFormatter extends com.raltalin.jpm.common.gwt.time.TextFormatter{

    /**
     * Set the minimal width of the presentation area.
     * 
     * @param width
     *            the width
     */
    public void setMinWidth(int width);

    /**
     * Set the preffered width of the presentation
     * 
     * @param width
     *            the width
     */
    public void setPrefferedWidth(int width);

    /**
     * Returns the body, that is the text from the timestamp minus the first label. The body will be a string like
     * '23:31'.
     * 
     * @param date
     *            the timestamp
     * @param contextProject
     *            the context project
     * @return the body
     */
    public String getText(Date date, Task contextProject);

    /**
     * Returns the sample text, that occupies the given space
     * 
     * @return the sample
     */
    public String getSample();
    
    /**
     * Set the time zone for this text formatter
     */
    public void setTimeZone(TimeZone aTimezone);

}
