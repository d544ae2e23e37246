/*
 * Runs both rating algorithms through the test database and the computation host. rate() stores a
 * new algorithm and a computation that uses it, saves three hourly stages and runs the computation
 * from T0 to T0 + 2 h. It then reads the stored output series back. Each test first writes the
 * table file that its algorithm looks up for the input series: DecColumnRating's is named after
 * the site's display name, and OpgTableRating's after the GOES medium id of a platform at that
 * site.
 */
package com.pelrifen.analysis.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TestDb;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbAlgoParm;
import decodes.tsdb.DbCompAlgorithm;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;
import decodes.tsdb.VarFlags;
import decodes.tsdb.algo.RunComputation;

import ilex.var.TimedVariable;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both rating algorithms run by the computation host on stored stage data, rating from a table
 * file in a temporary folder and storing the flow series.
 */
public class RatingJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Three whole hours before now, truncated to the hour, so every sample falls on an hour
	 * boundary in the past.
	 */
	private static final long T0 = (System.currentTimeMillis() / 3600000L - 3) * 3600000L;

	/** Stores a computation of a new algorithm over new series; returns the output series. */
	private CTimeSeries rate(Class<?> exec, String in, String out, DataDescriptor inDd,
		String... props)
		throws Exception
	{
		TempestTsdb db = TestDb.getDb();
		// A unique name keeps repeated runs from colliding with algorithms and computations
		// already stored.
		DbCompAlgorithm algo = new DbCompAlgorithm(TestDb.unique(exec.getSimpleName()));
		algo.setExecClass(exec.getName());
		algo.addParm(new DbAlgoParm(in, "i"));
		algo.addParm(new DbAlgoParm(out, "o"));
		db.writeAlgorithm(algo);
		DataDescriptor outDd = TestDb.makeDescriptor("hour", "cfs");
		DbComputation comp = new DbComputation(-1, TestDb.unique("rating"));
		comp.setAlgorithmId(algo.getId());
		comp.setAppId(db.getAppId());
		comp.addParm(new DbCompParm(in, inDd.getDataId(), "hour", "", 0));
		comp.addParm(new DbCompParm(out, outDd.getDataId(), "hour", "", 0));
		comp.getProperties().setProperty("tableDir", tmp.getRoot().getPath());
		// The extra properties come as key, value pairs; an odd count makes props[i + 1] throw.
		for(int i = 0; i < props.length; i += 2)
			comp.getProperties().setProperty(props[i], props[i + 1]);
		db.writeComputation(comp);

		CTimeSeries ts = new CTimeSeries(inDd.getDataId(), "hour", "");
		// Each table covers only one of these stages: 1.025 at T0 fits the decimal-column table,
		// 101.5 at T0 + 1 h fits the CSV table, and 5.0 fits neither. Each test therefore expects
		// exactly one output sample.
		double stages[] = { 1.025, 101.5, 5.0 };
		for(int i = 0; i < stages.length; i++)
		{
			TimedVariable tv = new TimedVariable(stages[i]);
			tv.setTime(new Date(T0 + i * 3600000L));
			// The sample is marked for writing before the series is saved.
			VarFlags.setToWrite(tv);
			ts.addSample(tv);
		}
		db.saveTimeSeries(ts);

		// The computation is read back by name, so the run uses the stored form with its database
		// ids.
		RunComputation.run(db, db.getComputationByName(comp.getName()), new Date(T0),
			new Date(T0 + 2 * 3600000L));
		CTimeSeries res = new CTimeSeries(outDd.getDataId(), "hour", "");
		db.fillTimeSeries(res, new Date(T0), new Date(T0 + 2 * 3600000L));
		return res;
	}

	@Test
	public void decColumnRatingReadsTheSiteNamedTable()
		throws Exception
	{
		// The table file takes the name of the site that the new descriptor belongs to, plus
		// ".tab".
		DataDescriptor inDd = TestDb.makeDescriptor("hour", "ft");
		String site = TestDb.getDb().getSiteById(inDd.getSiteId()).getDisplayName();
		Files.write(new File(tmp.getRoot(), site + ".tab").toPath(),
			"GHT .00 .05\n1.0 10 15\n1.1 20 30\n".getBytes());
		CTimeSeries res = rate(DecColumnRating.class, "indep", "dep", inDd);
		assertEquals(1, res.size());
		assertEquals(new Date(T0), res.sampleAt(0).getTime());
		// 1.025 is midway between 1.00 (10) and 1.05 (15).
		assertEquals(12.5, res.sampleAt(0).getDoubleValue(), 1e-9);
		// The computed values carry the source named after their computation.
		assertTrue(TestDb.getDb().readTsdbDataSource(res.sampleAt(0).getSourceId()).getSubName()
			.startsWith("rating"));
	}

	@Test
	public void opgTableRatingReadsTheDcpAddressTable()
		throws Exception
	{
		DataDescriptor inDd = TestDb.makeDescriptor("hour", "ft");
		String addr = TestDb.unique("CE");
		// Adds a platform for the input's site, with id max(id) + 1 (or 1 on an empty table). Its
		// GOES transport medium then carries the unique address that names the CSV table.
		try (PreparedStatement st = TestDb.getDb().getConnection().prepareStatement(
			"INSERT INTO Platform(id, siteId, platformDesignator) "
			+ "SELECT coalesce(max(id), 0) + 1, ?, NULL FROM Platform RETURNING id"))
		{
			st.setInt(1, inDd.getSiteId());
			ResultSet rs = st.executeQuery();
			rs.next();
			try (PreparedStatement tm = TestDb.getDb().getConnection().prepareStatement(
				"INSERT INTO TransportMedium(platformId, mediumType, mediumId) VALUES(?, 'GOES', ?)"))
			{
				tm.setInt(1, rs.getInt(1));
				tm.setString(2, addr);
				tm.executeUpdate();
			}
		}
		Files.write(new File(tmp.getRoot(), addr + ".csv").toPath(),
			"ELEV,FLOW\n100,0\n101,50\n102,150\n".getBytes());
		// 101.5 lies halfway between 101 (50) and 102 (150), so the flow is 50 + 0.5 × 100 = 100,
		// stored at T0 + 1 h.
		CTimeSeries res = rate(OpgTableRating.class, "ELEVATION", "FLOW", inDd, "depUnits", "cfs");
		assertEquals(1, res.size());
		assertEquals(new Date(T0 + 3600000L), res.sampleAt(0).getTime());
		assertEquals(100.0, res.sampleAt(0).getDoubleValue(), 1e-9);
	}
}
