package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.Site;

/**
 * A rule that stops the automatic creation of time series for a site and data type. A site or
 * data type id of -1 means "any".
 */
public class AutoCreateExclude
{
	private int recId;
	private int siteId;
	private int dataTypeId;
	private Site site;
	private DataType dataType;

	/** Makes a new rule (record id -1, not yet stored) that matches any site and data type. */
	public AutoCreateExclude()
	{
		// A new rule matches any site and data type until they are set.
		this(-1, -1, -1, null, null);
	}

	/**
	 * @param recId record id, -1 = not yet stored
	 * @param siteId site id, -1 = any
	 * @param dataTypeId data type id, -1 = any
	 * @param site the site object, null = any
	 * @param dataType the data type object, null = any
	 */
	public AutoCreateExclude(int recId, int siteId, int dataTypeId, Site site, DataType dataType)
	{
		this.recId = recId;
		this.siteId = siteId;
		this.dataTypeId = dataTypeId;
		this.site = site;
		this.dataType = dataType;
	}

	/** @return the record id, -1 = not yet stored */
	public int getRecId() { return recId; }

	/** @param recId the record id */
	public void setRecId(int recId) { this.recId = recId; }

	/** @return the site id, -1 = any */
	public int getSiteId() { return siteId; }

	/** @param siteId the site id, -1 = any */
	public void setSiteId(int siteId) { this.siteId = siteId; }

	/** @return the data type id, -1 = any */
	public int getDataTypeId() { return dataTypeId; }

	/** @param dataTypeId the data type id, -1 = any */
	public void setDataTypeId(int dataTypeId) { this.dataTypeId = dataTypeId; }

	/** @return the site, null = any */
	public Site getSite() { return site; }

	/**
	 * Sets the site and its id.
	 * @param site the site, null = any
	 */
	public void setSite(Site site)
	{
		this.site = site;
		// Keeps the id in step with the object. setSiteId alone does not change site, so the two
		// can disagree.
		this.siteId = site == null ? -1 : site.getId();
	}

	/** @return the data type, null = any */
	public DataType getDataType() { return dataType; }

	/**
	 * Sets the data type and its id.
	 * @param dataType the data type, null = any
	 */
	public void setDataType(DataType dataType)
	{
		this.dataType = dataType;
		// Keeps the id in step with the object. setDataTypeId alone does not change dataType.
		this.dataTypeId = dataType == null ? -1 : dataType.getId();
	}
}
