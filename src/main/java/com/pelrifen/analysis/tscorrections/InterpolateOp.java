package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.CTimeSeries;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Replaces each selected value that is not approved with a value interpolated linearly in time
 * between the nearest kept samples before and after it. Kept samples are those of the corrected
 * series that are not being replaced, not rejected and numeric. A sample without a kept sample
 * on both sides is left unchanged. Old values and source ids are kept for undo.
 */
public class InterpolateOp extends Operation
{
	private String module = "InterpolateOp";
	private int newSourceId;
	/** Value each changed sample had before the operation, keyed by its time. */
	private HashMap<Date, Double> oldValues = new HashMap<Date, Double>();
	/** Source id each changed sample had before the operation, keyed by its time. */
	private HashMap<Date, Integer> oldSourceIds = new HashMap<Date, Integer>();

	/**
	 * Constructor.
	 * @param tvListIn the selected samples
	 * @param timeSeriesChartPanelIn the chart panel holding the series
	 * @param sourceId the source id given to the changed samples
	 */
	public InterpolateOp(TimedVariable[] tvListIn, TimeSeriesChartPanel timeSeriesChartPanelIn,
		int sourceId)
	{
		super(tvListIn, timeSeriesChartPanelIn);
		newSourceId = sourceId;
	}

	/** Replaces the selected samples with interpolated values. */
	@Override
	public void doOp()
	{
		interpolate(tvList);
	}

	/** Puts back the value and source id each changed sample had before. */
	@Override
	public void undo()
	{
		restore(oldValues, oldSourceIds);
	}

	/** Interpolates the samples the chart now holds at the selected times again. */
	@Override
	public void redo()
	{
		interpolate(currentSamples());
	}

	private void interpolate(TimedVariable[] tvs)
	{
		dates.clear();
		oldValues.clear();
		oldSourceIds.clear();
		// times of the samples to replace: these never serve as anchors
		HashSet<Long> replaced = new HashSet<Long>();
		// Approved samples are left out of replaced. They are never changed and may still serve as
		// anchors.
		for (TimedVariable tv : tvs)
		{
			if (tv != null && (tv.getFlags() & DataFlag.REV_LEVEL_MASK) != DataFlag.RL_APPROVED)
			{
				replaced.add(tv.getTime().getTime());
			}
		}
		// Anchors come from the corrected series, so earlier corrections are taken into account.
		CTimeSeries ts = timeSeriesChartPanel.getCorrectedTs();
		for (TimedVariable tv : tvs)
		{
			if (tv == null || !replaced.contains(tv.getTime().getTime()))
			{
				continue;
			}
			long t = tv.getTime().getTime();
			TimedVariable before = findAnchor(ts, replaced, t, false);
			TimedVariable after = findAnchor(ts, replaced, t, true);
			// This happens at either end of the series, or when only replaced, rejected or
			// non-numeric samples lie on one side.
			if (before == null || after == null)
			{
				Logger.instance().warning(module + " no kept sample on both sides of "
					+ tv.getTime() + ", value left unchanged");
				continue;
			}
			try
			{
				long t0 = before.getTime().getTime();
				long t1 = after.getTime().getTime();
				double v0 = before.getDoubleValue();
				// Example: before is 10.0 at t0 = 0 and after is 20.0 at t1 = 600000. At t =
				// 150000 the result is 10 + 10 * 150000 / 600000 = 12.5. t1 > t0 always holds,
				// because before < t < after.
				double newVal = v0 + (after.getDoubleValue() - v0) * (t - t0) / (double)(t1 - t0);
				replace(tv, newVal, newSourceId, oldValues, oldSourceIds);
			}
			catch (NoConversionException e)
			{
				Logger.instance().log(Logger.E_WARNING, module + " " + e.toString());
			}
		}
	}

	/**
	 * Finds the kept sample nearest to time t on one side.
	 * @param after true for the first kept sample after t, false for the last one before t
	 * @return the sample, or null when there is none
	 */
	private TimedVariable findAnchor(CTimeSeries ts, HashSet<Long> replaced, long t,
		boolean after)
	{
		TimedVariable found = null;
		// Scans the whole series for each replaced sample, so the cost grows with the series
		// length times the selection size.
		for (int i = 0; i < ts.size(); i++)
		{
			TimedVariable s = ts.sampleAt(i);
			long st = s.getTime().getTime();
			if (replaced.contains(st) || (s.getFlags() & DataFlag.REV_LEVEL_MASK) == DataFlag.RL_REJECTED
				|| (after ? st <= t : st >= t))
			{
				continue;
			}
			try
			{
				// The value is only read to test that it is numeric. Non-numeric samples cannot be
				// anchors.
				s.getDoubleValue();
			}
			catch (NoConversionException e)
			{
				continue;
			}
			if (found == null || (after ? st < found.getTime().getTime()
				: st > found.getTime().getTime()))
			{
				found = s;
			}
		}
		return found;
	}
}
