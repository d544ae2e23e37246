package com.pelrifen.util;

import decodes.util.CmdLineArgs;

import ilex.util.FileLogger;
import ilex.util.Logger;
import ilex.util.StderrLogger;

import java.io.IOException;

/**
The default CmdLineArgs class is fine for most applications. In some new
ones, however, there's a need to easily parse logging and trace level
settings. Those are included here.
*/
public class DcsCmdLineArgs extends CmdLineArgs
{
	private String progname;

	/**
	  Constructs CmdLineArgs, adds -l logfile.
	  @param progname program name for logging
	 */
	public DcsCmdLineArgs(String progname)
	{
		// The default log file name is progname plus ".log".
		super(true, progname+".log");
		this.progname = progname;
	}

	public int getDebugLevel()
	{
		return super.getDebugLevel();
	}

	public String getLogFile()
	{
		return super.getLogFile();
	}

	/** Overridden to set the default logger. */
	@Override
	public void parseArgs(String argv[])
	{
		// Parsing must come first so the log file and debug level read below are set.
		super.parseArgs(argv);
		
		// Must set the default logger per application settings.
		// After this is done, intialization can fail & can print a log msg.
		String fn = getLogFile();
		// An empty or absent file name sends log output to stderr.
		if (fn == null || fn.length() <= 0)
			Logger.setLogger(new StderrLogger(progname));
		else
		{
			try { Logger.setLogger(new FileLogger(progname, fn)); }
			catch(IOException e)
			{
				System.err.println("Cannot open log file '" + fn + "': " + e);
				// A log file that cannot be opened ends the process with status 1 before any
				// startup work.
				System.exit(1);
			}
		}
		int dl = getDebugLevel();
		// Levels 1 and 2 map to DEBUG1 and DEBUG2; any level 3 or above maps to DEBUG3.
		if (dl > 0)
			Logger.instance().setMinLogPriority(
				 dl == 1 ? Logger.E_DEBUG1 :
				(dl == 2 ? Logger.E_DEBUG2 : Logger.E_DEBUG3));
		Logger.instance().log(Logger.E_INFORMATION,
			"Process '" + progname + "' starting.....");
	}
}
