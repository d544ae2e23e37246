// Stand-in for decodes.util.TimeOfDay: converts HH:MM[:SS] text to seconds of the day.
package decodes.util;

/** Time-of-day helpers. */
public class TimeOfDay
{
	/**
	 * @param s text HH:MM:SS, HH:MM or HH
	 * @return the number of seconds
	 * @throws NumberFormatException if a part is not a number
	 */
	public static int hhmmss2seconds(String s)
	{
		String[] p = s.trim().split(":");
		int sec = 0;
		for (int i = 0; i < 3; i++)
			sec = sec * 60 + (i < p.length ? Integer.parseInt(p[i].trim()) : 0);
		return sec;
	}
}
