// Stand-in for ilex.util.LoadResourceBundle: loads a label bundle for a language and fills %s templates.
package ilex.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Resource bundle helpers. */
public class LoadResourceBundle
{
	/**
	 * Loads a bundle.
	 * @param baseName bundle name, with '/' or '.' between the parts
	 * @param language language code such as "en"; null or empty for English
	 * @return the bundle; an empty one (with a warning) when none is found
	 */
	public static ResourceBundle getLabelDescriptions(String baseName, String language)
	{
		Locale loc = language == null || language.trim().length() == 0
			? Locale.ENGLISH : new Locale(language.trim());
		try
		{
			return ResourceBundle.getBundle(baseName.replace('/', '.'), loc);
		}
		catch (MissingResourceException ex)
		{
			Logger.instance().warning("No resource bundle '" + baseName + "': " + ex);
			return new ResourceBundle()
			{
				protected Object handleGetObject(String key) { return null; }
				public Enumeration<String> getKeys()
				{
					return Collections.emptyEnumeration();
				}
			};
		}
	}

	/**
	 * Fills a template: each %s (or %d) takes the next argument as text;
	 * %% gives a single %.
	 * @param template the template
	 * @param args the values in order
	 * @return the filled text
	 */
	public static String sprintf(String template, Object... args)
	{
		StringBuilder sb = new StringBuilder();
		int a = 0;
		int len = template.length();
		for (int i = 0; i < len; i++)
		{
			char c = template.charAt(i);
			if (c == '%' && i + 1 < len)
			{
				char n = template.charAt(i + 1);
				if (n == '%')
				{
					sb.append('%');
					i++;
					continue;
				}
				if ((n == 's' || n == 'd') && a < args.length)
				{
					sb.append(String.valueOf(args[a++]));
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
