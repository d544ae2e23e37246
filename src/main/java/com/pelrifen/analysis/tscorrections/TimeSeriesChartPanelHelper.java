package com.pelrifen.analysis.tscorrections;

import com.pelrifen.analysis.tsdb.Limits;

import decodes.tsdb.CTimeSeries;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.TimeZone;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;

/**
 * Axis and marker settings for the corrections chart. Keeps the largest and smallest sample
 * values met since the last reset, so the range axis covers every series plotted on it.
 */
public class TimeSeriesChartPanelHelper
{
	/** Extra time shown before the first and after the last sample, in ms. */
	static final long DATE_MARGIN = 240000L;
	private TimeZone timeZone;
	private double tsMainMax;
	private double tsMainMin;

	/**
	 * Constructor.
	 * @param timeZoneStr id of the time zone of the date axis
	 */
	public TimeSeriesChartPanelHelper(String timeZoneStr)
	{
		timeZone = TimeZone.getTimeZone(timeZoneStr);
		resetTsMainMaxMin();
	}

	/**
	 * @param limits the limits of the series, may be null
	 * @return the largest defined value limit, or Limits.UNDEFINED_HIGH when none is defined
	 */
	public double findMaxLimits(Limits limits)
	{
		// The UNDEFINED_HIGH sentinel is only returned when no limit is defined.
		double ret = Limits.UNDEFINED_HIGH;
		if (limits == null)
		{
			return ret;
		}
		for (double x : valueLimits(limits))
		{
			// isDefined excludes both sentinels, so the first defined limit always replaces the
			// starting value.
			if (isDefined(x) && (ret == Limits.UNDEFINED_HIGH || x > ret))
			{
				ret = x;
			}
		}
		return ret;
	}

	/**
	 * @param limits the limits of the series, may be null
	 * @return the smallest defined value limit, or Limits.UNDEFINED_LOW when none is defined
	 */
	public double findMinLmits(Limits limits)
	{
		double ret = Limits.UNDEFINED_LOW;
		if (limits == null)
		{
			return ret;
		}
		for (double x : valueLimits(limits))
		{
			if (isDefined(x) && (ret == Limits.UNDEFINED_LOW || x < ret))
			{
				ret = x;
			}
		}
		return ret;
	}

	/** Forgets the sample extremes of the series plotted before. */
	public void resetTsMainMaxMin()
	{
		// -Double.MAX_VALUE, not Double.MIN_VALUE (the smallest positive value), so the first
		// sample always replaces both.
		tsMainMax = -Double.MAX_VALUE;
		tsMainMin = Double.MAX_VALUE;
	}

	/**
	 * Sets the range of the axis to cover the samples of this and the earlier series since the
	 * last reset, and the defined limits, with a margin of a tenth of the span on each side.
	 * @param axis the range axis
	 * @param limitsMax largest limit (Limits.UNDEFINED_HIGH when none)
	 * @param limitsMin smallest limit (Limits.UNDEFINED_LOW when none)
	 * @param tsMax largest sample value of the series
	 * @param tsMin smallest sample value of the series
	 */
	public void setYRangeAxisBoundaries(NumberAxis axis, double limitsMax, double limitsMin,
		double tsMax, double tsMin)
	{
		// Extremes accumulate until resetTsMainMaxMin, so a later series with a narrower range
		// does not shrink the axis.
		tsMainMax = Math.max(tsMainMax, tsMax);
		tsMainMin = Math.min(tsMainMin, tsMin);
		double max = tsMainMax;
		double min = tsMainMin;
		if (isDefined(limitsMax))
		{
			max = Math.max(max, limitsMax);
		}
		if (isDefined(limitsMin))
		{
			min = Math.min(min, limitsMin);
		}
		// Example: max 20 and min 10 give a margin of 1.0 and a range of 9 to 21. When max equals
		// min the margin is 1.0, which avoids a zero-width axis.
		double margin = (max > min) ? (max - min) / 10.0 : 1.0;
		axis.setAutoRangeIncludesZero(false);
		axis.setRange(min - margin, max + margin);
	}

	/**
	 * Adds a horizontal line for each defined value limit: red and yellow limits in their
	 * colours, reject limits in dark gray.
	 * @param plot the plot
	 * @param limits the limits, may be null
	 */
	public void setMarkers(XYPlot plot, Limits limits)
	{
		if (limits == null)
		{
			return;
		}
		// Parallel to valueLimits: reject high and low, red high and low, yellow high and low.
		Color[] colors = { Color.darkGray, Color.darkGray, Color.red, Color.red,
			Color.orange, Color.orange };
		double[] values = valueLimits(limits);
		for (int i = 0; i < values.length; i++)
		{
			if (isDefined(values[i]))
			{
				ValueMarker marker = new ValueMarker(values[i]);
				marker.setPaint(colors[i]);
				marker.setStroke(new BasicStroke(1.5f));
				plot.addRangeMarker(marker);
			}
		}
	}

	/**
	 * Makes the domain axis a date axis in this helper's time zone covering the series, with a
	 * few minutes to spare on each side.
	 * @param plot the plot
	 * @param ts the corrected series
	 */
	public void setXDateAxis(XYPlot plot, CTimeSeries ts)
	{
		DateAxis axis;
		// An existing date axis is reused with its settings. Any other axis is replaced, keeping
		// its label.
		if (plot.getDomainAxis() instanceof DateAxis)
		{
			axis = (DateAxis)plot.getDomainAxis();
		}
		else
		{
			axis = new DateAxis(plot.getDomainAxis().getLabel());
			plot.setDomainAxis(axis);
		}
		axis.setTimeZone(timeZone);
		// A null or empty series leaves the axis range as it was.
		if (ts != null && ts.size() > 0)
		{
			// The first and last samples are taken as the earliest and latest, so the series must
			// be in time order.
			long first = ts.sampleAt(0).getTime().getTime();
			long last = ts.sampleAt(ts.size() - 1).getTime().getTime();
			// DATE_MARGIN is 240000 ms, which is 4 minutes on each side.
			axis.setRange(first - DATE_MARGIN, last + DATE_MARGIN);
		}
	}

	/** @return reject, red and yellow limits, each high then low */
	private double[] valueLimits(Limits limits)
	{
		return new double[] { limits.rejectHighValue, limits.rejectLowValue,
			limits.redHighValue, limits.redLowValue,
			limits.yellowHighValue, limits.yellowLowValue };
	}

	private boolean isDefined(double x)
	{
		return x != Limits.UNDEFINED_HIGH && x != Limits.UNDEFINED_LOW;
	}
}
