/*
 * Checked exception for an invalid repository, built empty or from another throwable's message.
 */
package com.raltalin.jpm.common.gwt.exception;

import java.io.Serializable;

public class InvalidRepositoryException extends Exception implements Serializable {

    
    private static final long serialVersionUID = 1L;

    public InvalidRepositoryException() {
        super();
    }

    public InvalidRepositoryException(Throwable e) {
        // Keeps only the cause's message text, not the cause itself.
        super("Invalid repository: " + e.getMessage());
    }
}
