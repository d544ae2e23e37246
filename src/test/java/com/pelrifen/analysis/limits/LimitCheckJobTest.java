/*
 * Stores a yellow-high limit of 10 and a red-high limit of 20, with value checking enabled,
 * through writeLimits. It saves five hourly values and runs the limit computation that writeLimits
 * created, first over t0 to t0 + 1 h and then over t0 + 2 h to t0 + 4 h. After each run it checks
 * the current and history alarm tables. At the end it checks the flags written back to each stored
 * sample.
 */
package com.pelrifen.analysis.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrifen.analysis.alarms.Severity;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.Limits;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TestDb;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;
import decodes.tsdb.algo.RunComputation;

import ilex.var.TimedVariable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/**
 * Value limits stored through TempestTsdb.writeLimits, run by the computation host over stored
 * data: flag codes on the series, alarm assertion written, moved to history and dismissed.
 */
public class LimitCheckJobTest
{
	@Test
	public void valueLimitsFlagDataAndAssertThenDismissAlarms()
		throws Exception
	{
		TempestTsdb db = TestDb.getDb();
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		Severity sev = new Severity();
		sev.setSeverityName(TestDb.unique("sev"));
		db.writeSeverity(sev);
		// Both limit levels point at the same new severity, so the severity column can be checked
		// against a single id.
		Limits lim = new Limits(dd.getDataId());
		lim.yellowHighValue = 10;
		lim.yellowHighSeverityId = sev.getSeverityId();
		lim.redHighValue = 20;
		lim.redHighSeverityId = sev.getSeverityId();
		lim.valueLimitsEnabled = true;
		// writeLimits fills lim.valueComp, which is the computation the runs below use.
		db.writeLimits(lim, dd);

		long hr = 3600000L;
		// Six whole hours before now, on an hour boundary, so all five samples lie in the past.
		long t0 = (System.currentTimeMillis() / hr - 6) * hr;
		// 15 exceeds yellow, 25 exceeds red and 5 is inside both limits.
		double values[] = { 15, 25, 5, 25, 15 };
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), "hour", "");
		for(int i = 0; i < values.length; i++)
		{
			TimedVariable tv = new TimedVariable(values[i]);
			tv.setTime(new Date(t0 + i * hr));
			VarFlags.setToWrite(tv);
			ts.addSample(tv);
		}
		db.saveTimeSeries(ts);

		// yellow, then red: the red assertion is current, the yellow one is in history as it was
		RunComputation.run(db, db.getComputationById(lim.valueComp.getId()), new Date(t0),
			new Date(t0 + hr));
		// After the first run, covering 15 then 25, only the red assertion remains current.
		ArrayList<String[]> cur = rows(db, "tsdb_alarm_assertion", dd.getDataId());
		assertEquals(1, cur.size());
		// "32" is 0x20, the flag set on a red-high sample.
		assertEquals("32", cur.get(0)[0]);
		assertTrue(cur.get(0)[1], cur.get(0)[1].startsWith("CRITICAL: ")
			&& cur.get(0)[1].endsWith("Value 25 exceeds critical limit of 20.0 ft"));
		assertEquals("" + sev.getSeverityId(), cur.get(0)[4]);

		// back inside (cleared at that time), red again, then yellow (less severe: red ends)
		RunComputation.run(db, db.getComputationById(lim.valueComp.getId()),
			new Date(t0 + 2 * hr), new Date(t0 + 4 * hr));
		// The second run sees 5, 25 and 15, and each of these ends the assertion before it, so no
		// current row is left. History then holds three rows in assert order: the yellow one (16 =
		// 0x10), dismissed automatically; the first red one, ended at t0 + 2 h when 5 came back
		// inside; and the second red one, ended at t0 + 4 h when the less severe 15 arrived.
		assertEquals(0, rows(db, "tsdb_alarm_assertion", dd.getDataId()).size());
		ArrayList<String[]> hist = rows(db, "tsdb_alarm_history", dd.getDataId());
		assertEquals(3, hist.size());
		assertEquals("16", hist.get(0)[0]);
		assertTrue(hist.get(0)[1], hist.get(0)[1].contains("WARNING: ")
			&& hist.get(0)[1].contains("Value 15 exceeds warning limit of 10.0"));
		assertEquals("Auto-dismissed by limit checker.", hist.get(0)[3]);
		assertEquals("32", hist.get(1)[0]);
		assertEquals("" + (t0 + 2 * hr), hist.get(1)[2]);
		assertEquals("32", hist.get(2)[0]);
		assertEquals("" + (t0 + 4 * hr), hist.get(2)[2]);

		CTimeSeries back = new CTimeSeries(dd.getDataId(), "hour", "");
		db.fillTimeSeries(back, new Date(t0), new Date(t0 + 4 * hr));
		// Expected flags in the bits of 0x1f0 for 15, 25, 5, 25 and 15: 0x10 above yellow, 0x20
		// above red, 0 inside.
		int want[] = { 0x10, 0x20, 0, 0x20, 0x10 };
		for(int i = 0; i < want.length; i++)
			assertEquals("sample " + i, want[i], back.sampleAt(i).getFlags() & 0x1f0);
	}

	/** flag_value, message, end time in ms (history), comment, severity id; by assert time. */
	private static ArrayList<String[]> rows(TempestTsdb db, String table, int dataId)
		throws Exception
	{
		// Only the history table has end_time. For the current table NULL fills that column, so
		// the column numbers stay the same for both tables.
		boolean h = table.endsWith("history");
		ArrayList<String[]> ret = new ArrayList<String[]>();
		// The table name is joined into the SQL text; it is only ever one of the two alarm table
		// names.
		try (PreparedStatement st = db.getConnection().prepareStatement("SELECT flag_value, message, "
			+ (h ? "end_time" : "NULL") + ", comment, severity_id FROM " + table
			+ " WHERE data_id = ? ORDER BY assert_time"))
		{
			st.setInt(1, dataId);
			ResultSet rs = st.executeQuery();
			while(rs.next())
				ret.add(new String[] { rs.getString(1), rs.getString(2),
					h ? "" + db.getFullDate(rs, 3).getTime() : null,
					rs.getString(4), rs.getString(5) });
		}
		return ret;
	}
}
