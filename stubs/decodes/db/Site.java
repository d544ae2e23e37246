// Stand-in for decodes.db.Site: a site with its names, description, position and properties.
package decodes.db;

import decodes.util.DecodesSettings;

import java.util.ArrayList;
import java.util.Properties;

/** A site: its names, description, latitude/longitude and properties. */
public class Site
{
	/** Set by databases that list sites explicitly rather than from platforms. */
	public static boolean explicitList = false;

	/** Latitude as stored. */
	public String latitude = null;
	/** Longitude as stored. */
	public String longitude = null;

	private int id = -1;
	private String description = null;
	private ArrayList<SiteName> names = new ArrayList<SiteName>();
	private Properties properties = new Properties();

	/** @return the site id, -1 = not stored */
	public int getId() { return id; }

	/** @param id the site id */
	public void setId(int id) { this.id = id; }

	/** @param sn a name to add */
	public void addName(SiteName sn) { names.add(sn); }

	/** @return the name of the preferred type (DecodesSettings), else the first name, else null */
	public SiteName getPreferredName()
	{
		String pref = DecodesSettings.instance().siteNameTypePreference;
		for(SiteName sn : names)
			if (sn.getNameType().equalsIgnoreCase(pref))
				return sn;
		return names.isEmpty() ? null : names.get(0);
	}

	/** @return the preferred name's value, or "(unnamed)" */
	public String getDisplayName()
	{
		SiteName sn = getPreferredName();
		return sn != null ? sn.getNameValue() : "(unnamed)";
	}

	/** @return the description */
	public String getDescription() { return description; }

	/** @param d the description */
	public void setDescription(String d) { description = d; }

	/** @return the description up to the first period or line end; "" if none */
	public String getBriefDescription()
	{
		if (description == null)
			return "";
		int i = 0;
		while(i < description.length() && ".\r\n".indexOf(description.charAt(i)) < 0)
			i++;
		return description.substring(0, i);
	}

	/**
	 * @param name property name
	 * @return the value, null if not set
	 */
	public String getProperty(String name) { return properties.getProperty(name); }

	/**
	 * @param name property name
	 * @param value property value
	 */
	public void setProperty(String name, String value) { properties.setProperty(name, value); }
}
