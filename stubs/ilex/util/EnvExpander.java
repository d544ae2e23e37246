// Stand-in for ilex.util.EnvExpander: replaces $NAME / ${NAME} in text from properties, system properties, then the environment.
package ilex.util;

import java.util.Properties;

/**
 * Expands $NAME and ${NAME} references. A name is looked up in the given
 * properties (if any), then in Java system properties, then in the
 * environment. Names that are not found are left as they are.
 */
public class EnvExpander
{
	/**
	 * Expands from system properties and the environment.
	 * @param str the text (null gives null)
	 * @return the expanded text
	 */
	public static String expand(String str)
	{
		return expand(str, null);
	}

	/**
	 * Expands from the properties first, then system properties and the environment.
	 * @param str the text (null gives null)
	 * @param props properties looked up first, may be null
	 * @return the expanded text
	 */
	public static String expand(String str, Properties props)
	{
		if (str == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int len = str.length();
		int i = 0;
		while (i < len)
		{
			char c = str.charAt(i);
			if (c != '$' || i + 1 >= len)
			{
				sb.append(c);
				i++;
				continue;
			}
			boolean braced = str.charAt(i + 1) == '{';
			int start = braced ? i + 2 : i + 1;
			int end = start;
			while (end < len && (Character.isLetterOrDigit(str.charAt(end))
				|| str.charAt(end) == '_'))
				end++;
			String name = str.substring(start, end);
			if (braced && (end >= len || str.charAt(end) != '}'))
				name = "";
			String value = name.length() == 0 ? null : lookup(name, props);
			if (value == null)
			{
				sb.append(c);
				i++;
				continue;
			}
			sb.append(value);
			i = braced ? end + 1 : end;
		}
		return sb.toString();
	}

	private static String lookup(String name, Properties props)
	{
		String v = null;
		if (props != null)
			v = PropertiesUtil.getIgnoreCase(props, name);
		if (v == null)
			v = System.getProperty(name);
		if (v == null)
			v = System.getenv(name);
		return v;
	}
}
