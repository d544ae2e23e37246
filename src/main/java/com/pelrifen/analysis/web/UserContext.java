package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DuplicateTimeSeriesException;

import ilex.util.Logger;
import ilex.var.TimedVariable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
Per-user state while pages are rendered: the request properties, the groups
used so far, the time series read, and the folder for generated files
(served as 'tmp/').
*/
public class UserContext
{
	private TempestTsdb tsdb;
	private File tmpDir;
	private Properties props = new Properties();
	private HashMap<String, TsGroup> groups = new HashMap<String, TsGroup>();
	/**
	 * null means the database list has not been read yet; getGroupList fills it once.
	 */
	private ArrayList<TsGroup> groupList = null;
	private DataCollection dataSet = new DataCollection();

	/**
	Constructor.
	@param tsdb the open database
	@param tmpDir folder for generated files, served as 'tmp/'
	*/
	public UserContext(TempestTsdb tsdb, File tmpDir)
	{
		this.tsdb = tsdb;
		this.tmpDir = tmpDir;
	}

	/** @return property value or null */
	public String getProperty(String name)
	{
		return props.getProperty(name);
	}

	/** Sets a property. */
	public void setProperty(String name, String value)
	{
		props.setProperty(name, value);
	}

	/** Removes a property. */
	public void rmProperty(String name)
	{
		props.remove(name);
	}

	/** @return the properties (live) */
	public Properties getProperties()
	{
		return props;
	}

	/** Forgets properties, groups and time series. */
	public void clear()
	{
		props.clear();
		groups.clear();
		groupList = null;
		// A new collection replaces the old one, so a collection handed out earlier by getDataSet
		// keeps its series.
		dataSet = new DataCollection();
	}

	/** @return the folder holding the site definition files */
	public String getSitedefPath()
	{
		return WebSite.getInstance().getSitedefPath();
	}

	/** @return the database */
	public TempestTsdb getTsdb()
	{
		return tsdb;
	}

	/**
	Returns a group by name: one added to this context, else the group read
	from the database and expanded (descriptors with their sites).
	@param name the group name
	@return the group or null if unknown
	*/
	public TsGroup getGroup(String name)
	{
		if (name == null)
			return null;
		// Groups held by this context win over the database, so an added group hides a database
		// group of the same name.
		TsGroup grp = groups.get(name);
		if (grp != null)
			return grp;
		try
		{
			grp = tsdb.getTsGroupByName(name);
			// Unknown names and read failures are not cached, so each such lookup queries the
			// database again.
			if (grp == null)
				return null;
			tsdb.expandTsGroupDescriptors(grp);
			// Cached only after expansion, so each group is read and expanded once per context
			// until clear().
			groups.put(name, grp);
			return grp;
		}
		catch(DbIoException ex)
		{
			Logger.instance().warning("Cannot read group '" + name + "': " + ex);
			return null;
		}
	}

	/** Adds (or replaces) a group under its name. */
	public void addGroup(TsGroup grp)
	{
		groups.put(grp.getGroupName(), grp);
	}

	/** Removes a group added to this context; null is ignored. */
	public void removeGroup(TsGroup grp)
	{
		// Removes the entry only if it is this same object; a different group added later under
		// the same name is kept.
		if (grp != null && groups.get(grp.getGroupName()) == grp)
			groups.remove(grp.getGroupName());
	}

	/**
	@return all groups in the database (read once, then the same list, which
	callers may sort in place)
	*/
	public ArrayList<TsGroup> getGroupList()
	{
		if (groupList == null)
		{
			try
			{
				groupList = tsdb.getTsGroupList(null);
			}
			catch(DbIoException ex)
			{
				Logger.instance().warning("Cannot list groups: " + ex);
				// After a failure an empty list is cached, so the database is not asked again
				// until clear().
				groupList = new ArrayList<TsGroup>();
			}
		}
		return groupList;
	}

	/**
	Called by a page holding a group select. This renderer keeps no record
	of it: the group choices are written by the element itself.
	*/
	public void setContainsGroupSelect(boolean tf)
	{
	}

	/** @return the time series read for this user */
	public DataCollection getDataSet()
	{
		return dataSet;
	}

	/**
	Reads values of a time series into the data set.
	@param id the data id
	@param from start of range (inclusive)
	@param until end of range (inclusive)
	*/
	public void fillTimeSeries(int id, Date from, Date until)
		throws DbIoException, BadTimeSeriesException
	{
		// An existing series for this id is reused, so repeated calls fill the same CTimeSeries
		// object.
		CTimeSeries cts = dataSet.getTimeSeries(id, null, null);
		if (cts == null)
		{
			cts = new CTimeSeries(id, "", "");
			try { dataSet.addTimeSeries(cts); }
			catch(DuplicateTimeSeriesException ex) {}
		}
		tsdb.fillTimeSeries(cts, from, until);
	}

	/**
	@param dd the time series
	@return its latest value before now, or null if none
	*/
	public TimedVariable getMostRecentValue(DataDescriptor dd)
		throws DbIoException
	{
		try
		{
			// The temporary series carries only the id and is not added to the data set.
			return tsdb.getPreviousValue(new CTimeSeries(dd.getDataId(), "", ""), new Date());
		}
		catch(BadTimeSeriesException ex)
		{
			Logger.instance().warning("No latest value for '" + dd.getDisplayName() + "': " + ex);
			return null;
		}
	}

	/**
	Creates a new file in the folder served as 'tmp/'.
	@param prefix file name prefix
	@param suffix file name suffix, e.g. '.xls'
	@return the file
	*/
	public File makeTmpFile(String prefix, String suffix)
		throws IOException
	{
		// Creates the folder on first use. createTempFile gives a new unique name starting with
		// prefix and ending with suffix; prefix must have at least three characters.
		tmpDir.mkdirs();
		return File.createTempFile(prefix, suffix, tmpDir);
	}
}
