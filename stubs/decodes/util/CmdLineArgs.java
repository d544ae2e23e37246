// Stand-in for decodes.util.CmdLineArgs: parses switches and positional arguments, with -d debug level, -l log file and -Y log time zone.
package decodes.util;

import ilex.cmdline.IntegerToken;
import ilex.cmdline.StringToken;
import ilex.cmdline.Token;
import ilex.util.Logger;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Command-line parser. Always knows -dN (debug level 0-3), -l file (log
 * file) and -Y tz (time zone of the log's time stamps); programs add their
 * own tokens. A switch's value may follow it directly (-d3) or as the next
 * argument (-d 3). An unknown switch prints the usage and exits with status 1.
 */
public class CmdLineArgs
{
	private ArrayList<Token> tokens = new ArrayList<Token>();
	private IntegerToken debugArg = new IntegerToken("d", "debug level (1-3)", "", 16, 0);
	private StringToken logArg;
	private StringToken tzArg = new StringToken("Y", "log time zone", "", 16, "UTC");

	/**
	 * @param useLogFile true to log to defaultLogFile unless -l says otherwise;
	 * false to log to stderr unless -l is given
	 * @param defaultLogFile the default log file name
	 */
	public CmdLineArgs(boolean useLogFile, String defaultLogFile)
	{
		logArg = new StringToken("l", "log file", "", 16,
			useLogFile ? defaultLogFile : null);
		tokens.add(debugArg);
		tokens.add(logArg);
		tokens.add(tzArg);
	}

	/** Adds a token. */
	public void addToken(Token t)
	{
		tokens.add(t);
	}

	/** Removes a token. */
	public void rmToken(Token t)
	{
		tokens.remove(t);
	}

	/** @return the -d level, 0 when not given. */
	public int getDebugLevel()
	{
		return debugArg.getValue();
	}

	/** @return the -l file, else the default (null or empty means stderr). */
	public String getLogFile()
	{
		return logArg.getValue();
	}

	/**
	 * Parses the arguments into the tokens; applies -Y to the loggers.
	 * @param argv the arguments
	 */
	public void parseArgs(String argv[])
	{
		ArrayList<Token> positional = new ArrayList<Token>();
		for (Token t : tokens)
			if (t.getName().length() == 0)
				positional.add(t);
		int pi = 0;
		try
		{
			for (int i = 0; i < argv.length; i++)
			{
				String a = argv[i];
				if (a.startsWith("-") && a.length() > 1)
				{
					Token sw = null;
					for (Token t : tokens)
						if (t.getName().length() > 0 && a.startsWith(t.getName(), 1)
						 && (sw == null || t.getName().length() > sw.getName().length()))
							sw = t;
					if (sw == null)
						usage("Unknown option '" + a + "'");
					String rest = a.substring(1 + sw.getName().length());
					if (!sw.takesValue())
					{
						if (rest.length() > 0)
							usage("Unknown option '" + a + "'");
						sw.addValue("true");
					}
					else if (rest.length() > 0)
						sw.addValue(rest);
					else if (i + 1 < argv.length)
						sw.addValue(argv[++i]);
					else
						usage("Option '" + a + "' needs a value");
				}
				else
				{
					if (pi >= positional.size())
						usage("Unexpected argument '" + a + "'");
					Token t = positional.get(pi);
					t.addValue(a);
					if (!t.isMultiple())
						pi++;
				}
			}
		}
		catch (NumberFormatException ex)
		{
			usage("Bad number: " + ex.getMessage());
		}
		if (tzArg.NumberOfValues() > 0)
		{
			TimeZone tz = TimeZone.getTimeZone(tzArg.getValue());
			Logger.setDefaultTimeZone(tz);
			Logger.instance().setTimeZone(tz);
		}
	}

	private void usage(String msg)
	{
		System.err.println(msg);
		System.err.println("Options:");
		for (Token t : tokens)
			System.err.println("  " + t.usage());
		System.exit(1);
	}
}
