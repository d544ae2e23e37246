package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.EngineeringUnit;
import decodes.db.Platform;
import decodes.db.Site;

import java.util.Date;

/**
 * Sortable descriptor of one time series, ordered by display name and then by data ID; equality is
 * not overridden, so two descriptors that compare as 0 are still different objects.
 */
public class DataDescriptor implements Comparable<DataDescriptor>
{
	private int dataId;
	private int siteId;
	private String tsName;
	private String intervalCode;
	private String durationCode;
	private String statisticsCode;
	private String platformDesignator;
	private String decodesSensorName;
	private int tableNumber;
	private String unitsAbbr;
	private String description;
	private int flags;
	private int dataTypeId;
	private boolean isNumeric;
	private Date lastModified;
	private Date lastReadFromDb;
	private Site site;
	private Platform platform;
	private DataType dataType;
	private EngineeringUnit eu;
	private Limits limits;
	
	public DataDescriptor(int dataId)
	{
		this.dataId = dataId;
		// -1 marks "no site yet" for siteId and dataTypeId; getDisplayName and getDescriptiveName
		// print it as "(siteId=-1)".
		siteId = -1;
		tsName = null;
		intervalCode = null;
		statisticsCode = null;
		platformDesignator = null;
		decodesSensorName = null;
		tableNumber = 0;
		unitsAbbr = null;
		description = null;
		flags = 0;
		dataTypeId = -1;
		isNumeric = true;
		lastModified = null;
		lastReadFromDb = null;
		site = null;
		platform = null;
		dataType = null;
		limits = null;
	}

	/**
	 Construct an empty DataDescriptor with no data ID (i.e. not yet created in the database).
	 */
	public DataDescriptor()
	{
		this(-1);
	}

	public int getDataId() { return dataId; }
	public int getSiteId() { return siteId; }
	public String getTsName() { return tsName; }
	public String getIntervalCode() { return intervalCode; }
	public String getDurationCode() { return durationCode; }
	public String getStatisticsCode() { return statisticsCode; }
	public String getPlatformDesignator() { return platformDesignator; }
	public String getDecodesSensorName() { return decodesSensorName; }
	public int getTableNumber() { return tableNumber; }
	public String getUnitsAbbr() { return unitsAbbr; }
	public String getDescription() { return description; }
	
	/**
	 * Description can be empty, a simple string, or a multi-line string with details.
	 * We want to show just the first sentence, which ends in a period, \n, \r, or nothing.
	 * @return the beginning chars up to but not including the first period, CR or LF,
	 *  the entire description if there is none of these, or
	 *  empty string (never null).
	 */
	public String getBriefDescription()
	{
		if (description == null)
			return "";
		// i stays outside the loop so that, with no stop character, it ends at length and the
		// whole string is returned; "Gage height.\nMore" gives "Gage height".
		int i = 0;
		for(; i<description.length(); i++)
		{
			char c = description.charAt(i);
			if (c == '.' || c == '\n' || c == '\r')
				break;
		}
		return description.substring(0, i);
	}

	public int getFlags() { return flags; }
	public int getDataTypeId() { return dataTypeId; }
	public boolean getIsNumeric() { return isNumeric; }
	public Date getLastModified() { return lastModified; }
	public Date getLastReadFromDb() { return lastReadFromDb; }
	
	public void setDataId(int x) { dataId = x; }
	public void setSiteId(int x) { siteId = x; }
	public void setTsName(String x) { tsName = x; }
	public void setIntervalCode(String x) { intervalCode = x; }
	public void setDurationCode(String x) { durationCode = x; }
	public void setStatisticsCode(String x) { statisticsCode = x; }
	public void setPlatformDesignator(String x) { platformDesignator = x; }
	public void setDecodesSensorName(String x) { decodesSensorName = x; }
	public void setTableNumber(int x) { tableNumber = x; }
	public void setUnitsAbbr(String x) { unitsAbbr = x; }
	public void setDescription(String x) { description = x; }
	public void setFlags(int x) { flags = x; }
	public void setDataTypeId(int x) { dataTypeId = x; }
	public void setIsNumeric(boolean x) { isNumeric = x; }
	public void setLastModified(Date x) { lastModified = x; }
	public void setLastReadFromDb(Date x) { lastReadFromDb = x; }
	public Site getSite() { return site; }
	
	/**
	Sets the site object and updates the site id.
	@param site
	*/
	public void setSite(Site site)
	{
		// site must not be null: its id is read at once, so a null throws NullPointerException
		// after the object field is already set.
		this.site = site;
		this.siteId = site.getId();
	}
	
	public Platform getPlatform() { return platform; }
	public DataType getDataType() { return dataType; }
	
	/**
	Sets data types and updates data type id
	@param dt
	*/
	public void setDataType(DataType dt)
	{
		// dt must not be null; a null throws after dataType has been cleared but leaves dataTypeId
		// unchanged.
		this.dataType = dt;
		this.dataTypeId = dt.getId();
	}
	
	/**
	 * Creates a display name for this time series by combining
	 * the site's display name and the time series name.
	 * If site is null then "(siteId=X)" is used, where X is the site ID.
	 * @return name for display purposes.
	 */
	public String getDisplayName()
	{
		String sn = site == null ? "(siteId=" + siteId + ")" : site.getDisplayName();
		return sn + "-" + tsName;
	}
	
	
	/**
	 * Create a descriptive name for this time series.
	 * The site part is the site's "DescriptiveName" property, or its display name
	 * if that property is not set, or "(siteId=X)" if there is no site.
	 * Format is "sitePart - tsName".
	 * @return the descriptive name.
	 */
	public String getDescriptiveName()
	{
		// If site is null, sn keeps the "(siteId=X)" text, so the display-name fallback below only
		// runs when a site lacks the DescriptiveName property.
		String sn = "(siteId=" + siteId + ")";
		if (site != null)
			sn = site.getProperty("DescriptiveName");
		if (sn == null)
			sn = site.getDisplayName();
		return sn + " - " + tsName;
	}

	/**
	 * Compares two time series descriptors lexically by display name, then by data ID.
	 */
	public int compareTo(DataDescriptor rhs)
	{
		// Display names include tsName, which may be null and then appears as "null" in the
		// comparison.
		int i = getDisplayName().compareTo(rhs.getDisplayName());
		if (i != 0)
			return i;
		// Subtraction keeps the sign correct only while both IDs stay far from the int limits; the
		// -1 "not created" IDs sort before real ones.
		return dataId - rhs.dataId;
	}
	
	public void setEU(EngineeringUnit eu) { this.eu = eu; }
	public EngineeringUnit getEU() { return eu; }
	public void setLimits(Limits limits) { this.limits = limits; }
	public Limits getLimits() { return limits; }
}
