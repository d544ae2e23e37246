// Stand-in for decodes.tsdb.DbCompConfig: computation settings read from the tsdb.conf file.
package decodes.tsdb;

import java.util.Properties;

/** Settings of the time-series database programs, filled from the config file by TsdbAppTemplate. */
public class DbCompConfig
{
	private static DbCompConfig _instance = null;
	private String siteNameStandard = "local";

	/** @return the single instance */
	public static synchronized DbCompConfig instance()
	{
		if (_instance == null)
			_instance = new DbCompConfig();
		return _instance;
	}

	/**
	 * Takes the settings from the config file's properties.
	 * @param props the config file contents
	 */
	public void loadFromProperties(Properties props)
	{
		String s = props.getProperty("siteNameStandard");
		if (s != null && s.trim().length() > 0)
			siteNameStandard = s.trim();
	}

	/** @return the site name type tried first when looking up a site by name */
	public String getSiteNameStandard() { return siteNameStandard; }
}
