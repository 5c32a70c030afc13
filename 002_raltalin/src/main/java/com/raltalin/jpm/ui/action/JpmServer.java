package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.undo.FailedSerializableEdit;

import java.util.List;
import java.util.Vector;

import javax.swing.undo.UndoableEdit;

/**
 * Interface for the Server class
 */

public interface JpmServer
{

    /**
     * @return the uncompressed Company data
     */
    public Company getCompany();

    /**
     * Convert the Company instance of the server Company into a 
     * byte[] and returns it.
     */
    public byte[] getCompressedCompany();

    /**
     * Sets the changes passed into the Company Document. 
     * 
     * @param edits
     *            the list of changes
     */
    public Vector<FailedSerializableEdit> setChanges(final List<UndoableEdit> edits);

}
