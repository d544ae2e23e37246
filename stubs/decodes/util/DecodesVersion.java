// Stand-in for decodes.util.DecodesVersion: name and version of the DECODES-based product.
package decodes.util;

/**
 * Product name, abbreviation and version, set by the resource factory.
 */
public class DecodesVersion
{
	private static String abbr = "DECODES";
	private static String name = "DECODES";
	private static String version = "";

	/** @param s the abbreviation */
	public static void setAbbr(String s) { abbr = s; }
	/** @param s the product name */
	public static void setName(String s) { name = s; }
	/** @param s the version */
	public static void setVersion(String s) { version = s; }
	/** @return the abbreviation */
	public static String getAbbr() { return abbr; }
	/** @return the product name */
	public static String getName() { return name; }
	/** @return the version */
	public static String getVersion() { return version; }
}
