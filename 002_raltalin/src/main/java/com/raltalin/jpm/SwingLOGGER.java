/*
 * Sets the inherited logger to the one named after Main and attaches a file handler that appends
 * to a log file under the given root folder. It returns true on success and false when the log
 * file cannot be opened.
 */
package com.raltalin.jpm;

import com.raltalin.jpm.common.gwt.BuildFlags;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class SwingLOGGER extends LOGGER
{	
	private String rootPath;
	
	public SwingLOGGER(String rootPath)
	{this.rootPath = rootPath;}
	
	@Override
	public boolean setLogger()
	{
		logger = Logger.getLogger(Main.class.getName());
		try
		{
			// Only the root logger's existing handlers are limited to WARNING; the file handler
			// added below keeps its own level.
			Handler[] handlers = Logger.getLogger( "" ).getHandlers();
			for ( int index = 0; index < handlers.length; index ++ ) 
			{
				handlers[ index ].setLevel( Level.WARNING );
			}


			// rootPath is joined directly to "log", so it must end with a separator; a failed
			// mkdir surfaces as an IOException from FileHandler.
			File logPath  = new File(rootPath+"log");
			if(!logPath.exists())
			{
				logPath.mkdir();
			}
			String logFileName;
			if(BuildFlags.VIEWER)
				logFileName = "Viewer".toLowerCase(Locale.ENGLISH)+".log";
			else if(BuildFlags.MULTIPROJECT)
				logFileName = "Multi".toLowerCase(Locale.ENGLISH)+".log";
			else
				logFileName = "Single".toLowerCase(Locale.ENGLISH)+".log";
			// The second argument, true, appends to an existing log instead of truncating it.
			FileHandler fh = new FileHandler(logPath.getAbsolutePath()+System.getProperty("file.separator")+logFileName,true);
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);
			return true;
		}
		catch (IOException ioe)
		{
			// The logger stays assigned, but with no file handler, so this warning goes only to
			// the other handlers.
			ioe.printStackTrace();
			logger.warning("Unable to create the log file.");
			return false;
		}
	}
}
