package com.raltalin.jpm.core;

/**
 * Represents an attempt to do something that is not valid at the moment.
 *
 */

public class InvalidOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Public constructor.
     *
     * Constructs an instance of InvalidOperationException.
     *
     * @param error
     *            - A String indicating the cause of the exception.
     */

    public InvalidOperationException(String error) {

        super(error);

    }

}
