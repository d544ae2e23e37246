package com.pelrifen.analysis.limits;

import static org.junit.Assert.assertArrayEquals;

import com.pelrifen.analysis.tsdb.TestDb;

import decodes.tsdb.DbCompParm;
import decodes.tsdb.DbComputation;

import ilex.var.TimedVariable;

import java.util.Date;

import org.junit.Test;

/**
 * Flag codes the limit checkers set on their input series, without a severity (no alarm row):
 * the 3-bit value code and the 2-bit rate-of-change code, and the ROC period of each class.
 */
public class LimitCodesTest
{
	/** Runs the checker over values spaced stepSec apart, ending an hour ago; returns the flags. */
	private static int[] check(LimitChecker algo, String parmType, int stepSec, double values[],
		int flags[], String... props)
		throws Exception
	{
		DbComputation comp = new DbComputation(1, "limits");
		DbCompParm parm = new DbCompParm("input", TestDb.makeDescriptor("hour", "ft").getDataId(), "", "", 0);
		parm.setAlgoParmType(parmType);
		comp.addParm(parm);
		for(int i = 0; i < props.length; i += 2)
			comp.getProperties().setProperty(props[i], props[i + 1]);
		algo.init(TestDb.getDb(), comp);
		// A whole minute an hour back. The last sample sits there, and the earlier ones come
		// stepSec apart before it.
		long t0 = (System.currentTimeMillis() / 60000L - 60) * 60000L;
		TimedVariable tvs[] = new TimedVariable[values.length];
		for(int i = 0; i < values.length; i++)
		{
			tvs[i] = new TimedVariable(values[i]);
			tvs[i].setTime(new Date(t0 - (values.length - 1 - i) * stepSec * 1000L));
			tvs[i].setFlags(flags[i]);
			algo.getParmRef("input").timeSeries.addSample(tvs[i]);
		}
		algo.runSlices(new Date(0L), new Date(t0));
		int ret[] = new int[values.length];
		for(int i = 0; i < values.length; i++)
			ret[i] = tvs[i].getFlags() & ~0xf;
		return ret;
	}

	@Test
	public void valueLimitsSetOneCodeOfTheGroup()
		throws Exception
	{
		// Limits are yellow 10/0, red 20/-10 and reject 30/-20. So 15 gives 0x10, 25 gives 0x20,
		// -5 0x30, -15 0x40, -25 0x50 and 35 0x60, and the last two also get 0x3000.
		double v[] = { 15, 25, 25, 5, -5, -15, -25, 35 };
		// earlier codes on the samples: yellow-high, none, red-high + ROC high, yellow-low, ...
		int f[] = { 0, 0x10, 0xa0, 0x30, 0, 0, 0, 0 };
		int got[] = check(new LimitsOnValue(), "i", 60, v, f,
			"yellowHighValue", "10", "redHighValue", "20", "rejectHighValue", "30",
			"yellowLowValue", "0", "redLowValue", "-10", "rejectLowValue", "-20");
		// The third sample keeps its earlier 0x80 while its value code is set anew. The fourth
		// loses its 0x30 because 5 is inside.
		assertArrayEquals(new int[] { 0x10, 0x20, 0xa0, 0, 0x30, 0x40, 0x3050, 0x3060 }, got);
	}

	@Test
	public void rocLimitsUseTheChangeOverEachClassPeriod()
		throws Exception
	{
		LimitChecker algos[] = { new LimitsOnROC_5min(), new LimitsOnROC_10min(),
			new LimitsOnROC_15min(), new LimitsOnROC_20min(), new LimitsOnROC_30min(),
			new LimitsOnROC_Hour(), new LimitsOnROC_Day() };
		int periods[] = { 300, 600, 900, 1200, 1800, 3600, 86400 };
		for(int i = 0; i < algos.length; i++)
		{
			// change +1 (inside), +5 (high), then a low sample that was flagged high before
			int got[] = check(algos[i], "id", periods[i], new double[] { 0, 1, 6, 0 },
				new int[] { 0, 0, 0, 0x80 | 0x20 },
				"highRateOfChange", "4", "lowRateOfChange", "-4");
			// +5 over one period exceeds 4, giving 0x80. The drop of 6 is below -4, so 0x100
			// replaces the earlier 0x80 while value code 0x20 is kept.
			assertArrayEquals(algos[i].getClass().getSimpleName(),
				new int[] { 0, 0, 0x80, 0x100 | 0x20 }, got);
			// half a period apart, no value lies one period back: nothing is flagged
			LimitChecker again = algos[i].getClass().getDeclaredConstructor().newInstance();
			got = check(again, "id", periods[i] / 2, new double[] { 0, 9 }, new int[] { 0, 0 },
				"highRateOfChange", "4");
			assertArrayEquals(new int[] { 0, 0 }, got);
		}
	}
}
