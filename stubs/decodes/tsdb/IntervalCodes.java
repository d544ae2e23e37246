// Stand-in for decodes.tsdb.IntervalCodes: interval code to seconds.
package decodes.tsdb;

/** Maps interval codes to their length in seconds. */
public class IntervalCodes
{
	/**
	 * @param code an interval code such as "15min", "hour" or "day"
	 * @return the interval in seconds; 0 for "irregular", null, empty or unknown codes
	 */
	public static int getIntervalSeconds(String code)
	{
		if (code == null)
			return 0;
		switch(code.trim().toLowerCase())
		{
		case "5min": return 300;
		case "6min": return 360;
		case "10min": return 600;
		case "15min": return 900;
		case "20min": return 1200;
		case "30min": return 1800;
		case "hour": return 3600;
		case "day": return 86400;
		case "month": return 86400 * 30;
		case "year": return 86400 * 365;
		default: return 0;
		}
	}
}
