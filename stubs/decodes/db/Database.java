// Stand-in for decodes.db.Database: the in-memory DECODES database, read from the SQL database.
package decodes.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The in-memory DECODES database: data types, engineering units, enums and sites, read from the
 * same SQL database as the time series.
 */
public class Database
{
	private static Database _db = new Database();

	/** The data types. */
	public DataTypeSet dataTypeSet = new DataTypeSet();
	/** The sites. */
	public ArrayList<Site> siteList = new ArrayList<Site>();
	/** Presentation groups (read by lrgs.gui.DecodesInterface). */
	public PresentationGroupList presentationGroupList = new PresentationGroupList();
	/** Platforms (read by lrgs.gui.DecodesInterface). */
	public PlatformList platformList = new PlatformList();
	/** Data sources (read by lrgs.gui.DecodesInterface). */
	public DataSourceList dataSourceList = new DataSourceList();
	/** Network lists (read by lrgs.gui.DecodesInterface). */
	public NetworkListList networkListList = new NetworkListList();

	private HashMap<String, DbEnum> enums = new HashMap<String, DbEnum>();
	private Connection conn = null;

	/** @return the current DECODES database */
	public static Database getDb() { return _db; }

	/**
	 * @param name enum name (case ignored)
	 * @return the enum, or null if not defined
	 */
	public DbEnum getDbEnum(String name)
	{
		return enums.get(name.toLowerCase());
	}

	/** @return the SQL connection the database was read from, null if none */
	public Connection getConnection() { return conn; }

	/** @return SQL reader of the DECODES records over this database's connection */
	public DatabaseIO getDbIo() { return new DatabaseIO(conn); }

	/**
	 * Reads data types, engineering units, enums and sites from the SQL database and keeps the
	 * connection for later writes.
	 * @param conn an open connection
	 * @throws SQLException on a read error
	 */
	public synchronized void read(Connection conn)
		throws SQLException
	{
		this.conn = conn;
		dataTypeSet = new DataTypeSet();
		try (PreparedStatement st = conn.prepareStatement("SELECT id, standard, code FROM DataType");
			ResultSet rs = st.executeQuery())
		{
			while(rs.next())
			{
				DataType dt = new DataType(rs.getString(2), rs.getString(3));
				dt.setId(rs.getInt(1));
				dataTypeSet.add(dt);
			}
		}
		try (PreparedStatement st = conn.prepareStatement(
				"SELECT unitAbbr, name, family, measures FROM EngineeringUnit");
			ResultSet rs = st.executeQuery())
		{
			while(rs.next())
			{
				EngineeringUnit eu = EngineeringUnit.getEngineeringUnit(rs.getString(1));
				eu.setName(rs.getString(2));
				eu.setFamily(rs.getString(3));
				eu.setMeasures(rs.getString(4));
			}
		}
		enums.clear();
		try (PreparedStatement st = conn.prepareStatement(
				"SELECT e.id, e.name, e.defaultValue, v.enumValue, v.description, v.execClass, v.editClass, "
				+ "v.sortNumber FROM Enum e LEFT JOIN EnumValue v ON v.enumId = e.id ORDER BY e.id, v.sortNumber");
			ResultSet rs = st.executeQuery())
		{
			while(rs.next())
			{
				String name = rs.getString(2);
				DbEnum de = enums.get(name.toLowerCase());
				if (de == null)
				{
					de = new DbEnum(name);
					de.setId(rs.getInt(1));
					de.setDefault(rs.getString(3));
					enums.put(name.toLowerCase(), de);
				}
				if (rs.getString(4) == null)
					continue;
				try
				{
					EnumValue ev = de.addValue(rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7));
					ev.sortNumber = rs.getInt(8);
				}
				catch(ValueAlreadyDefinedException ex) {}
			}
		}
		siteList = new ArrayList<Site>();
		HashMap<Integer, Site> byId = new HashMap<Integer, Site>();
		try (PreparedStatement st = conn.prepareStatement(
				"SELECT id, latitude, longitude, description FROM Site ORDER BY id");
			ResultSet rs = st.executeQuery())
		{
			while(rs.next())
			{
				Site site = new Site();
				site.setId(rs.getInt(1));
				site.latitude = rs.getString(2);
				site.longitude = rs.getString(3);
				site.setDescription(rs.getString(4));
				siteList.add(site);
				byId.put(site.getId(), site);
			}
		}
		try (PreparedStatement st = conn.prepareStatement("SELECT siteid, nameType, siteName FROM SiteName");
			ResultSet rs = st.executeQuery())
		{
			while(rs.next())
			{
				Site site = byId.get(rs.getInt(1));
				if (site != null)
					site.addName(new SiteName(site, rs.getString(2), rs.getString(3)));
			}
		}
	}
}
