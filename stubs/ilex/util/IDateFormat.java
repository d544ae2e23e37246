// Stand-in for ilex.util.IDateFormat: parses user-typed absolute or relative ("now - 2 hours") times.
package ilex.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Parses times typed by a user, in UTC: "now", "now - N unit [M unit ...]"
 * (units second, minute, hour, day, week, singular or plural), or one of
 * yyyy/MM/dd HH:mm:ss, yyyy/MM/dd HH:mm, yyyy/MM/dd, yyyy-MM-dd HH:mm:ss,
 * yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd, yyyy/DDD HH:mm:ss, yyyy/DDD.
 */
public class IDateFormat
{
	private static final String[] formats = { "yyyy/MM/dd HH:mm:ss",
		"yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd HH:mm", "yyyy/DDD HH:mm:ss", "yyyy/MM/dd", "yyyy-MM-dd",
		"yyyy/DDD" };

	/**
	 * @param s the text
	 * @return the time
	 * @throws IllegalArgumentException if the text is not understood
	 */
	public static Date parse(String s)
	{
		String t = s.trim().toLowerCase();
		if (t.startsWith("now"))
		{
			long ms = System.currentTimeMillis();
			String rest = t.substring(3).trim();
			if (rest.length() == 0)
				return new Date(ms);
			int sign = rest.charAt(0) == '+' ? 1 : -1;
			if (rest.charAt(0) != '+' && rest.charAt(0) != '-')
				throw new IllegalArgumentException("Bad time '" + s + "'");
			String[] w = rest.substring(1).trim().split("\\s+");
			if (w.length % 2 != 0)
				throw new IllegalArgumentException("Bad time '" + s + "'");
			for (int i = 0; i < w.length; i += 2)
			{
				long n = Long.parseLong(w[i]);
				String u = w[i + 1];
				long unit = u.startsWith("sec") ? 1000L
					: u.startsWith("min") ? 60000L
					: u.startsWith("hour") ? 3600000L
					: u.startsWith("day") ? 86400000L
					: u.startsWith("week") ? 7 * 86400000L : -1L;
				if (unit < 0)
					throw new IllegalArgumentException("Bad unit '" + u + "' in '" + s + "'");
				ms += sign * n * unit;
			}
			return new Date(ms);
		}
		for (String f : formats)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			sdf.setLenient(false);
			// The whole text must be used: a date that only starts with a good time is refused.
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(s.trim(), pos);
			if (d != null && pos.getIndex() == s.trim().length())
				return d;
		}
		throw new IllegalArgumentException("Bad time '" + s + "'");
	}
}
