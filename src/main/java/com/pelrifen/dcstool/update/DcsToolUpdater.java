/*
 * Downloads a newer toolkit release as a zip and unpacks it over the toolkit home directory,
 * backing up the files it replaces. checkForUpdates reads a remote revision string through
 * determineLatestRev and compares it with the fixed installed 4.6; installUpdates then chains
 * downloadLatestRev, which saves the zip in the updates directory, and installDownloadedRev, which
 * extracts the entries while skipping config names and names that resolve outside home.
 * installFromFile takes the revision from a local file name instead, then runs the same
 * extraction. Progress and cancel state live in fields that getInstallStatus reads, so a UI can
 * poll while startInstallThread runs the install.
 */
package com.pelrifen.dcstool.update;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.dcstool.ToolkitVersion;
import com.pelrifen.util.DcsCmdLineArgs;

import ilex.cmdline.BooleanToken;
import ilex.cmdline.StringToken;
import ilex.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
Class that does the actual work of downloading a release and
installing it.
*/

public class DcsToolUpdater
{
	/**
	 * Receives every message from err and msg, and from debug only when verbose.
	 */
	private UpdateMonitor myMonitor;
	private boolean verbose;
	/**
	 * Stays -1 until determineLatestRev or installFromFile parses a revision; getFileName and
	 * getBackupDirName build their names from these two values.
	 */
	private int latestMajorRev;
	private int latestMinorRev;
	/**
	 * Running byte count of the current download; progress lines report it each time it crosses a
	 * multiple of 200000.
	 */
	private int bytesDownloaded;
	/**
	 * Zip entries that raised IOException during the last extraction; reset at its start.
	 */
	private int numFileErrors;
	/**
	 * Set by cancelInstall; the download loop checks it before each read and the extraction loop
	 * before each entry, so a cancel takes effect at the next buffer or entry.
	 */
	private boolean installCancelled;
	/**
	 * True only after the download loop reached end of stream without a cancel.
	 */
	private boolean downloadComplete;
	boolean installComplete;
	/**
	 * Non-null while the thread from startInstallThread runs; isInstallRunning tests only this.
	 */
	Thread installThread;
	/**
	 * Counts every entry visited, including skipped config files and entries that failed.
	 */
	private int numFilesInstalled;
	public static final String ilexWebSite = "http://www.dcs-vendor.example";
	public static final String dcstoolArea = ilexWebSite + "/dcstool";
	public static final String latestRevUrl = ilexWebSite + "/dcstool/latest-rev.txt";
	public static final String ilexFtpSite = "ftp://ftp.dcs-vendor.example";
	public static final String dcstoolFtpArea = ilexFtpSite + "/dcstool";
	
	/** These should be skipped during an install - they are config files */
	public String[] configFile = { 
		"dcstool.conf", "decodes-env.bat", "decodes-env.sh", "decodes.properties",
		"jacorb.properties", "lrgsgui.properties", "MessageBrowser.sc", "data/",
		"edit-db/datasource/cdadata.wcda.noaa.gov.xml",
		"edit-db/datasource/drot.wcda.noaa.gov.xml",
		"edit-db/datasource/LrgsGroup.xml",
			"installed-db/", 
			"procs/", 
			"runlist" };

	/**
	Constructor for DcsToolUpdater.
	Must set a monitor to pass messages back to.
	@param monitor the monitor.
	*/

	public DcsToolUpdater(UpdateMonitor monitor)
	{
		myMonitor = monitor;
		verbose = false;
		this.latestMajorRev = -1;
		this.latestMinorRev = -1;
	}

	/** Sets the verbose flag.
 	 * @param tf the new verbose value 
 	 */
	public void setVerbose(boolean tf) { verbose = tf; }


	/** 
	Check for updates. 
	Return true if an update is available and shown via messages in
	the monitor.
 	 @return true if update is available.
	 */
	public boolean checkForUpdates()
	{
		// When the fetch or parse fails, no comparison is made.
		if (!determineLatestRev())
			return false;

		// Each part is compared as a number: 4.10 is newer because 10 > 6, 5.0 is newer by its
		// major number, and 4.6 itself gives false.
		msg("Current = 4.6"
			+ ", latest available = " 
			+ latestMajorRev + "." + latestMinorRev);

		// Installed version is 4.6
		return  (latestMajorRev > 4
		  || (latestMajorRev == 4
		    && latestMinorRev > 6));
	}

	public void installUpdates()
	{ 
		// Reset so getInstallStatus reflects this run only.
		installCancelled = false;
		downloadComplete = false;
		installComplete = false;
		// downloadLatestRev also returns true after a cancel, so downloadComplete is tested
		// separately before extraction starts.
		if (checkForUpdates() 
		 && downloadLatestRev() 
		 && downloadComplete
		 && !installCancelled)
		{
			installDownloadedRev();
		}
		msg("Done: " + getInstallStatus());
		if (downloadComplete)
			msg("Please restart all DCS Internet Toolkit components for the new release to take effect.");
	}

	/**
	 * Only reports through the monitor; nothing is removed.
	 */
	public void unInstallUpdates()
	{ 
		myMonitor.println("unInstallUpdates not implemented");
	}

	public int getLatestMajorRev() { return latestMajorRev; }
	public int getLatestMinorRev() { return latestMinorRev; }

	/** Retrieve the latest-rev.txt file from the web site
  	* Parse it and set the latestMajorRev and latestMinorRev
  	* Values.
 	 @return true if download worked.
  	 */
	protected boolean determineLatestRev()
	{
		// Declared outside the try so the NumberFormatException handler can show the text that
		// failed to parse.
		String revstr = "";
		latestMajorRev = -1;
		latestMinorRev = -1;
		try
		{
			debug("Retrieving '" + latestRevUrl + "'");
			URL url = new URL(latestRevUrl);
			InputStream is = url.openStream();
			// Only bytes from the first read, up to 256, are used; an empty stream gives -1, which
			// makes the String constructor throw and lands in the general Exception handler.
			byte buffer[] = new byte[256];
			int i = is.read(buffer);
			is.close();
			revstr = new String(buffer, 0, i);
			revstr = revstr.trim();
			debug("latest-rev file contains '" + revstr + "'");
			// Splits at the first dot: "4.7" gives 4 and 7, while "4.7.1" leaves "7.1" as minor,
			// which fails parseInt.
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
			latestMajorRev = -1;
			latestMinorRev = -1;
			return false;
		}
		catch(Exception ex)
		{
			// Reached for a string without a dot and for other runtime errors; only the message is
			// reported.
			err(ex.getMessage());
			return false;
		}
	}


	protected boolean downloadLatestRev()
	{
		downloadComplete = false;
		installCancelled = false;

		File updatesDir = getUpdatesDirectory();
		if (updatesDir == null)
			return false;

		// Needs the revision from an earlier determineLatestRev; for 4.7 this fetches
		// dcstool-4.7.zip from the FTP area.
		String filename = getFileName();
		String urlstr = dcstoolFtpArea + "/" + filename;
		File localZip = new File(updatesDir, filename);

		try
		{
			debug("Retrieving '" + urlstr + "'");
			URL url = new URL(urlstr);
			InputStream in = url.openStream();

			msg("Downloading new release to '" + localZip.getPath() + "'");
			OutputStream out = new BufferedOutputStream(new FileOutputStream(localZip));
			bytesDownloaded = 0;
			int len;
			byte buffer[] = new byte[1024];
			int lastInc = 0;
			// A cancel stops the copy between reads, leaving a partial zip on disk while the
			// method still returns true.
			while (!installCancelled && (len = in.read(buffer)) >= 0)
			{
				out.write(buffer, 0, len);
				bytesDownloaded += len;
				// With 1024-byte reads the quotient grows by at most one per read: it first
				// reaches 1 at 200000 bytes, giving one message, and the next at 400000.
				if (bytesDownloaded / 200000 > lastInc)
				{
					msg(getInstallStatus());
					lastInc = bytesDownloaded / 200000;
				}
			}
			in.close();
			out.close();
			if (!installCancelled)
				downloadComplete = true;
			return true;
		}
		catch(IOException ex)
		{
			// Returning false stops installUpdates before extraction.
			err("Error copying from '" + urlstr + "' to '" 
				+ localZip.getPath() + "': " + ex);
			return false;
		}
	}

	/**
	  Ensure that the updates directory under the toolkit home exists.
	  The file dcstool-x.y.zip to download will be put there.
 	 @return a File object for updates, or null if it cannot be created
	*/
	private File getUpdatesDirectory()
	{
		// Same path that installDownloadedRev uses to locate the zip.
		File updatesDir = new File(DcsToolConfig.instance().getDcsToolHome()
			+ File.separator + "updates");
		if (!updatesDir.isDirectory())
		{
			try {
				debug("Creating updates directory '" + updatesDir.getPath() + "'");
				// mkdir creates only the last level, so the toolkit home must already exist.
				updatesDir.mkdir();
			} catch(Exception ex) {
				err("Cannot create updates directory '" + updatesDir.getPath() + "': " + ex);
				return null;
			}
		}
		return updatesDir;
	}

	/**
	Called by attached handlers to cancel an on-going install.
	*/
	public void cancelInstall()
	{
		// Only sets the flag; the running thread is not interrupted and stops at its next check.
		installCancelled = true;
	}
	
	public void startInstallThread()
	{
		// Captured because inside the anonymous Thread, this refers to the thread.
		DcsToolUpdater dtu = this;
		installThread = new Thread()
		{
			public void run()
			{
				dtu.installUpdates();
				dtu.debug("Install Thread Complete.");
				// Clearing the field makes isInstallRunning false once the install ends.
				dtu.installThread = null;
			}
		};
		installThread.start();
	}
	

	/** Return the amount of bytes downloaded so far.
 	 @return the amount of bytes downloaded so far
 	 */
	public int getBytesDownloaded() { return bytesDownloaded; }

	public boolean isInstallRunning()
	{
		if (installThread != null)
			return true;
		return false;
	}

	/**
	 * The order of tests decides the text: a cancel wins over completion, and completion over a
	 * running thread; a thread at 500000 bytes gives "Downloading (500000 bytes so far)".
	 */
	public String getInstallStatus()
	{
		if (installCancelled)
			return "Install Cancelled (" + numFilesInstalled + " files installed)";

		if (downloadComplete)
			return "Install complete (" + numFileErrors + " file errors).";

		if (isInstallRunning())
		{
			if (!downloadComplete)
				return "Downloading (" + getBytesDownloaded() + " bytes so far)";
			else
				return "Installing files (" + numFilesInstalled + " files so far)";
		}
		// Returned whenever no thread runs and neither flag is set, which includes a run where the
		// revision check failed.
		return "Install stopped due to download error.";
	}

	protected String getFileName()
	{
		// For revision 4.7 this gives dcstool-4.7.zip; installFromFile uses it to name its copy.
		return "dcstool-" + latestMajorRev + "." + latestMinorRev + ".zip";
	}

	protected String getBackupDirName()
	{
		// For 4.7 this is the home's updates/pre-4.7 directory.
		return DcsToolConfig.instance().getDcsToolHome() 
			+ File.separator + "updates" 
			+ File.separator + "pre-" 
			+ latestMajorRev + "." + latestMinorRev;
	}

	protected boolean installDownloadedRev()
	{
		numFilesInstalled = 0;
		String homePfx = DcsToolConfig.instance().getDcsToolHome()
			+ File.separator;
		// Must match where downloadLatestRev or installFromFile put the zip.
		String zipName = homePfx + "updates" + File.separator 
			+ getFileName();

		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipName);
		}
		catch(Exception ex)
		{
			err("Cannot open zip file '" + zipName + "': " + ex);
			return false;
		}
		// Backups are made only when the pre-release directory did not exist yet, so a second
		// install of the same revision keeps the first backup untouched.
		boolean doBackup = false;
		File preReleaseDir = new File(getBackupDirName());
		if (!preReleaseDir.isDirectory())
		{
			try
			{
				preReleaseDir.mkdir();
				doBackup = true;
			}
			catch(Exception ex)
			{
				err("Cannot make backup directory '" + preReleaseDir.getPath() 
					+ "': " + ex);
			}
		}

		numFileErrors = 0;

		debug("Unzipping '" + zipFile.getName() + "'");
		File homeDir = new File(homePfx);
		Enumeration entries = zipFile.entries();
		// Files written before a cancel stay in place.
		while(!installCancelled && entries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry)entries.nextElement();
			String relName = entry.getName();
			// Built by joining strings, so a name containing ".." can point above home; the check
			// below rejects such entries before anything is written.
			File file = new File(homePfx + entry.getName());
			numFilesInstalled++;
			try 
			{
				// A rejected entry raises IOException, which the handler below counts as a file
				// error.
				if (!isWithinDir(homeDir, file))
					throw new IOException("Entry resolves outside of '"
						+ homeDir.getPath() + "'");
				// Matches the raw entry name, so it compares forward-slash paths relative to home.
				if (isConfigFile(relName))
				{
					debug("...skip config file '" + relName + "'");
					continue;
				}
				if (entry.isDirectory())
				{
					if (file.isDirectory())
					{
						debug("...dir exists " + file.getPath());
						// Only directories that already exist get a backup counterpart; new ones
						// have nothing to preserve.
						if (doBackup)
						{
							debug("...make backup dir " + relName);
							String backupDir = preReleaseDir.getPath() 
								+ File.separator + relName;
							(new File(backupDir)).mkdirs();
						}
					}
					else
					{
						debug("...mkdir " + file.getPath());
						file.mkdir();
					}
				}
				else // Regular file, copy
				{
					// A zip need not list a file's folders before the file.
					File backupFile = new File(preReleaseDir, relName);
					// The existing file is copied to the same relative path under the backup
					// directory before it is overwritten.
					if (doBackup && file.exists())
					{
						debug("...backup " + file.getPath());
						backupFile.getParentFile().mkdirs();
						copyStream(new FileInputStream(file),
							new FileOutputStream(backupFile));
					}
					debug("...update " + file.getPath());
					file.getParentFile().mkdirs();
					copyStream(zipFile.getInputStream(entry),
						new BufferedOutputStream(new FileOutputStream(file)));
				}
			}
			catch(IOException ex)
			{
				// One failed entry does not stop the rest.
				numFileErrors++;
				err("Error on file '" + relName + "': " + ex);
			}
		}
		// Set and true returned even after a cancel or file errors, once the zip could be opened.
		installComplete = true;
		try {zipFile.close();} catch(IOException ex) {}
		return true;
	}

	public int getNumFileErrors() { return numFileErrors; }

	private static boolean isWithinDir(File dir, File file)
		throws IOException
	{
		// Canonical paths resolve ".." and links: with home /opt/dcstool, entry "../etc/x" becomes
		// /opt/etc/x, which fails the prefix test.
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(dirPath))
			return true;
		// The trailing separator keeps /opt/dcstool2 from matching the prefix /opt/dcstool.
		if (!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		return filePath.startsWith(dirPath);
	}

	protected boolean isConfigFile(String relName)
	{
		// Patterns ending in "/" match everything below that directory, so "procs/" skips
		// "procs/a.sh"; others need an exact match, so a dcstool.conf inside a subdirectory is
		// still installed.
		for(int i=0; i<configFile.length; i++)
		{
			String test = configFile[i];
			if (test.endsWith("/"))
			{
				if (relName.startsWith(test))
					return true;
			}
			else
			{
				if (relName.equals(test))
					return true;
			}
		}
		return false;
	}

	//////////////////////////////////////////////////////////
	// Utility functions
	//////////////////////////////////////////////////////////

	protected void debug(String msg)
	{
		// Debug text always goes to the Logger at level 2; msg logs at 3 and err at 5.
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


	/** Routine to copy an input stream to an output stream.
		Closes both when finished.
 		 @param in the input stream
  		@param out the output stream
 		 @throws IOException on IO problems
 		 */
	 public synchronized void copyStream(InputStream in, OutputStream out)
		throws IOException
	 {
		byte buffer[] = new byte[1024];
		int len;

		while((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);

		// Closing out here flushes the BufferedOutputStream wrappers that callers pass in.
		in.close();
		out.close();
	 }

	static DcsCmdLineArgs cmdLineArgs = new DcsCmdLineArgs("DcsToolUpdater");
	static BooleanToken checkArg = new BooleanToken("c", "Check for existence of available updates.", 
		"", 16, false);
	static BooleanToken updateArg = new BooleanToken("u", "Do update if one is available.", 
		"", 16, false);
	static BooleanToken verboseArg = new BooleanToken("v", "Turn on verbose messages.", 
		"", 16, false);
	static StringToken fileArg = new StringToken("f", "Update File Name", 
		"", 16, null);
	static
	{
		// Tokens for -c, -u, -v and -f, parsed by main.
		cmdLineArgs.addToken(checkArg);
		cmdLineArgs.addToken(updateArg);
		cmdLineArgs.addToken(verboseArg);
		cmdLineArgs.addToken(fileArg);
	}

	/**
	 	Command line utility.
	*/
	public static void main(String args[])
	{
		cmdLineArgs.parseArgs(args);

		DcsToolUpdater updater = new DcsToolUpdater(new StdoutUpdateMonitor());
		updater.setVerbose(verboseArg.getValue());
		System.out.println("You are running version " + ToolkitVersion.startTag());

		String fn = fileArg.getValue();

		// Only the first of -c, -u and -f that is given acts; with none, only the version line is
		// printed.
		if (checkArg.getValue())
		{
			if (!updater.checkForUpdates())
				System.out.println("No update is available for your system at this time.");
			else
				System.out.println("An update is available for your system. Rerun with -u to install.");
		}
		else if (updateArg.getValue())
		{
			updater.installUpdates();
		}
		else if (fn != null)
		{
			// Exit status 0 on success and 1 on failure.
			System.exit(updater.installFromFile(fn) ? 0 : 1);
		}
	}
	
	/**
	Given a file name in form dcstool-X.Y.zip cause this install from this file rather
	than downloading from the FTP site.
	@param fn file name
	@return true if successful, else false.
	*/
	public boolean installFromFile(String fn)
	{
		String badNameErr = "Cannot determine rev number from file name."
			+ " Format must be dcstool-X.Y.zip, where X is major and Y is"
			+ " minor revision number.";

		try
		{
			int dotidx, extidx;
			// For "/tmp/dcstool-4.7.zip": the last dash precedes "4", the first dot after it ends
			// the major number, the next dot ends "7", and the rest must be ".zip" in any case.
			int dashidx = fn.lastIndexOf('-');
			if (dashidx == -1
			 || (dotidx = fn.indexOf('.', dashidx)) == -1
			 || !Character.isDigit(fn.charAt(dashidx+1))
			 || dotidx > fn.length() - 5
			 || !Character.isDigit(fn.charAt(dotidx+1))
			 || (extidx = fn.indexOf('.', dotidx + 1)) == -1
			 || !fn.substring(extidx).equalsIgnoreCase(".zip"))
				throw new IOException(badNameErr);

			latestMajorRev = Integer.parseInt(fn.substring(dashidx+1, dotidx));
			latestMinorRev = Integer.parseInt(fn.substring(dotidx+1, extidx));
			File origFile = new File(fn);
			// The name is parsed before the file is looked up, so a bad name is reported even if
			// the file is missing.
			if (!origFile.exists() || !origFile.isFile())
				throw new FileNotFoundException(fn);
			File updatesDir = getUpdatesDirectory();
			// Compare absolute paths; a bare file name has no parent
			File origDir = origFile.getAbsoluteFile().getParentFile();
			// The copy is skipped when the file already sits in the updates directory; otherwise
			// it is stored there under the name getFileName gives, where installDownloadedRev
			// looks.
			if (updatesDir == null || !origDir.equals(updatesDir.getAbsoluteFile()))
				copyStream(new BufferedInputStream(new FileInputStream(origFile)),
					new BufferedOutputStream(new FileOutputStream(new File(updatesDir, getFileName()))));
			// Returns false only when the zip cannot be opened.
			return installDownloadedRev();
		}
		catch(NumberFormatException ex)
		{
			err("Cannot get major/minor rev numbers from file name. " + badNameErr);
			return false;
		}
		catch(IOException ex)
		{
			err("Cannot install from '" + fn + "': " + ex.toString());
			return false;
		}
	}
}
