// Stand-in for ilex.util.Logger: abstract process logger with a current instance, priorities and a time zone.
package ilex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base of all loggers. One logger is current for the process (instance()).
 * Lines are written as "PRIORITY MM/dd/yy HH:mm:ss text", the priority name
 * padded to 8 characters so that the date starts at offset 8.
 */
public abstract class Logger
{
	/** Most detailed debug level. */
	public static final int E_DEBUG3 = 0;
	/** Middle debug level. */
	public static final int E_DEBUG2 = 1;
	/** Least detailed debug level. */
	public static final int E_DEBUG1 = 2;
	/** Informational messages. */
	public static final int E_INFORMATION = 3;
	/** Warnings. */
	public static final int E_WARNING = 4;
	/** Failures. */
	public static final int E_FAILURE = 5;
	/** Fatal errors. */
	public static final int E_FATAL = 6;

	private static final String[] priorityNames =
		{ "DEBUG3", "DEBUG2", "DEBUG1", "INFO", "WARNING", "FAILURE", "FATAL" };

	private static Logger current = null;
	private static TimeZone defaultTz = TimeZone.getTimeZone("UTC");

	private String procName;
	private int minLogPriority = E_INFORMATION;
	private TimeZone tz;
	private SimpleDateFormat timeFmt;

	/**
	 * Constructs a logger for a process name, in the default time zone (UTC
	 * unless set by the command line's -Y).
	 * @param procName the process name
	 */
	protected Logger(String procName)
	{
		this.procName = procName;
		setTimeZone(defaultTz);
	}

	/** @return the current logger (a stderr logger when none was set). */
	public static synchronized Logger instance()
	{
		if (current == null)
			current = new StderrLogger("");
		return current;
	}

	/** Makes a logger the current one. */
	public static synchronized void setLogger(Logger lg)
	{
		current = lg;
	}

	/** Sets the time zone of loggers constructed from now on. */
	public static void setDefaultTimeZone(TimeZone tz)
	{
		if (tz != null)
			defaultTz = tz;
	}

	/** @return the process name given to the constructor. */
	public String getProcName()
	{
		return procName;
	}

	/** @return the lowest priority that is written. */
	public int getMinLogPriority()
	{
		return minLogPriority;
	}

	/** Sets the lowest priority that is written. */
	public void setMinLogPriority(int pri)
	{
		minLogPriority = pri;
	}

	/** @return the time zone of the time stamps. */
	public TimeZone getTz()
	{
		return tz;
	}

	/** Sets the time zone of the time stamps. */
	public synchronized void setTimeZone(TimeZone tz)
	{
		this.tz = tz;
		timeFmt = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		timeFmt.setTimeZone(tz);
	}

	/** @return the date formatted as in the log lines. */
	public synchronized String formatTime(Date d)
	{
		return timeFmt.format(d);
	}

	/** Logs a message if its priority is at least the minimum. */
	public void log(int priority, String text)
	{
		if (priority >= minLogPriority)
			doLog(priority, text);
	}

	/**
	 * Writes one message, already past the priority filter.
	 * @param priority the priority
	 * @param text the message
	 */
	public abstract void doLog(int priority, String text);

	/** @return the whole line for a message: priority, time, text. */
	public String standardMessage(int priority, String text)
	{
		int p = priority < 0 ? 0 : (priority > E_FATAL ? E_FATAL : priority);
		StringBuilder sb = new StringBuilder(priorityNames[p]);
		while (sb.length() < 8)
			sb.append(' ');
		sb.append(formatTime(new Date()));
		sb.append(' ');
		sb.append(text);
		return sb.toString();
	}

	/** Logs at DEBUG3. */
	public void debug3(String text) { log(E_DEBUG3, text); }
	/** Logs at DEBUG2. */
	public void debug2(String text) { log(E_DEBUG2, text); }
	/** Logs at DEBUG1. */
	public void debug1(String text) { log(E_DEBUG1, text); }
	/** Logs at INFORMATION. */
	public void info(String text) { log(E_INFORMATION, text); }
	/** Logs at WARNING. */
	public void warning(String text) { log(E_WARNING, text); }
	/** Logs at FAILURE. */
	public void failure(String text) { log(E_FAILURE, text); }
	/** Logs at FATAL. */
	public void fatal(String text) { log(E_FATAL, text); }
}
