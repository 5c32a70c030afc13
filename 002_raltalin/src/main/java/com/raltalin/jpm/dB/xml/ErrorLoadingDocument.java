package com.raltalin.jpm.dB.xml;

/**
 * Class for error loading document.
 */
public class ErrorLoadingDocument extends Exception
{
    /**
     * Identificador de versión para la serialización de objetos.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Contructor method.
     * @param e error thownable.
     */
    public ErrorLoadingDocument(Throwable e)
    {
        // Wraps the cause so callers deal with one checked type.
        super(e);
    }
}
