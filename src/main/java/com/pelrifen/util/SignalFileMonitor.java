package com.pelrifen.util;

import ilex.util.FailureException;
import ilex.util.Logger;

import java.io.File;
import java.io.FilenameFilter;

/**
  This class is a thread that looks for signal files.
  Signal files should be in the specified directory.
  They have the form <appPrefix>-sigNum.sig.
  When one appears, the signal file is removed, and the handler is notified.
*/
public class SignalFileMonitor extends Thread
{
	/**
	 * Written by shutdown() from another thread and not volatile, so stopping may be delayed. The
	 * loop exits only after the current sleep and scan.
	 */
	private boolean shutdownFlag;
	private SignalFileHandler handler;
	private File sigDir;
	private FilenameFilter sigFileFilter;
	private String appPrefix;
	private long sleepInterval = 1000L;

	/**
	  Constructs new Signal File Monitor.
	  @param handler the handler to notify of signal files.
	  @param sigDirName name of directory where signal files appear.
	  @param appPrefix specific app prefix to this monitor.
	*/
	public SignalFileMonitor(SignalFileHandler handler, String sigDirName,
		String appPrefix)
		throws FailureException
	{
		this.handler = handler;
		this.shutdownFlag = false;
		sigDir = new File(sigDirName);
		this.appPrefix = appPrefix;
		if (!sigDir.isDirectory() && !sigDir.mkdir())
			throw new FailureException(
				"SignalFileMonitor cannot read or create signal directory '"
				+ sigDirName + "'");

		final String theAppPrefix = appPrefix;
		sigFileFilter = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				// The prefix test is case-sensitive while the ".sig" test is not. Names must start with
				// "<prefix>-" with no other hyphen after it: "goes2-15.sig" is not for process "goes".
				return name.startsWith(theAppPrefix + "-")
					&& name.lastIndexOf('-') == theAppPrefix.length()
					&& name.toLowerCase().endsWith(".sig");
			}
		};
	}

	/**
	 * Sets the sleep interval (default = 1000 msec = 1 sec).
	 * @param intv msec to sleep before re-looking for signal files
	 */
	public void setSleepInterval(long intv)
	{
		this.sleepInterval = intv;
	}

	/**
	  Implements the thread activity.
	  Loop checking for signal files, sleeping the sleep interval in between
	  loops.
	  When a signal file is found, delete it and call the signal handler.
	*/
	public void run()
	{
		while(!shutdownFlag)
		{
			// Sleeps before the first scan, so a file already present waits one interval.
			try { sleep(sleepInterval); }
			catch(InterruptedException ex) {}
			String flist[] = sigDir.list(sigFileFilter);
			for(int i=0; flist != null && i<flist.length; i++)
			{
				String nm = flist[i];
				// Second portion of string must be digits. Skip if not.
				int nidx = nm.lastIndexOf('-');
				// Uses the last hyphen, so prefixes may themselves contain hyphens. A name ending
				// in "-" followed by nothing fails charAt here.
				if (nidx < 0 || !Character.isDigit(nm.charAt(nidx+1)))
				{
					Logger.instance().log(Logger.E_WARNING, "Invalid signal "
						+ "file '" + nm + "': must have signal # after "
						+ "hyphen -- skipped.");
					continue;
				}
				nidx++;

				// Get # and delete the file
				int eidx = nidx+1;
				// Reads consecutive digits only; "app-12x.sig" yields 12. Very long digit runs
				// overflow parseInt and end the thread.
				while(eidx < nm.length() && Character.isDigit(nm.charAt(eidx)))
					eidx++;
				int sigNum = Integer.parseInt(nm.substring(nidx, eidx));
				File sigfile = new File(sigDir, nm);
				try 
				{ 
					// A failed delete is only logged, and the handler is still called, so the same
					// file may fire again on the next scan.
					if (!sigfile.delete())
						throw new Exception("Not deleted.");
				}
				catch(Exception ex)
				{
					Logger.instance().log(Logger.E_WARNING, 
						"Cannot delete signal file" + " '" 
						+ sigfile.getPath() + "': " + ex);
				}

				handler.handleSignal(sigNum);
			}
		}
	}

	/**
	  Tells thread to terminate.
	*/
	public void shutdown() 
	{
		shutdownFlag = true;
	}
}
