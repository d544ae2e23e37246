package com.pelrifen.dcstool;

/**
 This class just contains constants for the current software version.
 Externalized into one place so that the same version information can
 show up everywhere it is needed.
 */
public class ToolkitVersion
{
	public static final String name = "DCS Toolkit";
	public static final String abbr = "DCSTool";
	public static final int majorVersion = 4;
	public static final int minorVersion = 6;
	public static final String versionQualifier = "b";
	public static final int buildNum = 1;
	/**
	 * Evaluates to "4.6b"; startTag() adds the build number, giving "DCS Toolkit 4.6b.1" followed
	 * by the modified date.
	 */
	public static final String version = majorVersion + "." + minorVersion
		+ versionQualifier;
	public static final String modified = "Oct 06, 2009";

	/** @return a string for use in the log file at program start time. */
	public static final String startTag()
	{
		return name + " " + version + "." + buildNum + " " + modified;
	}
}
