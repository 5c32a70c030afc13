package com.raltalin.jpm.calendar;

/**
 * Exception thrown by calendar operations.
 */
public class CalendarException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    /**
     * No-message form; getMessage returns null.
     */
    public CalendarException()    //constructor
    {
        super();
    }

    /**
     * The message is returned by getMessage.
     */
    public CalendarException(String message)    //constructor
    {
        super(message);
    }
}
