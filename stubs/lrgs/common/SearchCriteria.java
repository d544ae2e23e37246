// Stand-in for lrgs.common.SearchCriteria: LRGS search criteria read from and written to a .sc text file.
package lrgs.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Search criteria for retrieving DCP messages. The .sc file holds one "KEYWORD: value" per line;
 * '#' starts a comment line. Keywords: LRGS_SINCE, LRGS_UNTIL (time expressions, see
 * {@link #evalTime}), NETWORK_LIST (repeatable, a network list name) and DCP_ADDRESS (repeatable).
 */
public class SearchCriteria
{
	/** Start of the time range (expression), or null. */
	public String LrgsSince;
	/** End of the time range (expression), or null. */
	public String LrgsUntil;
	/** Names of the network lists selecting the DCPs. */
	public Vector<String> NetlistFiles = new Vector<String>();
	/** Explicit DCP addresses. */
	public Vector<String> DcpAddrs = new Vector<String>();

	/** Empty criteria. */
	public SearchCriteria()
	{
	}

	/**
	 * Reads criteria from a file.
	 * @param f the .sc file
	 */
	public SearchCriteria(File f)
		throws IOException, SearchSyntaxException
	{
		parseFile(f);
	}

	/** @return the until expression, or null. */
	public String getLrgsUntil()
	{
		return LrgsUntil;
	}

	/** @return the since expression, or null. */
	public String getLrgsSince()
	{
		return LrgsSince;
	}

	/**
	 * Clears these criteria and reads them from a file.
	 * @param f the .sc file
	 */
	public void parseFile(File f)
		throws IOException, SearchSyntaxException
	{
		LrgsSince = LrgsUntil = null;
		NetlistFiles.clear();
		DcpAddrs.clear();
		BufferedReader br = new BufferedReader(new FileReader(f));
		try
		{
			String line;
			int lineNum = 0;
			while((line = br.readLine()) != null)
			{
				lineNum++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				int colon = line.indexOf(':');
				if (colon <= 0)
					throw new SearchSyntaxException(f.getName() + ":" + lineNum
						+ ": expected 'KEYWORD: value'");
				String kw = line.substring(0, colon).trim().toUpperCase();
				String val = line.substring(colon+1).trim();
				if (kw.equals("LRGS_SINCE"))
					LrgsSince = val;
				else if (kw.equals("LRGS_UNTIL"))
					LrgsUntil = val;
				else if (kw.equals("NETWORK_LIST"))
					NetlistFiles.add(val);
				else if (kw.equals("DCP_ADDRESS"))
					DcpAddrs.add(val);
				else
					throw new SearchSyntaxException(f.getName() + ":" + lineNum
						+ ": unknown keyword '" + kw + "'");
			}
		}
		finally
		{
			br.close();
		}
		if (LrgsSince != null && LrgsSince.length() > 0)
			checkTime(LrgsSince);
		if (LrgsUntil != null && LrgsUntil.length() > 0)
			checkTime(LrgsUntil);
	}

	private static void checkTime(String s)
		throws SearchSyntaxException
	{
		try { evalTime(s, new Date()); }
		catch(IllegalArgumentException ex)
		{
			throw new SearchSyntaxException(ex.getMessage());
		}
	}

	/**
	 * Writes these criteria to a file.
	 * @param f the .sc file
	 */
	public void saveFile(File f)
		throws IOException
	{
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		pw.println("# LRGS search criteria");
		if (LrgsSince != null && LrgsSince.length() > 0)
			pw.println("LRGS_SINCE: " + LrgsSince);
		if (LrgsUntil != null && LrgsUntil.length() > 0)
			pw.println("LRGS_UNTIL: " + LrgsUntil);
		for(String nl : NetlistFiles)
			pw.println("NETWORK_LIST: " + nl);
		for(String a : DcpAddrs)
			pw.println("DCP_ADDRESS: " + a);
		pw.close();
		if (pw.checkError())
			throw new IOException("Cannot write '" + f.getPath() + "'");
	}

	/**
	 * Evaluates a time expression: "now", "now - 2 hours 5 minutes" (units second, minute, hour,
	 * day, week, singular or plural; '+' also allowed), or a UTC time "yyyy/DDD HH:mm:ss" or
	 * "yyyy-MM-dd HH:mm:ss".
	 * @param s the expression; null or empty gives null
	 * @param now the time "now" stands for
	 * @return the time
	 * @throws IllegalArgumentException if the expression cannot be parsed
	 */
	public static Date evalTime(String s, Date now)
	{
		if (s == null || s.trim().length() == 0)
			return null;
		s = s.trim();
		if (!s.toLowerCase().startsWith("now"))
		{
			String fmt = s.indexOf('/') > 0 ? "yyyy/DDD HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(fmt);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			sdf.setLenient(false);
			try { return sdf.parse(s); }
			catch(ParseException ex)
			{
				throw new IllegalArgumentException("Bad time '" + s + "'");
			}
		}
		String[] t = s.substring(3).trim().split("\\s+");
		if (t.length == 1 && t[0].length() == 0)
			return now;
		if (!t[0].equals("-") && !t[0].equals("+") || t.length % 2 != 1)
			throw new IllegalArgumentException("Bad time '" + s + "'");
		long ms = 0L;
		for(int i = 1; i < t.length; i += 2)
		{
			long n;
			try { n = Long.parseLong(t[i]); }
			catch(NumberFormatException ex)
			{
				throw new IllegalArgumentException("Bad number in '" + s + "'");
			}
			String u = t[i+1].toLowerCase();
			long unit = u.startsWith("sec") ? 1000L : u.startsWith("min") ? 60000L
				: u.startsWith("hour") ? 3600000L : u.startsWith("day") ? 86400000L
				: u.startsWith("week") ? 7*86400000L : -1L;
			if (unit < 0)
				throw new IllegalArgumentException("Bad unit in '" + s + "'");
			ms += n * unit;
		}
		return new Date(now.getTime() + (t[0].equals("-") ? -ms : ms));
	}
}
