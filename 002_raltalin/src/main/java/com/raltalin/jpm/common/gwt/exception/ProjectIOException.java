/*
 * Checked exception for project I/O failures, built empty, from a message, or wrapping a cause.
 */
package com.raltalin.jpm.common.gwt.exception;

public class ProjectIOException extends Exception {

    
    private static final long serialVersionUID = 1L;


    public ProjectIOException() {
        super();
    }

    public ProjectIOException(String msg) {
        super(msg);
    }


	/**
	 * Chosen over the Throwable overload for Exception arguments; both wrap the cause in the same
	 * way.
	 */
	public ProjectIOException(Exception e) {
        super(e);
    }

	public ProjectIOException(Throwable e) {
        super(e);
    }

}
