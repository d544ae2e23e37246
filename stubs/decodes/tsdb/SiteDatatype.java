// Stand-in for decodes.tsdb.SiteDatatype: a time-series id with its site names and data types.
package decodes.tsdb;

import decodes.db.DataType;
import decodes.db.SiteName;

import java.util.ArrayList;

/** A site-datatype id (time-series id) with the site names and data types filled by expandSDI. */
public class SiteDatatype
{
	private int sdi;
	private int siteId = -1;
	private ArrayList<SiteName> siteNames = new ArrayList<SiteName>();
	private ArrayList<DataType> dataTypes = new ArrayList<DataType>();

	/** @param sdi the time-series id */
	public SiteDatatype(int sdi)
	{
		this.sdi = sdi;
	}

	/** @return the time-series id */
	public int getSiteDataTypeId() { return sdi; }

	/** @param siteId the site id */
	public void setSiteId(int siteId) { this.siteId = siteId; }

	/** @return the site id, -1 if not known */
	public int getSiteId() { return siteId; }

	/** Removes all site names. */
	public void clearSiteNames() { siteNames.clear(); }

	/** Removes all data types. */
	public void clearDataTypes() { dataTypes.clear(); }

	/** @param sn a site name to add */
	public void addSiteName(SiteName sn) { siteNames.add(sn); }

	/** @param dt a data type to add */
	public void addDataType(DataType dt) { dataTypes.add(dt); }

	/** @return the site names */
	public ArrayList<SiteName> getSiteNames() { return siteNames; }

	/** @return the data types */
	public ArrayList<DataType> getDataTypes() { return dataTypes; }
}
