/*
 * Exercises TempestTsdb on the shared test database. Samples written by saveTimeSeries come back
 * through fillTimeSeries with values, limit flags, source ids and units. Saves match stored rows
 * by time, rejected values are filtered, units are converted and table numbers fill up. Data
 * sources, groups, severities, limits and alarm assertions are also stored and read back. Most
 * tests build their own descriptor on a fresh site through TestDb, so the rows they count carry
 * only their own data id.
 */
package com.pelrifen.analysis.tsdb;

import static org.junit.Assert.*;

import com.pelrifen.analysis.alarms.AlarmAssertion;
import com.pelrifen.analysis.alarms.AlarmAction;
import com.pelrifen.analysis.alarms.Severity;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** TempestTsdb on the test database: time series, table numbers, data sources, groups, severities, limits. */
public class TempestTsdbTest
{
	/**
	 * Set once in connect before any test runs; every test uses this one connection.
	 */
	private static TempestTsdb db;
	/**
	 * Base time in milliseconds; later samples are offset from it by whole hours of 3600000 ms.
	 */
	private static final long T0 = 1700000000000L;

	@BeforeClass
	public static void connect()
		throws Exception
	{
		db = TestDb.getDb();
	}

	/**
	 * Builds one value at time t with the given flags and source id 7, which the round trip
	 * checks. It also sets the to-write computation flag, which the round trip shows is not kept
	 * in the stored flags.
	 */
	private static TimedVariable sample(long t, double v, int flags)
	{
		TimedVariable tv = new TimedVariable(v);
		tv.setTime(new Date(t));
		tv.setFlags(flags);
		tv.setSourceId(7);
		VarFlags.setToWrite(tv);
		return tv;
	}

	private static CTimeSeries read(DataDescriptor dd)
		throws Exception
	{
		// Empty interval and statistics strings: the series is identified by its data id alone.
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), "", "");
		// Null bounds read the whole series, and rejected values are included, unlike
		// fillTimeSeries.
		db.fillTimeSeriesWithRejected(ts, null, null);
		return ts;
	}

	private static int rowCount(DataDescriptor dd)
		throws Exception
	{
		// Counts stored rows directly in SQL. The data_id filter is needed because a data table
		// named by makeDataTableName can also hold rows of other descriptors.
		ResultSet rs = db.doQuery("SELECT count(*) FROM " + db.makeDataTableName(dd) + " WHERE data_id = " + dd.getDataId());
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void roundTripKeepsValuesFlagsAndOriginals()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		assertEquals(dd.getDataId(), db.readDataDescriptor(dd.getDataId()).getDataId());
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), "hour", "Observed");
		ts.addSample(sample(T0, 1.5, DataFlag.VWL_YELLOW_HIGH));
		ts.addSample(sample(T0 + 3600000L, 2.5, 0));
		db.saveTimeSeries(ts);
		// The same samples are also kept as originals, which fillOriginalTimeSeries reads back
		// separately below.
		db.saveOriginalTimeSeries(ts);

		CTimeSeries back = new CTimeSeries(dd.getDataId(), "", "");
		// Both bounds are inclusive: the range T0 to T0 + 1 h returns both samples.
		assertEquals(2, db.fillTimeSeries(back, new Date(T0), new Date(T0 + 3600000L)));
		assertEquals(1.5, back.sampleAt(0).getDoubleValue(), 1e-9);
		// The computation bits (low nibble) are not stored; the limit code is.
		assertEquals(DataFlag.VWL_YELLOW_HIGH, back.sampleAt(0).getFlags());
		assertEquals(7, back.sampleAt(1).getSourceId());
		assertEquals("ft", back.getUnitsAbbr());
		// Starting 1 s after T0 with no end drops the first sample and leaves only the one at T0 +
		// 1 h.
		assertEquals(1, db.fillTimeSeries(new CTimeSeries(dd.getDataId(), "", ""), new Date(T0 + 1000L), null));

		CTimeSeries orig = new CTimeSeries(dd.getDataId(), "", "");
		assertEquals(2, db.fillOriginalTimeSeries(orig, null, null));
		assertEquals(2.5, orig.sampleAt(1).getDoubleValue(), 1e-9);
	}

	@Test
	public void saveUpdatesByTimeWithinTenSecondsAndDeletes()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), "hour", "Observed");
		ts.addSample(sample(T0, 1.0, 0));
		ts.addSample(sample(T0 + 3600000L, 2.0, 0));
		ts.addSample(sample(T0 + 7200000L, 3.0, 0));
		db.saveTimeSeries(ts);

		// Same time and a time 5 s off both update the stored rows: no second row.
		CTimeSeries upd = new CTimeSeries(dd.getDataId(), "hour", "Observed");
		upd.addSample(sample(T0, 10.0, 0));
		upd.addSample(sample(T0 + 3605000L, 20.0, 0));
		db.saveTimeSeries(upd);
		// Still three rows, so both the exact-time sample and the one 5 s off replaced existing
		// rows.
		assertEquals(3, rowCount(dd));
		CTimeSeries back = read(dd);
		assertEquals(10.0, back.sampleAt(0).getDoubleValue(), 1e-9);
		// The stored time stays at T0 + 1 h, not the update's T0 + 3605000; only the value
		// changes.
		assertEquals(T0 + 3600000L, back.sampleAt(1).getTime().getTime());
		assertEquals(20.0, back.sampleAt(1).getDoubleValue(), 1e-9);

		// A sample flagged to delete removes its row; a range delete removes the rest in range.
		TimedVariable del = sample(T0 + 7200000L, 0, 0);
		VarFlags.setToDelete(del);
		CTimeSeries d = new CTimeSeries(dd.getDataId(), "hour", "Observed");
		d.addSample(del);
		db.saveTimeSeries(d);
		assertEquals(2, rowCount(dd));
		// The range from T0 to T0 covers only the row at T0. The row at T0 + 1 h remains, leaving
		// one row.
		db.deleteTimeSeriesRange(d, new Date(T0), new Date(T0));
		assertEquals(1, rowCount(dd));
	}

	@Test
	public void rejectedValuesAreSkippedUnlessAskedFor()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), "hour", "Observed");
		ts.addSample(sample(T0, 1.0, DataFlag.VWL_REJECT_HIGH));
		ts.addSample(sample(T0 + 3600000L, 2.0, DataFlag.RL_APPROVED));
		db.saveTimeSeries(ts);
		// fillTimeSeries drops the value carrying the reject-high limit code and returns only the
		// approved one; read includes both.
		assertEquals(1, db.fillTimeSeries(new CTimeSeries(dd.getDataId(), "", ""), null, null));
		assertEquals(2, read(dd).size());
	}

	@Test
	public void unitsAreConvertedToTheDescriptorsUnits()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "m");
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), "hour", "Observed");
		ts.setUnitsAbbr("ft");
		ts.addSample(sample(T0, 10.0, 0));
		db.saveTimeSeries(ts);
		// The sample is given in ft and the descriptor is in m, so 10 ft is stored as 10 × 0.3048
		// = 3.048.
		assertEquals(3.048, read(dd).sampleAt(0).getDoubleValue(), 1e-9);
	}

	@Test
	public void tableNumbersFillUpThenANewTableStarts()
		throws Exception
	{
		DataDescriptor first = TestDb.makeDescriptor("hour", "ft");
		TableNumber tn = db.readHighestTableNumber();
		// A newly made descriptor lands in the highest table number.
		assertEquals(first.getTableNumber(), tn.getTableNumber());
		DataDescriptor second = TestDb.makeDescriptor("15min", "ft");
		TableNumber tn2 = db.readHighestTableNumber();
		assertEquals(tn.getTableNumber(), second.getTableNumber());
		assertEquals(tn.getNumDataIds() + 1, tn2.getNumDataIds());
		// The 15min descriptor adds 35040 estimated values a year (96 a day × 365), just as the
		// day descriptor below counts 365.
		assertEquals(tn.getEstAnnualValues() + 35040, tn2.getEstAnnualValues());

		// A full table makes the next descriptor start table n+1 with its own data tables.
		tn2.setNumDataIds(TempestTsdb.maxDataIdsPerTable);
		db.writeTableNumber(tn2);
		DataDescriptor third = TestDb.makeDescriptor("day", "ft");
		assertEquals(tn2.getTableNumber() + 1, third.getTableNumber());
		TableNumber tn3 = db.readHighestTableNumber();
		assertEquals(1, tn3.getNumDataIds());
		// The new table's counters hold only the third descriptor: one data id and 365 daily
		// values.
		assertEquals(365, tn3.getEstAnnualValues());
		boolean listed = false;
		for(TableNumber t : db.listTableNumbers())
			listed |= t.getTableNumber() == third.getTableNumber();
		assertTrue(listed);
		CTimeSeries ts = new CTimeSeries(third.getDataId(), "day", "Observed");
		ts.addSample(sample(T0, 4.0, 0));
		db.saveTimeSeries(ts);
		// A value saved and read back shows that the new table's data tables exist.
		assertEquals(1, read(third).size());
	}

	@Test
	public void dataSourcesAreReusedByNameOrComputation()
		throws Exception
	{
		String sub = TestDb.unique("src");
		TsdbDataSource a = db.getTsdbDataSource(1, 'M', sub, -1);
		assertTrue(a.getSourceId() > 0);
		// The same application, letter and sub-name return the stored source instead of adding
		// one; a different letter gives a new source.
		assertEquals(a.getSourceId(), db.getTsdbDataSource(1, 'M', sub, -1).getSourceId());
		assertNotEquals(a.getSourceId(), db.getTsdbDataSource(1, 'K', sub, -1).getSourceId());
		int compSrc = db.getTsdbDataSource(1, 'C', TestDb.unique("c"), 987654).getSourceId();
		// With a computation id given, the sub-name does not matter: "other" still returns the
		// source stored for computation 987654.
		assertEquals(compSrc, db.getTsdbDataSource(1, 'C', "other", 987654).getSourceId());
		// The display form is the application name, a dash and the letter; the database is
		// connected as utility.
		assertEquals("utility-M", db.getDisplaySource(a.getSourceId()));
		boolean listed = false;
		for(TsdbDataSource ds : db.listDataSources())
			listed |= ds.getSourceId() == a.getSourceId() && sub.equals(ds.getSubName());
		assertTrue(listed);
	}

	@Test
	public void groupsExpandToTheirSitesDescriptors()
		throws Exception
	{
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		TsGroup g = new TsGroup();
		g.setGroupName(TestDb.unique("grp"));
		g.setGroupType("basin");
		g.addSiteId(dd.getSiteId());
		db.writeTsGroup(g);
		TsGroup back = db.getTsGroupByName(g.getGroupName());
		assertEquals(g.getGroupId(), back.getGroupId());
		// The group holds only the fresh site, so it expands to exactly that site's one
		// descriptor.
		ArrayList<DataDescriptor> members = db.expandTsGroupDescriptors(back);
		assertEquals(1, members.size());
		assertEquals(dd.getDataId(), members.get(0).getDataId());
		assertEquals(g.getGroupId(), db.getTimeSeriesGroupId(g.getGroupName()));
		db.deleteTsGroup(g.getGroupId());
		// Once the group is deleted, looking up its name gives -1.
		assertEquals(-1, db.getTimeSeriesGroupId(g.getGroupName()));
	}

	@Test
	public void severitiesLimitsAndAlarmsAreStored()
		throws Exception
	{
		// The severity starts with id -1; writeSeverity assigns the id that the limits and the
		// assertion use below.
		Severity sev = new Severity(-1, TestDb.unique("sev"), "test severity", new Date(), new ArrayList<AlarmAction>());
		db.writeSeverity(sev);
		assertEquals(sev.getSeverityName(), db.getSeverityById(sev.getSeverityId()).getSeverityName());

		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		Limits lim = new Limits(dd.getDataId());
		lim.setRedHighValue(12.5);
		lim.setRedHighSeverityId(sev.getSeverityId());
		lim.valueLimitsEnabled = true;
		db.writeLimits(lim, dd);
		Limits back = db.readLimits(dd.getDataId());
		assertEquals(12.5, back.getRedHighValue(), 1e-9);
		assertEquals(sev.getSeverityId(), back.getRedHighSeverityId());
		assertTrue(back.valueLimitsEnabled);

		AlarmAssertion aa = new AlarmAssertion(dd.getDataId(), 1, sev.getSeverityId(), DataFlag.VWL_RED_HIGH,
			"too high", new Date(T0), null, false, null, null, null, null, dd);
		db.writeAlarmAssertion(aa);
		assertTrue(db.findAlarmAssertionByDataId(dd.getDataId()));
		// The assertion is removed by data id together with the 1 passed as the constructor's
		// second argument.
		db.deleteAlarmAssertion(dd.getDataId(), 1);
		assertFalse(db.findAlarmAssertionByDataId(dd.getDataId()));
	}
}
