package com.pelrifen.util;

import ilex.util.FailureException;
import ilex.util.Logger;

import java.io.File;
import java.io.IOException;

/**
When passing signal notifications to applications, we cannot use
standard Java signal handling. We could use JNI to talk directly
to the O/S, but that's more trouble than it's worth. So we'll try
the signal file approach detailed below.
<p>
For example, LdexecEditor or StatusPanel would create a SignalFileSender, and
String iridiumd would create a SignalFileHandler and then implement the 
SignalFileHandler interface.
<p>
The signal file should be created inside a specific directory. It should be named
  <appPrefix>-signum.sig. For example iridiumd-1.sig for SIGHUP to iridium.
<p>
Upon completion, the signal subsystem removes the signal file from
the signal-file directory.
*/
 public class SignalFileSender 
{
	public static final int SIGHUP = 1;
	public static final int SIGINT = 2;
	public static final int SIGTERM = 15;
	private File sigDir;
	private String appPrefix;

	/**
	  Constructs new Signal File Sender.
	  @param sigDirName name of directory where signals appear.
	*/
	public SignalFileSender(String sigDirName)
		throws FailureException
	{
		// Creates only the last directory level; a missing parent makes construction fail.
		sigDir = new File(sigDirName);
		if (!sigDir.isDirectory() && !sigDir.mkdir())
			throw new FailureException(
				"SignalFileSender cannot read or create signal directory '"
				+ sigDirName + "'");
	}

	/**
	 * Needed for the one-argument sendSignal; with the other constructor the prefix is null and
	 * the file name starts with "null".
	 */
	public SignalFileSender(String sigDirName, String appPrefix)
		throws FailureException
	{
		this(sigDirName);
		this.appPrefix = appPrefix;
	}

	/**
	  Send signal to the appPrefix passed to the constructor.
	  @param sigNum the signal num to send.
	  @throws FailureException if the signal file cannot be created.
	*/
	public void sendSignal(int sigNum) 
		throws FailureException
	{
		sendSignal(appPrefix, sigNum);
	}

	/**
	  Sends specified signal to specific prefix
	  @param appPrefix app prefix
	  @param sigNum the signal num to send.
	  @throws FailureException if the signal file cannot be created.
	*/
	public void sendSignal(String appPrefix, int sigNum) 
		throws FailureException
	{
		// Builds "<prefix>-<num>.sig", which the monitor parses back by the last hyphen, e.g.
		// "iridiumd-1.sig" gives 1.
		String fname = appPrefix + '-' + sigNum + ".sig";
		File sigFile = new File(sigDir, fname);
		Logger.instance().log(Logger.E_DEBUG1,
			"Creating signal file '" + sigFile.getPath() + "'");
		// An existing file is left as is with no error, so repeats before the monitor runs
		// collapse into one signal.
		try { sigFile.createNewFile(); }
		catch(IOException ex)
		{
			throw new FailureException(
				"Cannot create signal file '" + fname + "': " + ex.toString());
		}
	}
}
