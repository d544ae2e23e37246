// Stand-in for decodes.db.DatabaseIO: SQL reads of the DECODES records (data sources, network lists, platforms, presentation groups).
package decodes.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Reads DECODES records over the database's JDBC connection.
 */
public class DatabaseIO
{
	private Connection conn;

	/** @param conn the connection (null when no database is loaded) */
	public DatabaseIO(Connection conn)
	{
		this.conn = conn;
	}

	private PreparedStatement prep(String q)
		throws DatabaseException, SQLException
	{
		if (conn == null)
			throw new DatabaseException("No DECODES database connection");
		return conn.prepareStatement(q);
	}

	/** @return all data source records */
	public ArrayList<DataSource> readDataSources()
		throws DatabaseException
	{
		ArrayList<DataSource> ret = new ArrayList<DataSource>();
		try (PreparedStatement st = prep(
				"SELECT id, name, dataSourceType, dataSourceArg FROM DataSource"))
		{
			ResultSet rs = st.executeQuery();
			while(rs.next())
			{
				DataSource ds = new DataSource(rs.getString(2), rs.getString(3));
				ds.id = rs.getInt(1);
				ds.dataSourceArg = rs.getString(4);
				ret.add(ds);
			}
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot read data sources: " + ex);
		}
		return ret;
	}

	/** @return all presentation groups, in name order */
	public ArrayList<PresentationGroup> readPresentationGroups()
		throws DatabaseException
	{
		ArrayList<PresentationGroup> ret = new ArrayList<PresentationGroup>();
		try (PreparedStatement st = prep("SELECT id, name FROM PresentationGroup ORDER BY name"))
		{
			ResultSet rs = st.executeQuery();
			while(rs.next())
			{
				PresentationGroup pg = new PresentationGroup();
				pg.id = rs.getInt(1);
				pg.groupName = rs.getString(2);
				ret.add(pg);
			}
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot read presentation groups: " + ex);
		}
		return ret;
	}

	/** @return all platforms with their transport ids */
	public ArrayList<Platform> readPlatforms()
		throws DatabaseException
	{
		ArrayList<Platform> ret = new ArrayList<Platform>();
		HashMap<Integer, Platform> byId = new HashMap<Integer, Platform>();
		try
		{
			try (PreparedStatement st = prep(
					"SELECT id, siteId, platformDesignator FROM Platform ORDER BY id"))
			{
				ResultSet rs = st.executeQuery();
				while(rs.next())
				{
					int siteId = rs.getInt(2);
					Platform p = new Platform(rs.getInt(1), rs.wasNull() ? -1 : siteId,
						rs.getString(3));
					ret.add(p);
					byId.put(p.getId(), p);
				}
			}
			try (PreparedStatement st = prep("SELECT platformId, mediumId FROM TransportMedium"))
			{
				ResultSet rs = st.executeQuery();
				while(rs.next())
				{
					Platform p = byId.get(rs.getInt(1));
					if (p != null)
						p.addTransportId(rs.getString(2));
				}
			}
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot read platforms: " + ex);
		}
		return ret;
	}

	/** @return all network lists, without their entries */
	public ArrayList<NetworkList> readNetworkListNames()
		throws DatabaseException
	{
		ArrayList<NetworkList> ret = new ArrayList<NetworkList>();
		try (PreparedStatement st = prep("SELECT id, name FROM NetworkList"))
		{
			ResultSet rs = st.executeQuery();
			while(rs.next())
			{
				NetworkList nl = new NetworkList(rs.getString(2));
				nl.id = rs.getInt(1);
				ret.add(nl);
			}
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot read network lists: " + ex);
		}
		return ret;
	}

	/**
	 * Reads the entries and the modify time of a list (found by name).
	 * @param nl the list
	 */
	public void readNetworkList(NetworkList nl)
		throws DatabaseException
	{
		try (PreparedStatement st = prep("SELECT n.id, n.lastModifyTime, e.transportId "
				+ "FROM NetworkList n LEFT JOIN NetworkListEntry e ON e.networkListId = n.id "
				+ "WHERE lower(n.name) = lower(?)"))
		{
			st.setString(1, nl.name);
			ResultSet rs = st.executeQuery();
			nl.clear();
			while(rs.next())
			{
				nl.id = rs.getInt(1);
				Timestamp ts = rs.getTimestamp(2);
				nl.lastModifyTime = ts == null ? null : new Date(ts.getTime());
				if (rs.getString(3) != null)
					nl.addTransportId(rs.getString(3));
			}
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot read network list '" + nl.name + "': " + ex);
		}
	}

	/**
	 * @param nl the list (found by name)
	 * @return its last modify time in the database, or null
	 */
	public Date getNetworkListLMT(NetworkList nl)
		throws DatabaseException
	{
		try (PreparedStatement st = prep(
				"SELECT lastModifyTime FROM NetworkList WHERE lower(name) = lower(?)"))
		{
			st.setString(1, nl.name);
			ResultSet rs = st.executeQuery();
			if (!rs.next() || rs.getTimestamp(1) == null)
				return null;
			return new Date(rs.getTimestamp(1).getTime());
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot read network list time: " + ex);
		}
	}
}
