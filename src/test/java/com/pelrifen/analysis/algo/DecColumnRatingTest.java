/*
 * Checks DecColumnRating against a two-row, two-column stage table written to a temporary folder.
 * The rate helper builds an in-memory computation that points at that table, feeds the stages to
 * the indep parameter one second apart, runs the slices and returns the dep series after checking
 * that its units are cfs. The tests compare the rated flows with values worked out from the table.
 */
package com.pelrifen.analysis.algo;

import static org.junit.Assert.assertEquals;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;

import ilex.var.TimedVariable;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rating rules of DecColumnRating on a decimal-column table: interpolation between the columns
 * and rows, and the table bounds.
 */
public class DecColumnRatingTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Rates the stages at times 1, 2, ... seconds; returns the output series. */
	private CTimeSeries rate(String exceedLower, double... stages)
		throws Exception
	{
		File f = new File(tmp.getRoot(), "site1.tab");
		// A row label gives the stage and a column adds its offset to it, so stage 1.00 rates 10,
		// 1.05 rates 15, 1.10 rates 20 and 1.15 rates 30.
		Files.write(f.toPath(), ("Stage-discharge table\n"
			+ "GHT   .00   .05\n"
			+ "1.0   10    15\n"
			+ "1.1   20    30\n").getBytes());
		DbComputation comp = new DbComputation(1, "rating");
		comp.addParm(new DbCompParm("indep", 11, "hour", "", 0));
		comp.addParm(new DbCompParm("dep", 12, "hour", "", 0));
		comp.getProperties().setProperty("tableDir", tmp.getRoot().getPath());
		comp.getProperties().setProperty("tableName", "site1.tab");
		comp.getProperties().setProperty("exceedLowerBound", exceedLower);
		DecColumnRating algo = new DecColumnRating();
		// No database is passed; everything the algorithm needs comes from the computation's
		// parameters and properties.
		algo.init(null, comp);
		for(int i = 0; i < stages.length; i++)
		{
			TimedVariable tv = new TimedVariable(stages[i]);
			tv.setTime(new Date((i + 1) * 1000L));
			algo.getParmRef("indep").timeSeries.addSample(tv);
		}
		// The window from 0 to n seconds covers every sample, since sample i sits at i + 1
		// seconds.
		algo.runSlices(new Date(0L), new Date(stages.length * 1000L));
		CTimeSeries out = algo.getParmRef("dep").timeSeries;
		assertEquals("cfs", out.getUnitsAbbr());
		return out;
	}

	@Test
	public void interpolatesBetweenColumnsAndRows()
		throws Exception
	{
		// 1.025 lies halfway between columns .00 and .05 of row 1.0, giving (10 + 15) / 2 = 12.5.
		// 1.12 lies 0.02 / 0.05 = 0.4 of the way along row 1.1, giving 20 + 0.4 × 10 = 24.
		CTimeSeries out = rate("false", 1.0, 1.025, 1.12, 1.15);
		assertEquals(4, out.size());
		assertEquals(10.0, out.sampleAt(0).getDoubleValue(), 1e-9);
		assertEquals(12.5, out.sampleAt(1).getDoubleValue(), 1e-9);
		assertEquals(24.0, out.sampleAt(2).getDoubleValue(), 1e-9);
		assertEquals(30.0, out.sampleAt(3).getDoubleValue(), 1e-9);
	}

	@Test
	public void outsideTableGivesNoValueUnlessBoundMayBeExceeded()
		throws Exception
	{
		// 0.9 lies below the table and 1.2 above it; with exceedLowerBound set, one of the two
		// yields a value, 0.0.
		CTimeSeries out = rate("false", 0.9, 1.2);
		assertEquals(0, out.size());
		out = rate("true", 0.9, 1.2);
		assertEquals(1, out.size());
		assertEquals(0.0, out.sampleAt(0).getDoubleValue(), 1e-9);
	}
}
