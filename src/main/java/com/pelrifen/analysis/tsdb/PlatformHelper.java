package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;
import ilex.util.TextUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PlatformHelper
{
	private String module = "PlatformHelper";
	private TempestTsdb tsdb = null;

	public PlatformHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}

	/**
	   Returns the platform ID which uniquely identifies the result.
	   @param siteId the site for which to get a platform
	   @param platformDesignator the platform designator for this platform at this site
	   @return the platform ID which uniquely identifies the result.
	   @throws DbIoException
	*/
	public int getPlatformIdBySite(int siteId, String platformDesignator)
		throws DbIoException
	{
		// Selects every platform at the site; the designator is only used to choose among several
		// rows.
		String q = "SELECT id, platformDesignator "
			+ " FROM Platform WHERE siteId = " + siteId;
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			// Stays -1 when the site has no platform.
			int platformId = -1;
			while (rs != null && rs.next())
			{
				// A lone row is returned whatever its designator; with several rows the last one
				// whose designator matches wins, else the first row stays.
				if (platformId == -1)
					platformId = rs.getInt(1);
				else //more than one row: pick the one matching the designator
				{
					// Treat blank designators as null
					if (platformDesignator != null
					 && platformDesignator.trim().length() == 0)
						platformDesignator = null;
					String pd = rs.getString(2);
					if (pd != null && pd.trim().length() == 0)
						pd = null;
					if (TextUtil.strEqualIgnoreCase(platformDesignator, pd))
						platformId = rs.getInt(1);
				}
			}
			return platformId;
		}
		catch (SQLException ex)
		{
			String msg = module + " SQL Error in query '" + q + "': " + ex;
			Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}

	}
	
	
	/**
	 * Returns the medium ID of the first GOES or GOES-Self-Timed transport medium, matched
	 * case-insensitively, or null if there is none.
	 */
	public String getDcpAddress(int platformId) throws DbIoException
	{
		String q = "SELECT mediumId FROM transportMedium WHERE platformId = " + platformId 
			+ " AND (lower(mediumType) = " + tsdb.sqlString("GOES".toLowerCase())
			+ " OR lower(mediumType) = " + tsdb.sqlString("GOES-Self-Timed".toLowerCase())
			+ ")";
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			if (rs == null || !rs.next())
				return null;

			return rs.getString(1);
			
		}
		catch (SQLException ex)
		{
			String msg = module + " SQL Error in query '" + q + "': " + ex;
			Logger.instance().warning(msg);
			throw new DbIoException(msg);
		}
	}
	

}
