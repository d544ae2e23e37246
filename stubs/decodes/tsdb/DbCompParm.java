// Stand-in for decodes.tsdb.DbCompParm: one time-series parameter (role) of a computation.
package decodes.tsdb;

import decodes.db.DataType;
import decodes.db.SiteName;

/** One time-series parameter of a computation, identified by its role name. */
public class DbCompParm
{
	private String roleName;
	private String algoParmType = null;
	private String interval;
	private String tableSelector;
	private int deltaT;
	private int groupId = -1;
	private SiteDatatype siteDatatype;

	/**
	 * @param roleName the algorithm role, e.g. "input"
	 * @param sdi the time-series id, -1 = none
	 * @param interval the interval code
	 * @param tableSelector the table selector (statistics code)
	 * @param deltaT the time offset in seconds
	 */
	public DbCompParm(String roleName, int sdi, String interval, String tableSelector, int deltaT)
	{
		this.roleName = roleName;
		this.siteDatatype = new SiteDatatype(sdi);
		this.interval = interval;
		this.tableSelector = tableSelector;
		this.deltaT = deltaT;
	}

	/** @return the role name */
	public String getRoleName() { return roleName; }

	/** @return the algorithm parameter type, e.g. "i" or "id"; null if not known */
	public String getAlgoParmType() { return algoParmType; }

	/** @param t the algorithm parameter type */
	public void setAlgoParmType(String t) { algoParmType = t; }

	/** @return the group id, -1 = none */
	public int getGroupId() { return groupId; }

	/** @param groupId the group id, -1 = none */
	public void setGroupId(int groupId) { this.groupId = groupId; }

	/** @return the time-series id */
	public int getSiteDataTypeId() { return siteDatatype.getSiteDataTypeId(); }

	/** @param sdi the time-series id */
	public void setSiteDataTypeId(int sdi) { siteDatatype = new SiteDatatype(sdi); }

	/** @return the interval code */
	public String getInterval() { return interval; }

	/** @return the table selector */
	public String getTableSelector() { return tableSelector; }

	/** @return the time offset in seconds */
	public int getDeltaT() { return deltaT; }

	/** @return the site-datatype object, filled by TimeSeriesDb.expandSDI */
	public SiteDatatype getSiteDatatype() { return siteDatatype; }

	/** @return the site name of the configured name type, else the first one, else null */
	public SiteName getSiteName()
	{
		String std = DbCompConfig.instance().getSiteNameStandard();
		for(SiteName sn : siteDatatype.getSiteNames())
			if (sn.getNameType().equalsIgnoreCase(std))
				return sn;
		return siteDatatype.getSiteNames().isEmpty() ? null : siteDatatype.getSiteNames().get(0);
	}

	/** @return the first data type, or null */
	public DataType getDataType()
	{
		return siteDatatype.getDataTypes().isEmpty() ? null : siteDatatype.getDataTypes().get(0);
	}
}
