package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import ilex.util.EnvExpander;
import ilex.util.FileLogger;
import ilex.util.Logger;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.TimeZone;

public class LogAlarm
	extends AlarmActionExec
{
	private String validProperties[] =
	{
		"filename - Name of log file (default = $DCSTOOL_HOME/alarm.log)",
		"maxsize - Maximum size of log file in bytes (default = 10,000,000)",
		"tz - Time Zone for log messages (default = UTC)"
	};

	private FileLogger logger = null;

	@Override
	public String[] listValidProperties()
	{
		return validProperties;
	}

	@Override
	public String getHelpText()
	{
		return "Each alarm event is appended to the log file.\n"
			+ "When the log file reaches its maximum size, it \n"
			+ "is renamed with a '.old' extension, and a new file is opened.\n";
	}

	@Override
	public void prepareForExec()
		throws AlarmActionException
	{
		String fn = action.getProperty("filename");
		if (fn == null)
			fn = "$DCSTOOL_HOME/alarm.log";
		String s = action.getProperty("maxsize");
		// The default is 10,000,000 bytes. A non-numeric value falls back to it, but a negative or
		// zero value is accepted as given.
		int max = 10000000;
		if (s != null)
		{
			try { max = Integer.parseInt(s); }
			catch(NumberFormatException ex)
			{
				Logger.instance().warning("Bad 'maxsize' property in alarm "
					+ action.getActionName() + " - will default to " + max);
				max = 10000000;
			}
		}
		try
		{
			// "$DCSTOOL_HOME" and other environment references in the name are expanded here,
			// while the log messages show the unexpanded name.
			logger = new FileLogger("alarm", EnvExpander.expand(fn), max);
		}
		catch (FileNotFoundException ex)
		{
			String msg = "Cannot open alarm log file '" + fn + "': "
				+ ex + " -- alarm logging disabled.";
			Logger.instance().failure(msg);
			logger = null;
			throw new AlarmActionException(msg);
		}
		s = action.getProperty("tz");
		if (s != null)
		{
			// getTimeZone returns GMT for an unknown ID rather than null, so the UTC fallback
			// never runs and bad IDs quietly become GMT.
			TimeZone tz = TimeZone.getTimeZone(s);
			if (tz == null)
			{
				Logger.instance().warning("Unknown tz '" + s + "' in alarm "
					+ action.getActionName() + " - will default to UTC.");
				tz = TimeZone.getTimeZone("UTC");
			}
			logger.setTimeZone(tz);
		}
	}

	/**
	 * Called when an alarm is first asserted in the action table.
	 * @param dd the DataDescriptor with descriptive name for the alarm
	 * @param msg the assertion message
	 * @param assertTime when alarm is asserted
	 */
	@Override
	public void assertAlarm(DataDescriptor dd, String msg, Date assertTime)
	{
		if (logger == null)
			return;
		// The assertion entry contains only the message text, with no descriptor or time.
		logger.warning(msg);
	}

	/**
	 * Called when an alarm is dismissed in the action table.
	 * @param dd the DataDescriptor with descriptive name for the alarm
	 * @param assertTime when alarm was first asserted
	 * @param clearTime when alarm was cleared
	 */
	@Override
	public void dismissAlarm(DataDescriptor dd, Date assertTime, Date clearTime)
	{
		if (logger == null)
			return;
		logger.info("Alarm asserted on " + logger.formatTime(assertTime)
			+ " parameter " + dd.getDisplayName() + " has been dismissed"
			+ " at " + logger.formatTime(clearTime));
	}
}
