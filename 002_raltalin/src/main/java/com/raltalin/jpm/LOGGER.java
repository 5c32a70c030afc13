/*
 * Static logging facade over one java.util.logging Logger held in a protected field. That field is
 * never assigned in this class, since setLogger is left abstract. Every helper except
 * getExceptionStack therefore needs it set first, or it throws NullPointerException.
 */
package com.raltalin.jpm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Logger;

public abstract class LOGGER
{
	protected static Logger logger;

	public abstract boolean setLogger();

	public static Logger getLogger()
	{
		return logger;
	}

	/**
	 * Provides the stack trace of the exception
	 */
	public static String getExceptionStack(Throwable t)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		t.printStackTrace(ps);
		ps.flush();
		return bos.toString();
	}
	
	public static void logException(String preMsg, Throwable t)
	{
		// The prefix and the stack trace are joined with " ; " into a single severe record.
		logger.severe(preMsg + " ; " + getExceptionStack(t));
	}
	
	public static void log(String msg)
	{
		// Prefixed with the current thread's toString.
		logger.info(Thread.currentThread() + ": " + msg);
	}
	
	public static void severe(String msg)
	{
		logger.severe(msg);
	}
	
	public static void warning(String msg)
	{
		logger.warning(msg);
	}
	
	public static void info(String msg)
	{
		logger.info(msg);
	}
	
	public static void fine(String msg)
	{
		logger.fine(msg);
	}
}
