/*
 * Holds one retrieval process's status counters and persists them as a properties file framed by
 * matching start and end time tags. writeToFile puts the same millisecond value in both tags, so
 * loadFromFile can spot a file read mid-write and skip it, leaving the object cleared and invalid.
 * On a good load, counters roll over by comparing the recorded hour and day, counted from the
 * epoch in UTC, with the current ones. lastModified holds the file time at the last good load so
 * unchanged files are skipped; setIsRunning also sets it to now.
 */
package com.pelrifen.dcstool.exec;

import ilex.util.Logger;
import ilex.util.PropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class RetProcStatus
{
	public static final String STAT_FILE_EXTENSION = ".stat";
	private boolean _isValid, _hasStatusFile;
	private boolean isRunning;
	private String name;
	
	public String status;
	public long lastRetrieval;
	public long msgsThisRun, errsThisRun;
	public long msgsToday, errsToday;
	public long msgsYesterday;
	public long msgsThisHour, msgsLastHour;
	public long nextRun;
	public String dataSourceName;
	private long lastModified;
	private File myFile;
	private String lineSep;
	
	private static final String startTimeTagLabel = "startTimeTag";
	private static final String endTimeTagLabel = "endTimeTag";
	
	/**
	 * Separate from isChecked's use elsewhere; only this class's getter and setter touch it.
	 */
	private boolean _checked;

	public RetProcStatus(String filepath, String name)
	{
		super();
		clear();
		myFile = new File(filepath);
		Logger.instance().debug3("Created new file with path '" + 
			myFile.getPath() + "'");
		lineSep = System.getProperty("line.separator");
		if (lineSep == null)
			lineSep = "\n";
		this.name = name;
		lastModified = 0L;
	}
	
	public File getFile() { return myFile; }
	
	public void clear()
	{
		_isValid = false;
		_hasStatusFile = false;
		isRunning = false;
		status = "unknown";
		lastRetrieval = 0L;
		msgsThisRun = 0L;
		errsThisRun = 0L;
		msgsToday = 0L;
		errsToday = 0L;
		msgsYesterday = 0L;
		msgsThisHour = 0L;
		msgsLastHour = 0L;
		dataSourceName = "(none)";
		nextRun = 0L;
	}
	
	public void loadFromFile()
		throws IOException
	{
		// A missing file is not skipped; it reaches FileInputStream, which throws
		// FileNotFoundException.
		if (myFile.exists() && myFile.lastModified() <= lastModified)
		{
			Logger.instance().log(Logger.E_DEBUG3,
				"Skipping reload of '" + myFile.getPath() 
				+ "' -- no changes.");
			return;
		}
		Logger.instance().log(Logger.E_DEBUG2,
			"Opening '" + myFile.getPath() + "' for reading.");
		FileInputStream fis = new FileInputStream(myFile);
		Properties props = new Properties();
		props.load(fis);
		
		fis.close();
		
		// Clearing first means every early return below leaves defaults with _isValid false, and
		// lastModified is not advanced, so the next call retries the file.
		clear();
		
		long recordedHour, recordedDay;
		try
		{
			String s = PropertiesUtil.getIgnoreCase(props, startTimeTagLabel);
			if (s == null)
				return;
			long startTimeTag = Long.parseLong(s);
			s = PropertiesUtil.getIgnoreCase(props, endTimeTagLabel);
			// A missing end tag passes null to parseLong, which throws NumberFormatException and
			// is handled below.
			long endTimeTag = Long.parseLong(s);
			// Mismatched tags mean the file was caught mid-write.
			if (startTimeTag != endTimeTag)
			{
				_isValid = false;
				Logger.instance().log(Logger.E_DEBUG1,
					"time tags don't match, skipping");
				return;
			}
			// Example: endTimeTag 90,000,000 gives recordedHour 25 and recordedDay 1.
			recordedHour = endTimeTag / 3600000L;
			recordedDay = recordedHour / 24L;
		}
		catch(NumberFormatException nfe)
		{
			_isValid = false;
			return;
		}
		
		long now = System.currentTimeMillis();
		long thisHour = now / 3600000L;
		long thisDay  = thisHour / 24L;
		
		PropertiesUtil.loadFromProps(this, props);
		
		if (recordedDay != thisDay)
		{
			// Example: written yesterday, so today's messages become yesterday's; written two or
			// more days ago, all daily counts start at zero.
			if (recordedDay == thisDay-1)
			{
				msgsYesterday = msgsToday;
				msgsToday = 0L;
				errsToday = 0L;
			}
			else
			{
				msgsYesterday = 0L;
				msgsToday = 0L;
				errsToday = 0L;
			}
		}

		if (recordedHour != thisHour)
		{
			if (recordedHour == thisHour - 1)
			{
				// The same shift at hour scale: a file from the previous hour moves its hourly
				// count to last hour.
				msgsLastHour = msgsThisHour;
				msgsThisHour = 0L;
			}
			else
			{
				msgsLastHour = 0L;
				msgsThisHour = 0L;
			}
		}
		
		_isValid = true;
		lastModified = myFile.lastModified();
	}
	
	public void writeToFile()
		throws IOException
	{
		toString();

		FileOutputStream fos = new FileOutputStream(myFile);
		
		// Write first time tag
		long timeTag = System.currentTimeMillis();
		// The start tag is written raw before the properties block, so the reader finds both tags
		// as ordinary properties.
		String s = startTimeTagLabel + ": " + timeTag + lineSep;
		fos.write(s.getBytes());
		
		// Write properties file
		Properties props = new Properties();
		PropertiesUtil.storeInProps(this, props, null);
		props.store(fos, null);

		// Write second time tag
		s = endTimeTagLabel + ": " + timeTag + lineSep;
		fos.write(s.getBytes());

		fos.close();
	}
	
	public long getLastModified() { return lastModified; }

	/**
	 * Setting lastModified to now makes a later loadFromFile skip any file not modified after this
	 * call.
	 */
	public void setIsRunning(boolean tf) { isRunning = tf;
		lastModified = System.currentTimeMillis();
	}
	public boolean getIsRunning() { return isRunning; }
	
	public boolean isChecked() { return _checked; }
	public void setChecked(boolean tf) { _checked = tf; }
	
	public boolean hasStatusFile() { return _hasStatusFile; }
	public void setHasStatusFile(boolean tf) { _hasStatusFile = tf; }
	public boolean isValid() { return _isValid; }
	
	public String getName() { return name; }

	/**
	 * @return one line: name, status, last retrieval, message and error counts of
	 * this run and today, data source and running flag
	 */
	public String toString()
	{
		return name + ": status=" + status + ", lastRetrieval="
			+ (lastRetrieval == 0L ? "never" : new Date(lastRetrieval).toString())
			+ ", msgsThisRun=" + msgsThisRun + ", errsThisRun=" + errsThisRun
			+ ", msgsToday=" + msgsToday + ", errsToday=" + errsToday
			+ ", dataSource=" + dataSourceName + ", running=" + isRunning;
	}
}
