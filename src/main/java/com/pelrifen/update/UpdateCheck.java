package com.pelrifen.update;

import ilex.util.EnvExpander;

import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import lrgs.common.DcpMsgFlag;

/**
This class is called during startup of resource factory 
to peridically check for updates.
*/
public class UpdateCheck
{
	/**
	 * Cached result of the last check; once set, by a fresh file, the "?" fallback or the check
	 * thread, later calls return at once.
	 */
	static String latestRev = null;
	static File clFile = new File(EnvExpander.expand(
		"$DECODES_INSTALL_DIR/bin/cl"));

	/**
	 * Time of the last check-thread launch, so at most one thread starts per 6 hours per process.
	 */
	static long lastUpdateUrlCheck = 0L;

	/** Check for updates. 
	@param dds the DECODES install directory.
	@param curVers the starting version of the program.
	*/
	public static synchronized void check4Updates(String dds, String curVers)
	{
		// First make sure we have a place to write files in the users env.
		setClFile();

		// A non-null value means a check already happened or is running in this process.
		if (latestRev != null)
			return;
		// A cl file modified within 6 hours (6*60*60*1000 = 21,600,000 ms) is taken as current and
		// no thread is started.
		if (clFile.exists() && System.currentTimeMillis() 
			- clFile.lastModified() < 6 * 60 * 60 * 1000L)
		{
			// The file exists and is less than 6 hours old.
			readRevFile();
			// An unreadable or empty file still counts as checked, so the cached file is not read
			// again.
			if (latestRev == null)
				latestRev = "?";
			return;
		}
		if (System.currentTimeMillis() - lastUpdateUrlCheck >= 6*60*60*1000L)
		{
			lastUpdateUrlCheck = System.currentTimeMillis();
			// Set before starting the thread so calls made while it runs return early at the null
			// test.
			latestRev = "?";
			// 6 Hours have elapsed, check the URL for latest version id.
			CUThread cut = new CUThread(dds, curVers);
			cut.start();
		}
	}

	/* Reads the last-check file, and parses the version string */
	static void readRevFile()
	{
		// Reads at most 20 chars; longer content is cut off before parsing.
		FileReader fr = null;
		try
		{
			fr = new FileReader(clFile);
			char buf[] = new char[20];
			int len = fr.read(buf, 0, 20);
			// read returns -1 on an empty file, so the String constructor throws and the catch
			// leaves latestRev null.
			latestRev = new String(buf, 0, len).trim();
			parseVersionString(latestRev);
		}
		catch(Exception ex)  { }
		finally
		{
			try { if (fr != null) fr.close(); } 
			catch(Exception ex) {}
		}
	}

	public static void main(String argv[])
		throws Exception
	{
		check4Updates(argv[0], argv[1]);
	}


	/**
	 * Expects exactly two whitespace-separated tokens; any other count leaves latestRev as the
	 * whole trimmed text. The third char of the second token sets the flag rev, e.g. "abcd 12X"
	 * sets it to 'X'.
	 */
	static void parseVersionString(String vs)
	{
		StringTokenizer st = new StringTokenizer(vs);
		if (st.countTokens() == 2)
		{
			latestRev = st.nextToken();
			String cd = st.nextToken();
			if (cd.length() >= 3)
			{
				int fv = cd.charAt(2);
				DcpMsgFlag.setFlagRev(fv);
			}
		}
	}



	/**
	 * Picks the first writable place for the cl file, in order: $DECODES_INSTALL_DIR/bin,
	 * $LRGSHOME, then $HOME without testing it.
	 */
	private static void setClFile()
	{
		if (clFile.canWrite())
			return;
		
		// Scenario 1: User has set $DECODES_INSTALL_DIR. That is where
		// the cl file should go.
		try
		{
			// createNewFile returns false without throwing when the file already exists, so either
			// way the method returns here.
			clFile.createNewFile(); // exception here if it cannot write.
			clFile.delete(); // can't be here for any purpose but testing!
			return;
		}
		catch(Exception ex)
		{
		}
			
		// Scenario 2: If user runs from $LRGSHOME/bin dir, maybe that is
		// user-writable.
		clFile = new File(EnvExpander.expand("$LRGSHOME/cl"));
		if (clFile.canWrite())
			return;

		try
		{
			clFile.createNewFile(); // exception here if it cannot write.
			clFile.delete(); // can't be here for any purpose but testing!
			return;
		}
		catch(Exception ex)
		{
		}

		// Default to user.home.
		clFile = new File(EnvExpander.expand("$HOME/cl"));
	}
}
