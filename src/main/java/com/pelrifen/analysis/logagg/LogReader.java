package com.pelrifen.analysis.logagg;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Tails one log file, prefixing each line with the program name given in its spec.
 */
public class LogReader
{
	private String program;
	private String filename;
	private File logFile;
	private long lastReadTime = 0L;
	RandomAccessFile logRAF = null;
	public static final String module = "LogReader";
	private int backlogSeconds = 0;                 // From config file.
	private boolean firstOpen = true;
	private SimpleDateFormat sdf;

	public LogReader(String spec, int backlogSeconds)
	{
		this.backlogSeconds = backlogSeconds;
		// The spec must contain a space, or parts[1] throws ArrayIndexOutOfBoundsException.
		String parts[] = spec.split(" ");
		filename = parts[0];
		logFile = new File(EnvExpander.expand(filename));
		program = parts[1];
		// Log message timestamps are parsed as UTC
		sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	public LogReader(String spec)
		throws IOException
	{
		this(spec, 100);
	}
	
	/**
	 * Returns the next line, or null when no line is ready. The file is reopened after a close,
	 * but the backlog seek happens only on the first successful open.
	 */
	public String readLogMessage()
	{
		if (logRAF == null)
		{
			if (!tryOpen())
				return null;
			if (firstOpen)
			{
				firstOpen = false;
				try 
				{
					// The backlog search leaves the file at the first line to show, which is
					// read and tagged below.
					positionForBacklog();
				}
				catch(IOException ex)
				{
					Logger.instance().warning("LogReader IO Error positioning for backlog: " + ex);
					close();
					return null;
				}
			}
		}
		try
		{
			String line = logRAF.readLine();
			if (line == null)
			{
				checkForWrap();
				return null;
			}
			lastReadTime = System.currentTimeMillis();
			
			// Inserted at offset 8, just after the priority, e.g. "WARNING CompProc
			// 01/30/13 16:46:04 ...".
			if (line.length() > 8)
			{
				// Example line:
				//WARNING 01/30/13 16:46:04 Releasing 1 snowflake session connections
				// If long enough, add the program name so reports will distinguish CompProc from
				// LimitChk and others.
				StringBuilder sb = new StringBuilder(line);
				sb.insert(8, program + " ");
				line = sb.toString();
			}
			return line;
		}
		catch(IOException ex)
		{
			Logger.instance().info("LogReader IO Error on file '" + logFile.getPath() + "': " + ex);
			close();
			return null;
		}
	}
	
	private boolean tryOpen()
	{
		// A file that is absent or unreadable is not an error; it is retried on the next poll.
		if (!logFile.canRead())
			return false;
		
		try
		{
			logRAF = new RandomAccessFile(logFile, "r");
			return true;
		}
		catch(FileNotFoundException ex)
		{
			Logger.instance().warning("LogReader: Cannot open '" + logFile.getPath() + "': " + ex);
			logRAF = null;
			return false;
		}
		catch(IOException ex)
		{
			Logger.instance().warning("LogReader: IO Error in '" + logFile.getPath() + "': " + ex);
			close();
			return false;
		}
	}
	
	public void close()
	{
		if (logRAF != null)
		{
			try { logRAF.close(); }
			catch(Exception ex) {}
			logRAF = null;	
		}
	}

	/**
	 * Seeks back in 10000-byte steps until it finds the first line stamped no earlier than now
	 * minus backlogSeconds. With 600 s that means lines from the last ten minutes.
	 */
	private String positionForBacklog()
		throws IOException
	{
		if (backlogSeconds == 0 || logRAF == null)
			return null;
		Date bltime = new Date(System.currentTimeMillis() - backlogSeconds*1000L);
		long filelen = logRAF.length();
		// A file of 10000 bytes or less is searched from the start.
		long seekpos = filelen <= 10000 ? 0 : filelen - 10000L;
		// Eliminate the partial line at the beginning of the block read below
		// each seek()
		String line;
		restart:
		for( ; seekpos >= 0; )
		{
			logRAF.seek(seekpos);
			// After a mid-file seek the first line is usually partial, so it is skipped.
			if (seekpos > 0)
				logRAF.readLine();
			boolean firstAfterSeek = true;
			long lineStart = logRAF.getFilePointer();
			while((line = logRAF.readLine()) != null)
			{
				try 
				{
					// The date follows the 8-character priority field.
					Date d = sdf.parse(line.substring(8));
					if (d.compareTo(bltime) < 0)
					{
						firstAfterSeek = false;
						lineStart = logRAF.getFilePointer();
						continue;
					}
					// If even the first whole line in this block is recent enough, older matching
					// lines may lie earlier, so the search steps back another block.
					if (firstAfterSeek && seekpos != 0)
					{
						seekpos = seekpos - 10000L;
						if (seekpos < 0)
							seekpos = 0L;
						continue restart;
					}
					logRAF.seek(lineStart);
					return line;
				}
				catch(Exception ex) 
				{
					Logger.instance().warning("LogReader bad date format in log messge '" 
						+ line + "' -- ignored.");
				}
				lineStart = logRAF.getFilePointer();
			}
			return null;
		}
		return null;
	}

	private void checkForWrap()
		throws IOException
	{
		// A length different from the open handle's, combined with a modification after the last
		// read, is taken as a rotated file; closing makes the next poll reopen it.
		if (logFile.length() != logRAF.length()
		 && logFile.lastModified() > lastReadTime)
		{
			Logger.instance().info("LogReader wrap detected on " + logFile.getPath());
			close();
		}
	}
	
	/**
	 * @return the program
	 */
	public String getProgram()
	{
		return program;
	}
}
