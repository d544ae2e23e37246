package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.Database;
import decodes.tsdb.TsdbAppTemplate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Test helper: the connected test database and small fixtures with unique names. The database is
 * named by system property tsdb.test.url (default jdbc:postgresql://127.0.0.1:5432/tsdbtest, user
 * postgres).
 */
public class TestDb
{
	/**
	 * Suffix for unique(), changed only under the class lock.
	 */
	private static int counter = 0;

	/** @return the JDBC URL of the test database */
	public static String url()
	{
		return System.getProperty("tsdb.test.url", "jdbc:postgresql://127.0.0.1:5432/tsdbtest");
	}

	/**
	 * Connects (once) as application "utility" and sets TsdbAppTemplate.theDb, as the template does.
	 * The in-memory DECODES database (data types, units, enums, sites) is read at connect.
	 * @return the connected database
	 * @throws Exception if the database cannot be reached
	 */
	public static synchronized TempestTsdb getDb()
		throws Exception
	{
		// Reuses the shared database while its connection is open; a test that nulls or replaces
		// theDb gets a new connection here.
		if (TsdbAppTemplate.theDb instanceof TempestTsdb && TsdbAppTemplate.theDb.getConnection() != null)
			return (TempestTsdb)TsdbAppTemplate.theDb;
		TempestTsdb db = new TempestTsdb();
		db.connect("utility", credentials());
		// Other code takes the database from TsdbAppTemplate.theDb, so tools and consumers started
		// in this JVM use this connection.
		TsdbAppTemplate.theDb = db;
		return db;
	}

	/** @return the properties url, user, password of the test database (as in tsdb.conf) */
	public static Properties credentials()
	{
		Properties p = new Properties();
		p.setProperty("DbClass", TempestTsdb.class.getName());
		p.setProperty("url", url());
		p.setProperty("user", "postgres");
		p.setProperty("password", "");
		p.setProperty("siteNameStandard", "local");
		return p;
	}

	/**
	 * Writes tsdb.conf for the test database into a folder (e.g. a temporary DECODES_INSTALL_DIR).
	 * @param dir the folder
	 * @return the file
	 * @throws IOException on write error
	 */
	public static File writeTsdbConf(File dir)
		throws IOException
	{
		File f = new File(dir, "tsdb.conf");
		try (FileWriter w = new FileWriter(f))
		{
			// Properties.store escapes keys and values, so the file reads back with
			// Properties.load.
			credentials().store(w, "test database");
		}
		return f;
	}

	/**
	 * @param prefix start of the name
	 * @return a name not used before (prefix, time and a counter)
	 */
	public static synchronized String unique(String prefix)
	{
		// The clock's last 10^8 ms in base 36 plus a counter: names differ within a run and
		// between most runs.
		return prefix + Long.toString(System.currentTimeMillis() % 100000000L, 36) + (++counter);
	}

	/**
	 * Stores a site with one "local" name.
	 * @param name the site name
	 * @return the site id
	 * @throws Exception on SQL error
	 */
	public static int makeSite(String name)
		throws Exception
	{
		Connection conn = getDb().getConnection();
		// The lock covers both max(id)+1 and the inserts, so two callers in this JVM never get the
		// same id; other processes are not covered.
		synchronized(TestDb.class)
		{
			int id;
			try (PreparedStatement st = conn.prepareStatement("SELECT coalesce(max(id), 0) + 1 FROM Site");
				ResultSet rs = st.executeQuery())
			{
				rs.next();
				id = rs.getInt(1);
			}
			try (PreparedStatement st = conn.prepareStatement("INSERT INTO Site(id, description) VALUES(?, ?)"))
			{
				st.setInt(1, id);
				st.setString(2, "Test site " + name);
				st.executeUpdate();
			}
			try (PreparedStatement st = conn.prepareStatement(
				"INSERT INTO SiteName(siteid, nameType, siteName) VALUES(?, 'local', ?)"))
			{
				st.setInt(1, id);
				st.setString(2, name);
				st.executeUpdate();
			}
			return id;
		}
	}

	/**
	 * @param code a SHEF-PE code
	 * @return the stored data type, added if new
	 * @throws Exception on SQL error
	 */
	public static DataType dataType(String code)
		throws Exception
	{
		// Connecting reads the in-memory DECODES database that DataType.getDataType searches.
		getDb();
		DataType dt = DataType.getDataType("SHEF-PE", code);
		// Id -1 means the type exists only in memory; writing the data type set stores it.
		if (dt.getId() == -1)
			Database.getDb().dataTypeSet.write();
		return dt;
	}

	/**
	 * Stores a numeric data descriptor on a new site with a unique name.
	 * @param interval interval code, e.g. "hour"
	 * @param units units abbreviation, e.g. "ft"
	 * @return the stored descriptor (data id set)
	 * @throws Exception on SQL error
	 */
	public static DataDescriptor makeDescriptor(String interval, String units)
		throws Exception
	{
		TempestTsdb db = getDb();
		String name = unique("T");
		DataDescriptor dd = new DataDescriptor();
		dd.setSiteId(makeSite(name));
		dd.setDataType(dataType("HG"));
		dd.setTsName(name + "-HG");
		dd.setIntervalCode(interval);
		// Duration is set equal to the interval for these test series.
		dd.setDurationCode(interval);
		dd.setStatisticsCode(StatisticsCode.values()[0].toString());
		dd.setUnitsAbbr(units);
		dd.setDescription("Test series " + name);
		dd.setIsNumeric(true);
		db.writeDataDescriptor(dd);
		return dd;
	}
}
