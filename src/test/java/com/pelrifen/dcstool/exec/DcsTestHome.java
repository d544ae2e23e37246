package com.pelrifen.dcstool.exec;

import com.pelrifen.analysis.tsdb.TestDb;
import com.pelrifen.dcstool.DcsToolConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lrgs.ddsserver.LrgsServer;
import lrgs.gui.DecodesInterface;

/**
 * Test fixture shared by the toolkit tests: a temporary DCSTOOL_HOME (also the DECODES
 * install dir) on the test database, an LRGS stand-in on a free port serving a message
 * file, and data source rows "up" (that server) and "down" (a closed port) with unique names.
 */
public class DcsTestHome
{
	/** The home folder. */
	public static File home;
	/** The process folder. */
	public static File procs;
	/** Names of the data source rows. */
	public static String upSource, downSource;
	/** Name of a network list holding {@link #ADDR}. */
	public static String netlist;
	/** The DCP address of the two recent messages selected by the network list. */
	public static final String ADDR = "CE11AA22";
	private static LrgsServer server;

	/**
	 * Sets the fixture up once per JVM and loads DECODES from the test database; later calls
	 * only point the toolkit settings at the home again.
	 * @throws Exception on error
	 */
	public static synchronized void setUp()
		throws Exception
	{
		// Only the first call builds the fixture; later calls reset the properties and reload.
		if (home != null)
		{
			// Other tests may have pointed the toolkit elsewhere since.
			System.setProperty("DCSTOOL_HOME", home.getPath());
			System.setProperty("DECODES_INSTALL_DIR", home.getPath());
			DcsToolConfig.instance().load();
			return;
		}
		home = Files.createTempDirectory("dcshome").toFile();
		procs = new File(home, "procs");
		procs.mkdirs();
		write(new File(home, "dcstool.conf"), "RetProcDir=" + procs.getPath()
			+ "\nDECODES_INSTALL_DIR=" + home.getPath() + "\nUseEditDb=true\n");
		write(new File(home, "decodes.properties"), "editDatabaseType=sql\neditDatabaseLocation="
			+ TestDb.url() + "\n");
		TestDb.writeTsdbConf(home);
		System.setProperty("DCSTOOL_HOME", home.getPath());
		System.setProperty("DECODES_INSTALL_DIR", home.getPath());
		DcsToolConfig.instance().load();

		long now = System.currentTimeMillis();
		File msgs = new File(home, "msgs.txt");
		// Messages: ADDR at 5 and 20 minutes ago, another DCP at 10 minutes, and ADDR at 10 hours.
		// The one-hour .sc selection keeps only the first two.
		write(msgs, msg(ADDR, now - 300000L, "HG 1.25") + msg(ADDR, now - 1200000L, "HG 1.50")
			+ msg("DD0001FF", now - 600000L, "OTHER DCP") + msg(ADDR, now - 36000000L, "TOO OLD"));
		server = new LrgsServer(0, msgs);
		server.start();
		int downPort;
		// Bound and released, so nothing listens there and the "down" source is refused.
		try (ServerSocket ss = new ServerSocket(0)) { downPort = ss.getLocalPort(); }

		upSource = TestDb.unique("up");
		downSource = TestDb.unique("down");
		netlist = TestDb.unique("nl");
		try (Connection conn = DriverManager.getConnection(TestDb.url(), "postgres", ""))
		{
			PreparedStatement st = conn.prepareStatement(
				"INSERT INTO DataSource(name, dataSourceType, dataSourceArg) VALUES(?, 'lrgs', ?)");
			st.setString(1, upSource);
			st.setString(2, "host=localhost, port=" + server.getPort());
			st.executeUpdate();
			st.setString(1, downSource);
			st.setString(2, "host=localhost, port=" + downPort);
			st.executeUpdate();
			st = conn.prepareStatement(
				"INSERT INTO NetworkList(name, lastModifyTime) VALUES(?, now())");
			st.setString(1, netlist);
			st.executeUpdate();
			// The entry takes the id of the list just inserted, looked up by its unique name.
			st = conn.prepareStatement("INSERT INTO NetworkListEntry SELECT id, ? FROM NetworkList WHERE name = ?");
			st.setString(1, ADDR);
			st.setString(2, netlist);
			st.executeUpdate();
		}
		// Loaded once, after the data source and list rows exist.
		DecodesInterface.initDecodes(new File(home, "decodes.properties").getPath(), true);
	}

	/**
	 * @param addr DCP address
	 * @param t transmit time
	 * @param data message data
	 * @return one line of the message file
	 */
	static String msg(String addr, long t, String data)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyDDDHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// One message per line, with the data length as five zero-padded digits.
		return addr + sdf.format(new Date(t)) + "G44+0NG031EA1"
			+ String.format("%05d", data.length()) + data + "\n";
	}

	/**
	 * Writes a .proc and a .sc file (selecting the network list, last hour) for a process.
	 * @param name process name
	 * @param proc the .proc lines
	 * @return the .proc file
	 * @throws IOException on error
	 */
	public static File makeProc(String name, String proc)
		throws IOException
	{
		// The .sc names the list file as "<list>.nl" and selects the last hour.
		write(new File(procs, name + ".sc"), "LRGS_SINCE: now - 1 hour\nNETWORK_LIST: " + netlist + ".nl\n");
		File f = new File(procs, name + ".proc");
		write(f, proc);
		return f;
	}

	/**
	 * @param f file
	 * @param text its new content
	 * @throws IOException on error
	 */
	public static void write(File f, String text)
		throws IOException
	{
		try (FileWriter w = new FileWriter(f)) { w.write(text); }
	}
}
