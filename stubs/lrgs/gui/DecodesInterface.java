// Stand-in for lrgs.gui.DecodesInterface: loads the DECODES settings and database for a program.
package lrgs.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import decodes.db.Database;
import decodes.util.DecodesException;
import decodes.util.DecodesSettings;
import decodes.util.ResourceFactory;

import ilex.util.EnvExpander;
import ilex.util.Logger;

/**
 * Start-up of DECODES in a program: settings from the properties file, then the database
 * (data types, units, enums, sites, presentation groups, data sources, network lists,
 * platforms) from the SQL database at DecodesSettings.editDatabaseLocation (a JDBC URL).
 * User and password are the "user" and "password" of tsdb.conf beside the properties file
 * (default postgres, no password).
 */
public class DecodesInterface
{
	/**
	 * Loads settings and the database.
	 * @param propFile the decodes.properties file
	 * @param useEditDb whether to use the editable database (there is only one here)
	 */
	public static void initDecodes(String propFile, boolean useEditDb)
		throws DecodesException
	{
		File pf = new File(EnvExpander.expand(propFile));
		Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(pf))
		{
			props.load(fis);
		}
		catch(IOException ex)
		{
			throw new DecodesException("Cannot read DECODES properties '" + pf.getPath()
				+ "': " + ex);
		}
		DecodesSettings settings = DecodesSettings.instance();
		settings.loadFromProperties(props);

		Properties auth = new Properties();
		File tc = new File(pf.getAbsoluteFile().getParentFile(), "tsdb.conf");
		if (tc.canRead())
			try (FileInputStream fis = new FileInputStream(tc))
			{
				auth.load(fis);
			}
			catch(IOException ex)
			{
				Logger.instance().warning("Cannot read '" + tc.getPath() + "': " + ex);
			}
		String url = EnvExpander.expand(settings.editDatabaseLocation);
		Logger.instance().info("Loading DECODES database from " + url);
		try
		{
			Connection conn = DriverManager.getConnection(url,
				auth.getProperty("user", "postgres"), auth.getProperty("password", ""));
			Database db = Database.getDb();
			db.read(conn);
			ResourceFactory.instance().addBuiltInEnums();
			db.presentationGroupList.read();
			db.dataSourceList.read();
			db.networkListList.read();
			db.platformList.read();
		}
		catch(SQLException ex)
		{
			throw new DecodesException("Cannot load DECODES database from '" + url + "': " + ex);
		}
	}

	/** Prepares for decoding: registers the decoding functions. */
	public static void initializeForDecoding()
	{
		ResourceFactory.instance().initializeFunctionList();
	}
}
