// Stand-in for ilex.util.AsciiUtil: word-wraps text and decodes backslash-escaped text to bytes.
package ilex.util;

import java.io.ByteArrayOutputStream;

/** Static ASCII helpers. */
public class AsciiUtil
{
	/**
	 * Breaks text into lines of at most len characters at blanks (words
	 * longer than len stay whole).
	 * @param s the text
	 * @param len the line length
	 * @return the wrapped text, lines separated by '\n'
	 */
	public static String wrapString(String s, int len)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String para : s.split("\n", -1))
		{
			if (sb.length() > 0)
				sb.append('\n');
			int lineLen = 0;
			for (String w : para.split(" "))
			{
				if (lineLen > 0 && lineLen + 1 + w.length() > len)
				{
					sb.append('\n');
					lineLen = 0;
				}
				else if (lineLen > 0)
				{
					sb.append(' ');
					lineLen++;
				}
				sb.append(w);
				lineLen += w.length();
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes escaped text: \n \r \t \\ \ooo (octal) and \xHH (hex);
	 * other characters are taken as they are.
	 * @param s the escaped text
	 * @return the bytes
	 */
	public static byte[] ascii2bin(String s)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= len)
			{
				out.write((byte)c);
				continue;
			}
			char n = s.charAt(++i);
			if (n == 'n')
				out.write('\n');
			else if (n == 'r')
				out.write('\r');
			else if (n == 't')
				out.write('\t');
			else if (n == 'x' || n == 'X')
			{
				int e = i + 1;
				while (e < len && e < i + 3 && Character.digit(s.charAt(e), 16) >= 0)
					e++;
				if (e == i + 1)
					out.write(n);
				else
					out.write(Integer.parseInt(s.substring(i + 1, e), 16));
				i = e - 1;
			}
			else if (n >= '0' && n <= '7')
			{
				int e = i;
				while (e < len && e < i + 3 && s.charAt(e) >= '0' && s.charAt(e) <= '7')
					e++;
				out.write(Integer.parseInt(s.substring(i, e), 8));
				i = e - 1;
			}
			else
				out.write((byte)n);
		}
		return out.toByteArray();
	}
}
