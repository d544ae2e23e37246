/*
 * Checks TsdbConsumer in two ways. First, a retrieval process run in a child JVM with TsdbConsumer
 * as its output stops at the licence check. Second, a consumer given its helper by reflection
 * stores decoded messages into the test database and creates a series for a new site. The second
 * test builds its DECODES objects by hand: a site registered both in SQL and in the in-memory site
 * list, and a message holding two hourly samples.
 */
package com.pelrifen.analysis.tsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.dcstool.exec.DcsTestHome;

import decodes.datasource.RawMessage;
import decodes.db.DataType;
import decodes.db.Database;
import decodes.db.EngineeringUnit;
import decodes.db.Platform;
import decodes.db.Site;
import decodes.db.SiteName;
import decodes.decoder.DecodedMessage;
import decodes.decoder.Sensor;
import decodes.decoder.TimeSeries;
import decodes.tsdb.CTimeSeries;

import ilex.var.TimedVariable;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;

/**
 * TsdbConsumer: its licence refusal in a routing run, and storing decoded series behind the check.
 */
public class TsdbConsumerTest
{
	/** A retrieval process with the TsdbConsumer output stops at the licence check. */
	@Test
	public void routingOpenRefusesWithoutLicence()
		throws Exception
	{
		DcsTestHome.setUp();
		// Writes a process definition: run immediately, send output to TsdbConsumer, read from
		// DcsTestHome.upSource.
		File pf = DcsTestHome.makeProc("rptsdb", "primaryDataSource=" + DcsTestHome.upSource
			+ "\nwhenToRunCode=I\nwhereToPutCode=C\noutputConsumerName=TsdbConsumer\n");
		// The child uses the same java binary and class path as the test, so it loads the same
		// classes, with DCSTOOL_HOME pointing at the test home.
		ProcessBuilder pb = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-DDCSTOOL_HOME=" + DcsTestHome.home.getPath(),
			"-cp", System.getProperty("java.class.path"),
			"com.pelrifen.dcstool.exec.RetProcExec", "-l", "", pf.getPath());
		// Merging stderr into stdout lets the single search below see the licence message wherever
		// it is printed.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		// The process still exits with 0; the refusal shows only in its output.
		assertEquals(0, p.waitFor());
		assertTrue(out, out.contains("Your Software License cannot be read")
			&& out.contains("Example Systems"));
	}

	private static int site(String name)
		throws Exception
	{
		// The site goes into the SQL table and into the in-memory site list. That list was read at
		// connect, before this site existed.
		int id = TestDb.makeSite(name);
		Site s = new Site();
		s.setId(id);
		s.addName(new SiteName(s, "local", name));
		Database.getDb().siteList.add(s);
		return id;
	}

	private static DecodedMessage message(int siteId, DataType dt, long t0)
	{
		RawMessage rm = new RawMessage("test".getBytes(), "TEST0001");
		rm.dataSourceName = "tsdbconsumertest";
		rm.setPlatform(new Platform(-1, siteId, null));
		// The sensor reports every 3600 s, which matches the "hour" interval used in the lookups
		// below.
		Sensor sensor = new Sensor("HG", 3600);
		sensor.addDataType(dt);
		TimeSeries ts = new TimeSeries(sensor, EngineeringUnit.getEngineeringUnit("ft"));
		for(int i = 0; i < 2; i++)
		{
			// Two samples, 1.5 and 2.5, one hour apart starting at t0.
			TimedVariable tv = new TimedVariable(1.5 + i);
			tv.setTime(new Date(t0 + i * 3600000L));
			ts.addSample(tv);
		}
		DecodedMessage dm = new DecodedMessage(rm);
		dm.addTimeSeries(ts);
		return dm;
	}

	/** Behind the check: a new series is created and stored, unless auto-create excludes it. */
	@Test
	public void startMessageStoresSeries()
		throws Exception
	{
		TempestTsdb db = TestDb.getDb();
		TsdbConsumer c = new TsdbConsumer();
		TsdbConsumer.TsdbAppHelper helper = c.new TsdbAppHelper(c, "decodes");
		helper.appId = 2;
		// The helper with appId 2 is put into the private field by reflection, so startMessage
		// works without the consumer being opened.
		Field f = TsdbConsumer.class.getDeclaredField("tsdbAppHelper");
		f.setAccessible(true);
		f.set(c, helper);
		DataType dt = TestDb.dataType("HG");
		// The current time rounded down to the hour, minus five hours; for example, 14:37 gives
		// 09:00 the same day.
		long t0 = (System.currentTimeMillis() / 3600000L - 5) * 3600000L;
		String stat = StatisticsCode.Observed.toString();

		int siteId = site(TestDb.unique("TC"));
		c.startMessage(message(siteId, dt, t0));
		// A data id other than -1 shows that startMessage created the series for the new site.
		int dataId = db.lookupDataId(siteId, dt.getId(), "hour", stat);
		assertNotEquals(-1, dataId);
		CTimeSeries cts = new CTimeSeries(dataId, "hour", "");
		db.fillTimeSeries(cts, new Date(t0), new Date(t0 + 3600000L), true, true, false);
		assertEquals(2, cts.size());
		assertEquals(2.5, cts.sampleAt(1).getDoubleValue(), 1e-9);

		int exSite = site(TestDb.unique("TX"));
		// The exclusion names the site and data type, leaving the other two criteria null.
		AutoCreateExclude ace = new AutoCreateExclude(-1, exSite, dt.getId(), null, null);
		db.saveAutoCreteExclude(ace);
		try
		{
			c.startMessage(message(exSite, dt, t0));
			// No series was created for the excluded site, so the lookup still gives -1.
			assertEquals(-1, db.lookupDataId(exSite, dt.getId(), "hour", stat));
		}
		finally
		{
			// Removed in finally so the exclusion does not remain in the database when an
			// assertion fails.
			db.deleteAutoCreateExclude(ace.getRecId());
		}
	}
}
