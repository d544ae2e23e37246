// Stand-in for ilex.util.TextUtil: null-safe string comparisons, padding and boolean parsing.
package ilex.util;

/** Static text helpers. */
public class TextUtil
{
	/**
	 * @return s cut or padded with blanks on the right to exactly len characters
	 */
	public static String setLengthLeftJustify(String s, int len)
	{
		if (s == null)
			s = "";
		if (s.length() >= len)
			return s.substring(0, len);
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len)
			sb.append(' ');
		return sb.toString();
	}

	/**
	 * @return s centered in a field of len characters (cut if longer)
	 */
	public static String strcenter(String s, int len)
	{
		if (s == null)
			s = "";
		if (s.length() >= len)
			return s.substring(0, len);
		int left = (len - s.length()) / 2;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < left; i++)
			sb.append(' ');
		sb.append(s);
		return setLengthLeftJustify(sb.toString(), len);
	}

	/**
	 * @return true for "true", "yes", "on", "1" and anything starting with
	 * 'y' or 't' (any case); false otherwise and for null
	 */
	public static boolean str2boolean(String s)
	{
		if (s == null)
			return false;
		s = s.trim().toLowerCase();
		return s.startsWith("t") || s.startsWith("y") || s.equals("on")
			|| s.equals("1");
	}

	/** Compares ignoring case; null sorts before any string. */
	public static int strCompareIgnoreCase(String a, String b)
	{
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareToIgnoreCase(b);
	}

	/** @return true if both are null or both are equal. */
	public static boolean strEqual(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** @return true if both are null or both are equal ignoring case. */
	public static boolean strEqualIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
