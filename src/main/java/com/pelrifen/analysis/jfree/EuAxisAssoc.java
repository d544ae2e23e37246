package com.pelrifen.analysis.jfree;

import decodes.db.EngineeringUnit;

import java.util.TimeZone;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
A class to hold the association between an Engineering Unit and an Axis.
It also holds the min/max range for that axis in terms of the Engineering Unit
and a set of data series to be plotted on the axis.
*/
class EuAxisAssoc
	implements Comparable<EuAxisAssoc>
{
	private EngineeringUnit eu;
	private NumberAxis axis;
	private int axisNum;
	/**
	 * Starts above any real value so the first min offered by auto-adjust always replaces it.
	 */
	private double min = Double.MAX_VALUE;
	/**
	 * Starts below any real value so the first max offered always replaces it.
	 */
	private double max = Double.NEGATIVE_INFINITY;
	private TimeSeriesCollection tsCollection;
	private TimeZone timeZone;
	private boolean autoAdjust = true;

	/**
	 * The series collection is built with the same time zone as the axis so time periods line up
	 * with the domain axis.
	 */
	EuAxisAssoc(EngineeringUnit eu, NumberAxis axis, int axisNum, 
		TimeZone timeZone)
	{
		this.eu = eu;
		this.axis = axis;
		this.axisNum = axisNum;
		this.timeZone = timeZone;
		tsCollection = new TimeSeriesCollection(timeZone);
	}

	public EngineeringUnit getEu()
	{
		return eu;
	}

	public NumberAxis getAxis()
	{
		return axis;
	}
	
	public int getAxisNum()
	{
		return axisNum;
	}
	
	public double getMin()
	{
		return min;
	}
	
	public void setMin(double m)
	{
		min = m;
		System.out.println("Set min for axis[" + axisNum + "] to " + min);
	}
	
	public double getMax()
	{
		return max;
	}
	
	public void setMax(double m)
	{
		max = m;
		System.out.println("Set max for axis[" + axisNum + "] to " + max);
	}

	public void addSeries(TimeSeries ts)
	{
		tsCollection.addSeries(ts);
	}
	
	public TimeSeriesCollection getDataSet()
	{
		return tsCollection;
	}
	
	/**
	 * Orders by axis number so axes are drawn in creation order; plain subtraction is fine while
	 * axis numbers stay small and non-negative.
	 */
	public int compareTo(EuAxisAssoc rhs)
	{
		return this.axisNum - rhs.axisNum;
	}

	/**
	 * When false, buildAxes leaves min and max as set, so predefined ranges are not widened by
	 * data or limits.
	 */
	public void setAutoAdjust(boolean aa)
	{
		autoAdjust = aa;
	}
	
	public boolean getAutoAdjust()
	{
		return autoAdjust;
	}
}
