// Stand-in for decodes.db.SiteName: one name (type and value) of a site.
package decodes.db;

/** A name of a site under one name type (e.g. "local", "nwshb5", "usgs"). */
public class SiteName
{
	private Site site;
	private String nameType;
	private String nameValue;
	private String usgsDbno = null;
	private String agencyCode = null;

	/**
	 * @param site the site, may be null
	 * @param nameType the name type
	 * @param nameValue the name
	 */
	public SiteName(Site site, String nameType, String nameValue)
	{
		this.site = site;
		this.nameType = nameType;
		this.nameValue = nameValue;
	}

	/** @return the name type */
	public String getNameType() { return nameType; }

	/** @return the name */
	public String getNameValue() { return nameValue; }

	/** @return the name as shown to the user */
	public String getDisplayName() { return nameValue; }

	/** @param x the USGS database number */
	public void setUsgsDbno(String x) { usgsDbno = x; }

	/** @param x the agency code */
	public void setAgencyCode(String x) { agencyCode = x; }

	/** @return "type:name" */
	@Override
	public String toString() { return nameType + ":" + nameValue; }
}
