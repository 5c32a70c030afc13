package com.raltalin.jpm.dB.xml;

/**
 * Class for error saving document.
 */
public class ErrorSavingDocument extends Exception
{

    /**
     * Identificador de versión para la serialización de objetos.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Contructor method.
     * @param e error thownable.
     */
    public ErrorSavingDocument(Throwable e)
    {
        // Wraps the cause so callers deal with one checked type.
        super(e);
    }
}
