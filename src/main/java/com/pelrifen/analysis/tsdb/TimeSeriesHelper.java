package com.pelrifen.analysis.tsdb;

import decodes.decoder.TimeSeries;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.util.Logger;
import ilex.var.NoConversionException;
import ilex.var.TimedVariable;

/**
 * Static helpers for time series: conversion of decoded series, unit conversion and value
 * ranges.
 */
public class TimeSeriesHelper
{
	/**
	 * Linear conversions "from", "to", factor, offset: to = from * factor + offset. The reverse
	 * direction is derived.
	 */
	private static final Object[][] conversions = {
		{ "ft", "m", 0.3048, 0.0 },
		{ "in", "mm", 25.4, 0.0 },
		{ "in", "cm", 2.54, 0.0 },
		{ "cfs", "cms", 0.028316846592, 0.0 },
		{ "degF", "degC", 5.0 / 9.0, -32.0 * 5.0 / 9.0 },
		{ "mph", "kph", 1.609344, 0.0 },
		{ "mph", "m/s", 0.44704, 0.0 }
	};

	/**
	 * Copies the samples of a decoded series into a new series for the database, each flagged to
	 * be written (if mustWrite) and tagged with the data source.
	 * @param ts the decoded series
	 * @param sdi the data id
	 * @param tabsel the table selector
	 * @param interval the interval code
	 * @param mustWrite true to flag each sample to be written
	 * @param sourceId the data source id
	 * @return the new series
	 */
	public static CTimeSeries convert2CTimeSeries(TimeSeries ts, int sdi, String tabsel, String interval,
		boolean mustWrite, int sourceId)
	{
		// The constructor takes interval before table selector, the reverse of this method's
		// parameters.
		CTimeSeries cts = new CTimeSeries(sdi, interval, tabsel);
		// Without units the series stays unitless, and convertUnits later leaves it unchanged.
		if (ts.getEU() != null)
			cts.setUnitsAbbr(ts.getEU().abbr);
		for(int i = 0; i < ts.size(); i++)
		{
			TimedVariable dtv = ts.sampleAt(i);
			try
			{
				// Getting the double value throws for a non-numeric sample, so the result can hold
				// fewer samples than ts.
				TimedVariable tv = new TimedVariable(dtv.getDoubleValue());
				tv.setTime(dtv.getTime());
				tv.setFlags(dtv.getFlags());
				tv.setSourceId(sourceId);
				if (mustWrite)
					VarFlags.setToWrite(tv);
				cts.addSample(tv);
			}
			catch(NoConversionException ex)
			{
				Logger.instance().warning("Skipping non-numeric sample for data id " + sdi + " at "
					+ dtv.getTime() + ": " + ex);
			}
		}
		return cts;
	}

	/**
	 * Converts the sample values in place to new units and sets the series' units. Nothing is done
	 * when the series has no units or already has the new ones; an unknown conversion leaves the
	 * series as it is, with a warning.
	 * @param ts the series
	 * @param newUnits the units wanted
	 */
	public static void convertUnits(CTimeSeries ts, String newUnits)
	{
		String oldUnits = ts.getUnitsAbbr();
		// Null units on either side, or the same units ignoring case, change nothing.
		if (oldUnits == null || newUnits == null || oldUnits.equalsIgnoreCase(newUnits))
			return;
		double factor = 0.0, offset = 0.0;
		boolean found = false;
		// The whole table is scanned and either direction may match. A later matching entry
		// overrides an earlier one.
		for(Object[] c : conversions)
		{
			double f = (Double)c[2], o = (Double)c[3];
			if (oldUnits.equalsIgnoreCase((String)c[0]) && newUnits.equalsIgnoreCase((String)c[1]))
			{
				factor = f;
				offset = o;
				found = true;
			}
			else if (oldUnits.equalsIgnoreCase((String)c[1]) && newUnits.equalsIgnoreCase((String)c[0]))
			{
				// Reverse of to = from * f + o is from = to / f - o / f. For degC to degF, f = 5/9
				// and o = -160/9, giving factor 1.8 and offset 32, so 100 degC becomes 212.
				factor = 1.0 / f;
				offset = -o / f;
				found = true;
			}
		}
		if (!found)
		{
			Logger.instance().warning("No conversion from '" + oldUnits + "' to '" + newUnits
				+ "' for " + ts.getNameString() + ", values left unchanged.");
			return;
		}
		for(int i = 0; i < ts.size(); i++)
		{
			TimedVariable tv = ts.sampleAt(i);
			try
			{
				// Non-numeric samples are left as they are, without a warning.
				tv.setValue(tv.getDoubleValue() * factor + offset);
			}
			catch(NoConversionException ex) {}
		}
		// Units change only after the values are converted, and only when a conversion was found.
		ts.setUnitsAbbr(newUnits);
	}

	/**
	 * @param dflt returned when the series holds no numeric value
	 * @param ts the series
	 * @return the largest value
	 */
	public static double getMaxValue(int dflt, CTimeSeries ts)
	{
		return ts.getMaxValue(dflt, null, null);
	}

	/**
	 * @param dflt returned when the series holds no numeric value
	 * @param ts the series
	 * @return the smallest value
	 */
	public static double getMinValue(int dflt, CTimeSeries ts)
	{
		return ts.getMinValue(dflt, null, null);
	}
}
