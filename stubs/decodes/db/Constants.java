// Stand-in for decodes.db.Constants: shared DECODES constants.
package decodes.db;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** Shared constants. */
public class Constants
{
	/** Date format for dates shown to the user (UTC). */
	public static DateFormat defaultDateFormat = makeUtcFormat("yyyy/MM/dd HH:mm:ss");

	private static DateFormat makeUtcFormat(String pattern)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}
}
