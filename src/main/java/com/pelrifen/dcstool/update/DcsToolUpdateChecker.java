package com.pelrifen.dcstool.update;

import com.pelrifen.util.DcsCmdLineArgs;

import ilex.cmdline.BooleanToken;
import ilex.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
Class that determines the latest available release, and shows its notes.
*/

public class DcsToolUpdateChecker
{
	private UpdateMonitor myMonitor;
	private boolean verbose;
	private int latestMajorRev;
	private int latestMinorRev;
	private int bytesDownloaded;
	public static final String ilexWebSite = "http://www.dcs-vendor.example";
	public static final String dcstoolArea = ilexWebSite + "/dcstool";
	public static final String latestRevUrl = ilexWebSite + "/dcstool/latest-rev.txt";

	/**
	Constructor for DcsToolUpdateChecker.
	Must set a monitor to pass messages back to.
	@param monitor the monitor.
	*/

	public DcsToolUpdateChecker(UpdateMonitor monitor)
	{
		myMonitor = monitor;
		verbose = false;
		// -1 means no revision is known. determineLatestRev resets both values to -1 on every
		// call, and they stay -1 on any failure.
		this.latestMajorRev = -1;
		this.latestMinorRev = -1;
	}

	/** Sets the verbose flag.
 	 * @param tf the new verbose value 
 	 */
	public void setVerbose(boolean tf) { verbose = tf; }


	/** 
	Check for updates. Display a message if one is available 
	then display the release notes.
	 */
	public void checkForUpdates()
	{
		if (!determineLatestRev())
			return;

		msg("Current Version = 4.6"
			+ ", latest available = " + latestMajorRev
			+ "." + latestMinorRev);

		// Installed version is 4.6
		if (latestMajorRev > 4
		 || (latestMajorRev == 4
		  && latestMinorRev > 6))
		{
			// An update exists only if the major number is higher, or it is equal and the minor
			// number is higher. 5.0 and 4.7 count as newer; 4.6 and 3.9 do not.
			showReleaseFile();
		}
		else
		{
			msg("Your system is up-to-date.");
			msg("No updates are available at this time.");
		}
	}

	public int getLatestMajorRev() { return latestMajorRev; }
	public int getLatestMinorRev() { return latestMinorRev; }

	/** Retrieve the latest-rev.txt file from the web site
  	* Parse it and set the latestMajorRev and latestMinorRev
  	* Values.
  	 */
	protected boolean determineLatestRev()
	{
		String revstr = "";
		latestMajorRev = -1;
		latestMinorRev = -1;
		try
		{
			debug("Retrieving '" + latestRevUrl + "'");
			URL url = new URL(latestRevUrl);
			InputStream is = url.openStream();
			// Only the first read of at most 256 bytes is used, so the file is expected to hold a
			// short "N.N" string.
			byte buffer[] = new byte[256];
			int i = is.read(buffer);
			is.close();
			revstr = new String(buffer, 0, i);
			revstr = revstr.trim();
			debug("latest-rev file contains '" + revstr + "'");
			// Splits at the first dot. "4.7" gives 4 and 7; "4.7.1" leaves "7.1" as the minor
			// part, which fails to parse.
			i = revstr.indexOf('.');
			if (i == -1)
				throw new Exception("Invalid revision string, expected N.N");
			latestMajorRev = Integer.parseInt(revstr.substring(0,i));
			latestMinorRev = Integer.parseInt(revstr.substring(i+1));
			msg("Latest available revision is " + latestMajorRev + "." 
				+ latestMinorRev);
			return true;
		}
		catch(IOException ex)
		{
			err("Cannot read revision from URL '" + latestRevUrl + "': "  + ex);
			return false;
		}
		catch(NumberFormatException ex)
		{
			err("Improper revision string format '" + revstr 
				+ "' -- Contact Northbrook Data Systems, Inc.");
			// The major number may already be set when the minor number fails to parse, so both
			// are reset.
			latestMajorRev = -1;
			latestMinorRev = -1;
			return false;
		}
		catch(Exception ex)
		{
			err(ex.getMessage());
			return false;
		}
	}


	/**
	Grab the dcstool-<major>-<minor>.txt file and display it via msg().
	*/
	private void showReleaseFile()
	{
		msg("");
		// The notes name uses dashes, for example 4.7 gives dcstool/dcstool-4-7.txt.
		String urlstr = dcstoolArea + "/dcstool-" + latestMajorRev + "-" + latestMinorRev 
			+ ".txt";
		debug("Retrieving '" + urlstr + "'");
		try
		{
			URL url = new URL(urlstr);
			BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
			String line;
			while((line = br.readLine()) != null)
				msg(line);
			br.close();
		}
		catch(IOException ex)
		{
			err("Error reading '" + urlstr + "': " + ex);
		}
	}


	//////////////////////////////////////////////////////////
	// Utility functions
	//////////////////////////////////////////////////////////

	protected void debug(String msg)
	{
		// Debug text reaches the monitor only in verbose mode but is always logged at level 2. msg
		// logs at level 3 and err at level 5.
		if (verbose)
			myMonitor.println(msg);
		Logger.instance().log(2, msg);
	}

	protected void err(String msg)
	{
		myMonitor.println("ERROR: " + msg);
		Logger.instance().log(5, msg);
	}

	protected void msg(String msg)
	{
		myMonitor.println(msg);
		Logger.instance().log(3, msg);
	}

	static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("DcsToolUpdater");
	static BooleanToken verboseArg = new BooleanToken("v", "Turn on verbose messages.", 
		"", 16, false);
	/**
	 * Runs when the class loads, so the token is registered before main calls parseArgs.
	 */
	static
	{
		cmdLineArgs.addToken(verboseArg);
	}

	/**
	 	Command line utility to check for available updates.
	*/
	public static void main(String args[])
	{
		cmdLineArgs.parseArgs(args);

		DcsToolUpdateChecker checker = new DcsToolUpdateChecker(new StdoutUpdateMonitor());
		checker.setVerbose(verboseArg.getValue());
		checker.checkForUpdates();
	}
}
