/*
 * Runs each command-line tool's main in-process, capturing what it prints, against the test
 * database and a temporary home. setUp connects first, writes tsdb.conf into the home, and points
 * DECODES_INSTALL_DIR and DCSTOOL_HOME at it so the tools find that config. The tests check what
 * each tool prints and what MakeCpCompDepends and UpdateDb2LatestRev change in the database. They
 * also check that a bad config, a down database or an unknown application gives a one-line message
 * instead of a stack trace. The test that swaps TsdbAppTemplate.theDb restores it, and tearDown
 * puts the shared connection back.
 */
package com.pelrifen.analysis.tsdb;

import static org.junit.Assert.*;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.TimeSeriesDb;
import decodes.tsdb.TsdbAppTemplate;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The command-line tools, started through their main as a user starts them, on the test database. */
public class TsdbToolsTest
{
	private static TempestTsdb db;
	private static File home;
	/**
	 * Holds the stderr text of the last run that returned normally.
	 */
	private static String err;

	/**
	 * Lets method references to static main methods be passed to run.
	 */
	interface Main { void main(String[] args) throws Exception; }

	@BeforeClass
	public static void setUp()
		throws Exception
	{
		db = TestDb.getDb();
		home = Files.createTempDirectory("tsdbhome").toFile();
		TestDb.writeTsdbConf(home);
		System.setProperty("DECODES_INSTALL_DIR", home.getPath());
		System.setProperty("DCSTOOL_HOME", home.getPath());
	}

	@AfterClass
	public static void tearDown()
	{
		// A tool run may replace theDb; putting the shared connection back keeps TestDb.getDb
		// reusing it in later test classes.
		TsdbAppTemplate.theDb = db;
	}

	/** Runs a main, returns what it printed on stdout; stderr goes to err. */
	private static String run(Main m, String... args)
		throws Exception
	{
		PrintStream out = System.out, e = System.err;
		ByteArrayOutputStream bo = new ByteArrayOutputStream(), be = new ByteArrayOutputStream();
		// Autoflush makes the buffers hold everything printed by the time they are read.
		System.setOut(new PrintStream(bo, true));
		System.setErr(new PrintStream(be, true));
		try
		{
			m.main(args);
		}
		finally
		{
			// The streams are restored in finally, so output after a throwing main is not lost
			// into a buffer.
			System.setOut(out);
			System.setErr(e);
		}
		// err is only updated when main returns normally; if it throws, err keeps the previous
		// run's text.
		err = be.toString();
		return bo.toString();
	}

	private static void save(DataDescriptor dd, long t, double v)
		throws Exception
	{
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), dd.getIntervalCode(), dd.getStatisticsCode());
		TimedVariable tv = new TimedVariable(v);
		tv.setTime(new Date(t));
		// Each value is marked reviewed, so ShowTimeSeries ends its output with that flag word in
		// hex.
		tv.setFlags(DataFlag.RL_REVIEWED);
		VarFlags.setToWrite(tv);
		ts.addSample(tv);
		db.saveTimeSeries(ts);
	}

	@Test
	public void listDataDescriptorsPrintsEachDescriptor()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		String out = run(ListDataDescriptors::main);
		assertTrue(out, out.contains(dd.getTsName()));
	}

	@Test
	public void listDataSourcesPrintsEachSource()
		throws Exception
	{
		String sub = TestDb.unique("ls");
		TsdbDataSource ds = db.getTsdbDataSource(1, 'K', sub, -1);
		String out = run(ListDataSources::main);
		// (?s) lets .* cross line breaks. The tool must print a line starting with the source id,
		// application 1, "Keyboard" for the letter K, then the sub-name.
		assertTrue(out, out.matches("(?s).*\n" + ds.getSourceId() + " +1 +Keyboard +" + sub + ".*"));
	}

	@Test
	public void listTableNumbersPrintsEachTable()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		String out = run(ListTableNumbers::main);
		// A line must start with the descriptor's table number, followed by two numbers.
		assertTrue(out, out.matches("(?s).*\n" + dd.getTableNumber() + " +\\d+ +\\d+ .*"));
	}

	@Test
	public void showTimeSeriesPrintsTheValuesInRange()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		save(dd, 1700000000000L, 4.25);
		save(dd, 1800000000000L, 9.0);
		// The second value lies after the -U bound, so only the first is listed.
		String out = run(ShowTimeSeries::main, "-S", "2023/11/14 00:00", "-U", "2023/11/15 00:00", "" + dd.getDataId());
		assertTrue(out, out.contains("Site Name: local:" + dd.getTsName().replace("-HG", "")));
		assertTrue(out, out.contains("Data Type: SHEF-PE:HG"));
		assertTrue(out, out.contains("Number of values: 1"));
		assertTrue(out, out.contains("0: 2023/11/14 22:13:20 4.25"));
		// The last item printed is the flag word of the listed value, in hex.
		assertTrue(out, out.trim().endsWith(" 0x" + Integer.toHexString(DataFlag.RL_REVIEWED)));
	}

	@Test
	public void showTimeSeriesRefusesAPartlyGoodTime()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		try
		{
			// An out-of-range month, day and hour make main throw IllegalArgumentException instead
			// of printing.
			String out = run(ShowTimeSeries::main, "-S", "2026/13/45 99:00", "" + dd.getDataId());
			fail(out);
		}
		catch(IllegalArgumentException ex)
		{
			assertEquals("Bad time '2026/13/45 99:00'", ex.getMessage());
		}
	}

	@Test
	public void showLimitsPrintsTheLimitProperties()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		Limits lim = new Limits(dd.getDataId());
		lim.setYellowLowValue(-2.5);
		db.writeLimits(lim, dd);
		String out = run(ShowLimits::main, "" + dd.getDataId());
		assertTrue(out, out.contains("Properties for Data ID = " + dd.getDataId()));
		assertTrue(out, out.contains("yellowLowValue=-2.5"));
	}

	private static boolean depends(int dataId, int compId)
		throws Exception
	{
		// True only when exactly one dependency row links the descriptor and the computation.
		ResultSet rs = db.doQuery("SELECT count(*) FROM CP_COMP_DEPENDS WHERE SITE_DATATYPE_ID = " + dataId
			+ " AND COMPUTATION_ID = " + compId);
		rs.next();
		return rs.getInt(1) == 1;
	}

	@Test
	public void makeCpCompDependsRebuildsFromInputsAndGroups()
		throws Exception
	{
		DataDescriptor input = TestDb.makeDescriptor("hour", "ft");
		DataDescriptor member = TestDb.makeDescriptor("hour", "ft");
		TsGroup g = new TsGroup();
		g.setGroupName(TestDb.unique("deps"));
		g.addSiteId(member.getSiteId());
		db.writeTsGroup(g);
		DbComputation comp = new DbComputation(-1, TestDb.unique("comp"));
		comp.setAlgorithmId(db.getAlgorithm("LimitsOnValue").getId());
		comp.setAppId(1);
		DbCompParm parm = new DbCompParm("input", input.getDataId(), "hour", "Observed", 0);
		// Marked "i" so the parameter counts as an input when dependencies are built.
		parm.setAlgoParmType("i");
		comp.addParm(parm);
		db.writeComputation(comp);
		// writeComputation itself adds the dependency row for the input.
		assertTrue(depends(input.getDataId(), comp.getId()));

		db.doModify("DELETE FROM CP_COMP_DEPENDS WHERE COMPUTATION_ID = " + comp.getId());
		// With the rows cleared and the parameter pointed at the group, only MakeCpCompDepends can
		// restore them, from both the input and the group's sites.
		db.doModify("UPDATE CP_COMP_TS_PARM SET GROUP_ID = " + g.getGroupId() + " WHERE COMPUTATION_ID = " + comp.getId());
		run(MakeCpCompDepends::main);
		assertTrue(depends(input.getDataId(), comp.getId()));
		// member is reached only through its site's membership in the group.
		assertTrue(depends(member.getDataId(), comp.getId()));
		db.deleteComputation(comp.getId());
	}

	@Test
	public void updateDb2LatestRevBringsVersionsUpOnlyForSqlDatabases()
		throws Exception
	{
		String out = run(UpdateDb2LatestRev::main);
		assertTrue(out, out.contains("UPDATE tsdb_database_version SET version = 5"));
		assertTrue(out, out.contains("Populating CP_COMP_DEPENDS table."));
		assertEquals("decodes.tsdb.algo.IncrementalPrecip", db.getAlgorithm("IncrementalPrecip").getExecClass());
		assertEquals(5, db.tsdbVersion);

		File props = new File(home, "decodes.properties");
		try (FileWriter w = new FileWriter(props))
		{
			// A decodes.properties declaring a non-SQL edit database makes the tool stop before
			// any UPDATE.
			w.write("editDatabaseType=xml\n");
		}
		try
		{
			out = run(UpdateDb2LatestRev::main);
			assertTrue(out, out.contains("DECODES database is not SQL, will abort upgrade."));
			assertFalse(out, out.contains("UPDATE"));
		}
		finally
		{
			// The tool loaded the xml setting into the DecodesSettings instance, so both fields
			// are put back for later tests.
			decodes.util.DecodesSettings.instance().editDatabaseType = "sql";
			decodes.util.DecodesSettings.instance().editDatabaseTypeCode = 2;
			props.delete();
		}
	}

	@Test
	public void methodCodePrintsEachCode()
		throws Exception
	{
		String out = run(MethodCode::main);
		assertTrue(out, out.contains("O=Observed"));
		assertTrue(out, out.contains("C=Computed"));
		assertEquals(MethodCode.Unknown, MethodCode.fromCode('x'));
	}

	@Test
	public void badConfigOrDatabaseDownGivesAPlainMessage()
		throws Exception
	{
		TimeSeriesDb saved = TsdbAppTemplate.theDb;
		try
		{
			// With theDb cleared, the tool must connect using the -c file instead of reusing the
			// open connection.
			TsdbAppTemplate.theDb = null;
			File bad = new File(home, "bad.conf");
			try (FileWriter w = new FileWriter(bad))
			{
				// A config whose URL cannot be connected to.
				w.write("url=jdbc:postgresql://127.0.0.1:1/nodb\nuser=postgres\n");
			}
			String out = run(ListDataSources::main, "-c", bad.getPath());
			assertEquals("", out);
			assertTrue(err, err.contains("Cannot connect to the time-series database as 'utility'"));
			// A "\tat " would come from a printed stack trace.
			assertFalse(err, err.contains("\tat "));

			TsdbAppTemplate.theDb = null;
			// A config file that does not exist.
			out = run(ListTableNumbers::main, "-c", new File(home, "none.conf").getPath());
			assertEquals("", out);
			assertTrue(err, err.contains("Cannot connect: cannot read config file"));

			// With theDb restored the connection is reused, so the failure comes from the -a
			// application name alone.
			TsdbAppTemplate.theDb = saved;
			out = run(ListTableNumbers::main, "-a", "no-such-app");
			assertEquals("", out);
			assertTrue(err, err.contains("Invalid application name 'no-such-app'"));
		}
		finally
		{
			TsdbAppTemplate.theDb = saved;
		}
	}
}
