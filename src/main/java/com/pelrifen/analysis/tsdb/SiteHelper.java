package com.pelrifen.analysis.tsdb;

import decodes.db.Site;
import decodes.db.SiteName;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads sites for the Tempest database. Uses its own statements, so it may be called while a
 * result set of the database's shared statements is being read.
 */
public class SiteHelper
{
	private TempestTsdb tsdb;

	/**
	 * @param tsdb the database
	 */
	public SiteHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}

	/**
	 * Builds a site from the Site table with its names and properties.
	 * @param id the site id
	 * @return the site
	 * @throws DbIoException on SQL error
	 * @throws NoSuchObjectException if there is no site with this id
	 */
	public Site getSiteById(int id)
		throws DbIoException, NoSuchObjectException
	{
		Connection conn = tsdb.getConnection();
		if (conn == null)
			throw new DbIoException("getSiteById: not connected");
		// Each call prepares its own statements, so result sets open on the database's shared
		// statements are not disturbed. Closing these statements also closes the result sets read
		// from them.
		try (PreparedStatement siteSt = conn.prepareStatement(
				"SELECT latitude, longitude, description FROM Site WHERE id = ?");
			PreparedStatement nameSt = conn.prepareStatement(
				"SELECT nameType, siteName FROM SiteName WHERE siteid = ?");
			PreparedStatement propSt = conn.prepareStatement(
				"SELECT prop_name, prop_value FROM Site_Property WHERE site_id = ?"))
		{
			siteSt.setInt(1, id);
			ResultSet rs = siteSt.executeQuery();
			// A missing row throws NoSuchObjectException, which is not an SQLException and so
			// leaves the method unchanged, not wrapped in DbIoException.
			if (!rs.next())
				throw new NoSuchObjectException("No site with id=" + id);
			Site site = new Site();
			site.setId(id);
			// Latitude and longitude are kept as the stored text, not parsed.
			site.latitude = rs.getString(1);
			site.longitude = rs.getString(2);
			site.setDescription(rs.getString(3));

			nameSt.setInt(1, id);
			rs = nameSt.executeQuery();
			// A site with no names or properties is still returned.
			while(rs.next())
				site.addName(new SiteName(site, rs.getString(1), rs.getString(2)));

			propSt.setInt(1, id);
			rs = propSt.executeQuery();
			while(rs.next())
				site.setProperty(rs.getString(1), rs.getString(2));
			return site;
		}
		catch(SQLException ex)
		{
			String msg = "getSiteById(" + id + "): " + ex;
			// The error is logged here as well as thrown.
			tsdb.warning(msg);
			throw new DbIoException(msg);
		}
	}
}
