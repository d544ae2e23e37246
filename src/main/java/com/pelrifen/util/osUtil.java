package com.pelrifen.util;

/**
 * Operating-system queries.
 */
public class osUtil
{
	/** @return true when running on Windows (from the os.name system property). */
	public static boolean isWindows()
	{
		String os = System.getProperty("os.name");
		// Checked for null because the property may be unset; lower-casing accepts any
		// capitalisation.
		return os != null && os.toLowerCase().startsWith("windows");
	}
}
